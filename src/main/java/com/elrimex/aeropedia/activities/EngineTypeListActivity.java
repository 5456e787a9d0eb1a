/*
 * Lists the engine types passed in the "engineTypeArray" extra and hands the user's pick back to
 * whichever activity class the "returnActivityEngineTypeList" extra names. The list and toolbar
 * are wired only in onTokenChecked after a valid token; otherwise SplashActivity is started. A row
 * pick and the back arrow both send the same incoming intent onward, differing only in the
 * selection extras and the "sentFromList" flag.
 */
package com.elrimex.aeropedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.EngineTypeListArrayAdapter;
import com.elrimex.aeropedia.classes.EngineType;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;

public class EngineTypeListActivity extends MainActivity implements OnTokenRefreshResponseListener {
    private ListView listEngineType;
    /**
     * Kept as a field so the click listener can map a row position back to its EngineType.
     */
    private ArrayList<EngineType> engineTypeArray;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_engine_type_list);

        // Hide footer
        LinearLayout footerShare = findViewById(R.id.footerShare);

        // Hidden here in onCreate, before the token check, so the footer stays hidden even when
        // the token is invalid.
        footerShare.setVisibility(View.GONE);

        checkForConnectionAndToken();
    }

    public void onTokenChecked(boolean isValidToken) {
        if (isValidToken) {
            // Keep the soft keyboard hidden when
            // the window gains focus
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            intent = getIntent();

            setupToolbar();

            listEngineType = findViewById(R.id.listEngineType);
            // The cast assumes the extra was stored as an ArrayList of EngineType; a missing extra
            // passes null straight to the adapter.
            engineTypeArray = (ArrayList<EngineType>) intent.
                    getSerializableExtra("engineTypeArray");
            EngineTypeListArrayAdapter engineTypeListArrayAdapter =
                    new EngineTypeListArrayAdapter(this, engineTypeArray);

            listEngineType.setAdapter(engineTypeListArrayAdapter);
            listEngineType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Return to the selected return activity
                    intent.setClass(getBaseContext(), (Class) intent.
                            getSerializableExtra("returnActivityEngineTypeList"));

                    // Pass the selected engine type and a flag that
                    // indicates this return was from the Engine Type List activity
                    intent.putExtra("engineTypeId", engineTypeArray.get(position).
                            getId());
                    // Position indexes engineTypeArray directly, so tapping the first row sends
                    // the id and name of engineTypeArray.get(0).
                    intent.putExtra("engineTypeName", engineTypeArray.get(position).
                            getName());
                    intent.putExtra("sentFromList", "engine type list");

                    startActivity(intent);
                }
            });
        }
        else {
            Intent splashActivityIntent = new Intent(getBaseContext(), SplashActivity.class);

            startActivity(splashActivityIntent);
        }
    }

    private void setupToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        // Read once here for the back arrow; the row listener reads the same extra again at click
        // time.
        Class returnActivity = (Class)intent.getSerializableExtra("returnActivityEngineTypeList");
        String activityTitle = ToolbarUtils.getActivityTitleText(this.getClass().toString());

        setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, activityTitle, 18);

        ImageView buttonArrowBack = toolbar.findViewById(R.id.buttonArrowBack);

        buttonArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back strips "sentFromList", so the return activity gets the same intent
                // without the flag that a row pick adds.
                intent.removeExtra("sentFromList");
                intent.setClass(getBaseContext(), returnActivity);

                startActivity(intent);
            }
        });

        ImageView buttonHome = toolbar.findViewById(R.id.buttonHome);

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Home uses a fresh intent, so none of the carried extras reach TitleActivity.
                Intent titleActivityIntent = new Intent(getBaseContext(), TitleActivity.class);

                startActivity(titleActivityIntent);
            }
        });
    }
}
