/*
 * Lists aircraft variants passed in the "aircraftVariantArray" extra and hands the chosen one back
 * to the activity named by the "returnActivityAircraftVariantList" extra. The launching Intent is
 * retargeted to that activity once the token is valid. A pick sends that Intent back with the
 * variant's id and name and a "sentFromList" marker. The back button sends the same Intent without
 * the marker, so the caller can tell a selection from a plain return. An invalid token sends the
 * user to SplashActivity instead.
 */
package com.elrimex.aeropedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.AircraftVariantListArrayAdapter;
import com.elrimex.aeropedia.classes.AircraftVariant;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class AircraftVariantListActivity extends MainActivity implements OnTokenRefreshResponseListener {

    /**
     * The launch Intent, retargeted in onTokenChecked to the return activity; both the back button
     * and a list pick start it.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircraft_variant_list);

        LinearLayout footerBox = findViewById(R.id.footerShare);
        // The share footer is hidden on this screen, before the token check runs.
        footerBox.setVisibility(GONE);

        checkForConnectionAndToken();
    }

    private void setupToolbar() {

        View toolbar = findViewById(R.id.toolbar);

        setupToolbarBase(GONE, VISIBLE, VISIBLE, ToolbarUtils.getActivityTitleText(getClass().toString()), 18);

        ImageView buttonBack = toolbar.findViewById(R.id.buttonArrowBack);
        ImageView buttonHome = toolbar.findViewById(R.id.buttonHome);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the marker makes the return activity treat this as a plain back rather
                // than a new selection.
                intent.removeExtra("sentFromList");
                startActivity(intent);
            }
        });

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), TitleActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onTokenChecked(boolean isTokenValid) {

        if (isTokenValid) {

            this.intent = getIntent();
            Class returnActivityClass = (Class)this.intent.getSerializableExtra("returnActivityAircraftVariantList");
            // Retargeted before setupToolbar so that the back listener starts the return activity,
            // not this one.
            this.intent.setClass(getBaseContext(), returnActivityClass);
            setupToolbar();

            // Raw list; the click handler casts its elements to AircraftVariant, and the click
            // position indexes this same list given to the adapter.
            final ArrayList aircraftVariantArray = (ArrayList)intent.getSerializableExtra("aircraftVariantArray");
            AircraftVariantListArrayAdapter aircraftVariantAdapter = new AircraftVariantListArrayAdapter(this, aircraftVariantArray);
            ListView aircraftVariantList = findViewById(R.id.listAircraftVariant);
            aircraftVariantList.setAdapter(aircraftVariantAdapter);

            aircraftVariantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // These extras overwrite any earlier variant id and name already on the
                    // Intent, so the caller sees only the latest pick.
                    intent.putExtra("aircraftVariantId", ((AircraftVariant)aircraftVariantArray.get(position)).getId());
                    intent.putExtra("aircraftVariantName", ((AircraftVariant)aircraftVariantArray.get(position)).getName());
                    // Marks the Intent as coming from a selection in this list; the back button
                    // removes it.
                    intent.putExtra("sentFromList", "aircraft variant list");
                    startActivity(intent);
                }
            });
        } else {
            startActivity(new Intent(getBaseContext(), SplashActivity.class));
        }
    }
}
