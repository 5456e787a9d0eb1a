package com.elrimex.aeropedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.AircraftFamilyListArrayAdapter;
import com.elrimex.aeropedia.classes.AircraftFamily;
import com.elrimex.aeropedia.dao.AeropediaDAO;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows aircraft families grouped by manufacturer, loaded from the database according to which
 * search screen opened it, and returns the chosen family to that screen.
 */
public class AircraftFamilyListActivity extends MainActivity implements
        OnTokenRefreshResponseListener {
    private Intent intent;

    // Create lists for sorting and populating aircraft family list.
    private final List aircraftManufacturerIdList = Arrays.asList(1, 2);
    /**
     * Must stay the same length and order as aircraftManufacturerIdList; the group at index i is
     * shown under the name at index i.
     */
    private final List aircraftManufacturerNameList = Arrays.asList("Airbus", "Boeing");

    /**
     * Flat list in display order; item clicks index into it, so it must match the rows the adapter
     * produces.
     */
    private ArrayList<AircraftFamily> aircraftFamilyCombinedArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircraft_family_list);
        final LinearLayout footerShare = findViewById(R.id.footerShare);
        footerShare.setVisibility(View.GONE);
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
            final Class returnActivity = (Class) intent.getSerializableExtra("returnActivityAircraftFamilyList");
            intent.setClass(getBaseContext(), returnActivity);

            setupToolbar();

            // Get access to the database and create the DAO object.
            AeropediaDAO aeropediaDAO = new AeropediaDAO(this);

            // Get the full list of aircraft families when called from Aircraft Search Activity.
            ArrayList<AircraftFamily> aircraftFamilyArray = new ArrayList<>();
            // Compared by class identity; any other caller gets an empty list and the screen shows
            // no families.
            if (returnActivity == AircraftSearchActivity.class) {
                aircraftFamilyArray = aeropediaDAO.getAircraftFamilies();
            } else if (returnActivity == EngineSearchActivity.class) {
                // Defaults to 0 when the caller sent no engine type.
                int engineTypeId =
                        intent.getIntExtra("engineTypeId", 0);
                aircraftFamilyArray = aeropediaDAO.getAircraftFamiliesByEngineType(engineTypeId);
            }

            // Create array of array of aircraft families.
            ArrayList<ArrayList<AircraftFamily>> aircraftFamilyListComplete = new ArrayList<>();
            // One empty group per known manufacturer, in id-list order, so a family's group is
            // found by the index of its manufacturer id.
            for (int i = 0; i < aircraftManufacturerIdList.size(); i++) {
                ArrayList<AircraftFamily> aircraftFamilyList = new ArrayList<>();
                aircraftFamilyListComplete.add(aircraftFamilyList);
            }
            // Populate the array of array of aircraft families.
            for (AircraftFamily aircraftFamily: aircraftFamilyArray) {
                // Boxed to Integer for indexOf, which matches the Integer values from
                // Arrays.asList. An id not in the list gives -1 and get throws, so every family
                // must belong to manufacturer 1 or 2.
                int aircraftFamilyManufacturerId = aircraftFamily.getManufacturerId();
                // Get the position of the current manufacturer Id in the manufacturer Id list.
                int index = aircraftManufacturerIdList.indexOf(aircraftFamilyManufacturerId);
                // Get the array of aircraft families associated with the index position in
                // the manufacturer Id array.
                aircraftFamilyListComplete.get(index).add(aircraftFamily);
            }

            // Create a combined, unified array of aircraft families grouped by their
            // manufacturer, matching the positions shown in the list.
            aircraftFamilyCombinedArray = new ArrayList<>();
            // Concatenating the groups in order means, for example, two Airbus families and three
            // Boeing families give positions 0–1 for Airbus and 2–4 for Boeing.
            for (ArrayList<AircraftFamily> familyArray: aircraftFamilyListComplete) {
                aircraftFamilyCombinedArray.addAll(familyArray);
            }

            // Set up the custom adapter.
            AircraftFamilyListArrayAdapter aircraftFamilyListArrayAdapter = new
                    AircraftFamilyListArrayAdapter(this, aircraftFamilyListComplete,
                    aircraftFamilyCombinedArray, aircraftManufacturerNameList);

            // Get ListView instance of the aircraft family list.
            ListView aircraftFamilyListView = findViewById(R.id.listAircraftFamily);
            // Set the adapter for the aircraft family list.
            aircraftFamilyListView.setAdapter(aircraftFamilyListArrayAdapter);

            aircraftFamilyListView.setOnItemClickListener
                    (new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Relies on the clicked position matching aircraftFamilyCombinedArray;
                            // if the adapter counts header rows as positions, this lookup is
                            // offset by them.
                            intent.putExtra("aircraftFamilyId", aircraftFamilyCombinedArray.get(position).getId());
                            intent.putExtra("aircraftFamilyName", aircraftFamilyCombinedArray.get(position).getName());
                            // Tells the return activity the intent carries a family selection
                            // instead of a back press.
                            intent.putExtra("sentFromList", "aircraft family list");
                            startActivity(intent);
                        }
                    });
        } else {
            // A failed token check sends the user to the splash screen without building the list.
            Intent intent = new Intent(getBaseContext(), SplashActivity.class);
            startActivity(intent);
        }
    }
}
