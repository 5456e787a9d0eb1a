/*
 * Shows one aircraft variant's details and its engine types, using the "aircraftVariant" and
 * "aircraftVariantEngineTypeArray" extras of the launching Intent. Views are wired only in
 * onTokenChecked, and only when the token is valid; otherwise SplashActivity is started. Two tabs,
 * "details" and "engine types", are switched by openTab, and currentTab stops a tap on the active
 * tab from redoing the switch. The launch Intent is kept in a field and shared by the listeners:
 * the back button retargets and resends it, the offer-for-sale button adds an extra to it, and the
 * engine-type list builds its next Intent from it.
 */
package com.elrimex.aeropedia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.EngineTypeListArrayAdapter;
import com.elrimex.aeropedia.classes.AircraftVariant;
import com.elrimex.aeropedia.classes.EngineType;
import com.elrimex.aeropedia.classes.KeyValuePair;
import com.elrimex.aeropedia.fragments.OfferForSaleFragment;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.ShareUtils;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

public class AircraftVariantDetailsEngineTypesActivity extends MainActivity implements OnTokenRefreshResponseListener {

    /**
     * The launching Intent, kept so every listener reads and changes the same object; extras added
     * here travel with any later startActivity that reuses it.
     */
    private Intent intent;
    private Context context;
    /**
     * Holds "details" or "engine types"; set to "details" in onTokenChecked because the layout's
     * own starting visibility is taken as the details tab, since openTab is not called at startup.
     */
    private String currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircraft_variant_details_engine_types);
        // onCreate only inflates the layout and starts the connection and token check; all view
        // setup waits for onTokenChecked.
        checkForConnectionAndToken();
    }

    @Override
    public void onTokenChecked(boolean isTokenValid) {

        if (isTokenValid) {

            // Stored so the anonymous listeners below can pass the activity as a Context, since
            // "this" inside them is the listener.
            context = this;
            intent = getIntent();
            setupToolbar();

            // The variant is dereferenced right away, so this screen needs a non-null
            // "aircraftVariant" extra.
            final AircraftVariant aircraftVariant = (AircraftVariant)intent.getSerializableExtra("aircraftVariant");
            // Raw list; its elements are cast to EngineType in the item click handler. A null list
            // shows the "no engine types" placeholder, but a non-null empty list still shows the
            // (empty) ListView.
            final ArrayList aircraftVariantEngineTypeArray = (ArrayList)intent.getSerializableExtra("aircraftVariantEngineTypeArray");
            final String aircraftVariantWikipediaUrl = aircraftVariant.getWikipediaUrl();

            TextView aircraftVariantNameLabel = findViewById(R.id.labelAircraftVariantName);
            TextView manufacturerLabel = findViewById(R.id.labelManufacturer);
            TextView aircraftFamilyLabel = findViewById(R.id.labelAircraftFamily);
            TextView numberOfEnginesLabel = findViewById(R.id.labelNumberOfEngines);
            ImageView wikipediaButton = findViewById(R.id.buttonWikipedia);
            ImageView offerForSaleButton = findViewById(R.id.buttonOfferForSale);
            final ListView engineTypesList = findViewById(R.id.listAircraftVariantEngineTypes);

            aircraftVariantNameLabel.setText(aircraftVariant.getName());
            manufacturerLabel.setText(aircraftVariant.getManufacturerName());
            aircraftFamilyLabel.setText(aircraftVariant.getAircraftFamilyName());
            // Converted to a String because TextView.setText(int) would treat the number as a
            // string resource id.
            numberOfEnginesLabel.setText(Integer.toString(aircraftVariant.getNumberOfEngines()));

            // With no URL the button is removed from the layout. Otherwise a tap sends ACTION_VIEW
            // with the parsed URI, so any app that handles the link can open it.
            if (aircraftVariantWikipediaUrl == null) {
                wikipediaButton.setVisibility(GONE);
            } else {
                wikipediaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aircraftVariantWikipediaUrl));
                        startActivity(browserIntent);
                    }
                });
            }

            offerForSaleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Put on the shared launch Intent, so the back button and any later Intent
                    // built from it also carry this extra.
                    intent.putExtra("callingActivityOfferForSaleFragment", AircraftVariantDetailsEngineTypesActivity.class);
                    // Only the variant name, the last of the eight arguments, is supplied; the
                    // other seven are null.
                    OfferForSaleFragment fragment = OfferForSaleFragment.newInstance(null, null, null, null, null, null, null, aircraftVariant.getName());
                    // Added by tag with no container view, and committed at once; the state-loss
                    // variant does not throw if the activity state has already been saved.
                    getSupportFragmentManager().beginTransaction().add(fragment, "fragment_offer_for_sale").commitNowAllowingStateLoss();
                }
            });

            if (aircraftVariantEngineTypeArray != null) {

                engineTypesList.setVisibility(VISIBLE);
                findViewById(R.id.noEngineTypes).setVisibility(GONE);

                EngineTypeListArrayAdapter engineTypeAdapter = new EngineTypeListArrayAdapter(this, aircraftVariantEngineTypeArray);
                engineTypesList.setAdapter(engineTypeAdapter);

                engineTypesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The click position indexes the same list that was given to the adapter.
                        int engineTypeId = ((EngineType) aircraftVariantEngineTypeArray.get(position)).getId();
                        Intent engineTypeEngineVariantIntent = IntentUtils.createIntentForEngineTypeEngineVariantsAircraftVariants(context, intent, engineTypeId);

                        // Tells the engine-type screen which activity its back button should
                        // return to.
                        engineTypeEngineVariantIntent.putExtra("returnActivityEngineTypeEngineVariantsAircraftVariants", AircraftVariantDetailsEngineTypesActivity.class);
                        startActivity(engineTypeEngineVariantIntent);
                    }
                });

            } else {
                findViewById(R.id.noEngineTypes).setVisibility(VISIBLE);
                engineTypesList.setVisibility(GONE);
            }

            TextView detailsTabLabel = findViewById(R.id.labelDetailsTab);
            TextView engineTypesTabLabel = findViewById(R.id.labelEngineTypesTab);

            // The initial tab is taken from the layout; openTab is not called at startup.
            currentTab = "details";

            detailsTabLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already shown does nothing.
                    if (!currentTab.equals("details")) {
                        openTab("details");
                        currentTab = "details";
                    }
                }
            });

            engineTypesTabLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!currentTab.equals("engine types")) {
                        openTab("engine types");
                        currentTab = "engine types";
                    }
                }
            });

            LinearLayout footerShareBox = findViewById(R.id.footerShare);

            footerShareBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int aircraftVariantId = aircraftVariant.getId();
                    // The only share parameter is the variant id, under the key
                    // "aircraftVariantId".
                    KeyValuePair[] shareParams = {new KeyValuePair("aircraftVariantId", aircraftVariantId)};
                    ShareUtils.share(context,"aircraftVariantProfile", "this aircraft variant", shareParams);
                }
            });

        } else {
            // An invalid token sends the user to SplashActivity; this activity is not finished
            // here.
            startActivity(new Intent(getBaseContext(), SplashActivity.class));
        }
    }

    /**
     * Finds every tab view on each call. Any name other than the two known tabs matches neither
     * branch and leaves the views as they are. Selection markers switch between VISIBLE and
     * INVISIBLE, so the tab row keeps its size, while the content panels use GONE and take no
     * space.
     */
    private void openTab(String tabName) {

        ScrollView detailsTab = findViewById(R.id.layoutDetailsTab);
        LinearLayout engineTypesTab = findViewById(R.id.layoutEngineTypesTab);
        TextView selectedDetails = findViewById(R.id.selectedDetails);
        TextView selectedEngineTypes = findViewById(R.id.selectedEngineTypes);
        TextView detailsTabLabel = findViewById(R.id.labelDetailsTab);
        TextView engineTypesTabLabel = findViewById(R.id.labelEngineTypesTab);

        if (tabName.equals("details")) {

            selectedDetails.setVisibility(VISIBLE);
            selectedEngineTypes.setVisibility(INVISIBLE);
            detailsTab.setVisibility(VISIBLE);
            engineTypesTab.setVisibility(GONE);
            detailsTabLabel.setTypeface(Typeface.DEFAULT_BOLD);
            engineTypesTabLabel.setTypeface(Typeface.DEFAULT);

        } else if (tabName.equals("engine types")) {

            selectedEngineTypes.setVisibility(VISIBLE);
            selectedDetails.setVisibility(INVISIBLE);
            detailsTab.setVisibility(GONE);
            engineTypesTab.setVisibility(VISIBLE);
            engineTypesTabLabel.setTypeface(Typeface.DEFAULT_BOLD);
            detailsTabLabel.setTypeface(Typeface.DEFAULT);

        }
    }

    private void setupToolbar() {

        View toolbar = findViewById(R.id.toolbar);
        // The activity to return to is passed in by the caller under this key.
        final Class returnClass = (Class)intent.getSerializableExtra("returnActivityAircraftVariantDetailsEngineTypes");

        // getClass().toString() yields "class " plus the fully qualified name, which ToolbarUtils
        // turns into the title text.
        setupToolbarBase(GONE, VISIBLE, VISIBLE, ToolbarUtils.getActivityTitleText(getClass().toString()), 20);

        ImageView buttonBack = toolbar.findViewById(R.id.buttonArrowBack);
        ImageView buttonHome = toolbar.findViewById(R.id.buttonHome);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retargets the original Intent, so the return activity gets back every extra this
                // screen received, plus any added here.
                intent.setClass(getBaseContext(), returnClass);
                startActivity(intent);
            }
        });

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Intent that shadows the field, so home navigation carries none of this
                // screen's extras.
                Intent intent = new Intent(getBaseContext(), TitleActivity.class);
                startActivity(intent);
            }
        });
    }
}
