/*
 * Shows a list of aircraft classes passed in through the launching intent and forwards the one the
 * user taps to the activity named in that intent. Real setup waits for onTokenChecked, which is
 * called after checkForConnectionAndToken; if no token should exist, the user is sent to
 * SplashActivity instead. The incoming intent is reused rather than replaced: it is retargeted to
 * the return activity and then started both by the back button and by list taps.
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
import com.elrimex.aeropedia.adapters.AircraftClassListArrayAdapter;
import com.elrimex.aeropedia.classes.AircraftClass;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;

public class AircraftClassListActivity extends MainActivity implements
        OnTokenRefreshResponseListener {
    /**
     * Assigned in onTokenChecked before setupToolbar and the list listener are created, because
     * both click handlers read it.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircraft_class_list);
        final LinearLayout footerShare = findViewById(R.id.footerShare);
        footerShare.setVisibility(View.GONE);
        // The rest of setup happens in onTokenChecked, not here.
        checkForConnectionAndToken();
    }

    //Set the toolbar attributes.
    private void setupToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        String activity = getClass().toString();
        String activityTitleText = ToolbarUtils.getActivityTitleText(activity);
        int menuButtonVisibility = View.GONE;
        int backButtonVisibility = View.VISIBLE;
        int homeButtonVisibility = View.VISIBLE;
        int titleTextSize = 18;

        setupToolbarBase(menuButtonVisibility, backButtonVisibility, homeButtonVisibility,
                activityTitleText, titleTextSize);

        // buttonArrowBack
        ImageView arrowBackButton = toolbar.findViewById(R.id.buttonArrowBack);
        arrowBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back drops only the list marker, so the return activity sees no selection flag,
                // but any class id and name put by an earlier tap stay on the intent.
                intent.removeExtra("sentFromList");
                startActivity(intent);
            }
        });

        // buttonHome
        ImageView homeButton = toolbar.findViewById(R.id.buttonHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), TitleActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onTokenChecked(boolean tokenShouldExist) {
        if (tokenShouldExist) {
            intent = getIntent();
            final Class returnActivity = (Class) intent.getSerializableExtra("returnActivityAircraftClassList");
            // Retargeting the same intent means every later startActivity call in this activity
            // opens the return activity while carrying the original extras.
            intent.setClass(getBaseContext(), returnActivity);

            // Must run after the intent is assigned, since the back handler it installs uses that
            // field.
            setupToolbar();

            // Get the extra passed to this activity.
            final ArrayList<AircraftClass> aircraftClassArray =
                    (ArrayList<AircraftClass>) intent.getSerializableExtra("aircraftClassArray");

            // Set up the custom adapter.
            AircraftClassListArrayAdapter aircraftClassListArrayAdapter = new
                    AircraftClassListArrayAdapter(this, aircraftClassArray);

            // Get ListView instance of the class list.
            ListView aircraftClassListView = findViewById(R.id.listAircraftClasses);
            // Set the adapter for the class list.
            aircraftClassListView.setAdapter(aircraftClassListArrayAdapter);

            aircraftClassListView.setOnItemClickListener
                    (new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The adapter is built from this same list, so the row position
                            // indexes it directly; for example, tapping the third row sends
                            // element 2's id and name. Repeated taps overwrite these keys.
                            intent.putExtra("aircraftClassId", aircraftClassArray.get(position).getId());
                            intent.putExtra("aircraftClassName", aircraftClassArray.get(position).getName());
                            intent.putExtra("sentFromList", "aircraft class list");
                            startActivity(intent);
                        }
                    });
        } else {
            Intent intent = new Intent(getBaseContext(), SplashActivity.class);
            startActivity(intent);
        }
    }
}
