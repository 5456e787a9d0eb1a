/*
 * Shows one engine type passed in through intent extras, with two tabbed lists: its engine
 * variants and the aircraft variants that use it. Nothing is bound in onCreate; all views are
 * wired in onTokenChecked, which either builds the screen from the intent or starts SplashActivity
 * when the token is invalid. Row taps, the back arrow and the Offer for Sale button reuse or
 * extend the activity's own incoming intent, so the extras it carries travel on to the next
 * screen. The currentTab field and openTab together keep one list panel visible and make a click
 * on the active tab do nothing.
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
import android.widget.TextView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.AircraftVariantListArrayAdapter;
import com.elrimex.aeropedia.adapters.EngineVariantListArrayAdapter;
import com.elrimex.aeropedia.classes.AircraftVariant;
import com.elrimex.aeropedia.classes.EngineType;
import com.elrimex.aeropedia.classes.EngineVariant;
import com.elrimex.aeropedia.fragments.OfferForSaleFragment;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.ShareUtils;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;

public class EngineTypeEngineVariantsAircraftVariantsActivity extends MainActivity implements OnTokenRefreshResponseListener {
    /**
     * Incoming intent, kept so the click handlers can read its extras and forward it; it is
     * assigned only once onTokenChecked sees a valid token.
     */
    private Intent intent;
    /**
     * This activity held as a Context for the anonymous listeners, where "this" would mean the
     * listener instead.
     */
    private Context context;
    /**
     * Holds either "engine variants" or "aircraft variants"; the tab listeners compare against it
     * so a click on the already active tab changes nothing.
     */
    private String currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_engine_type_engine_variants_aircraft_variants);

        // View setup waits for onTokenChecked, so until that callback runs with a valid token the
        // layout has no data and no listeners.
        checkForConnectionAndToken();
    }

    /**
     * Callback from OnTokenRefreshResponseListener. With a valid token it reads the engine type
     * and both arrays from the intent and wires every control; otherwise it starts SplashActivity
     * without finishing this activity.
     */
    public void onTokenChecked(boolean isValidToken) {
        if (isValidToken) {
            intent = getIntent();
            context = this;

            setupToolbar();

            // The "engineType" extra must be present, because its getWikipediaUrl and getName are
            // called below with no null check.
            final EngineType engineType = (EngineType)intent
                    .getSerializableExtra("engineType");
            // Either array extra may be null, and null is what switches a tab to its "no variants"
            // placeholder.
            final ArrayList<EngineVariant> engineTypeEngineVariantArray =
                    (ArrayList<EngineVariant>)intent.
                            getSerializableExtra("engineTypeEngineVariantArray");
            final ArrayList<AircraftVariant> engineTypeAircraftVariantArray =
                    (ArrayList<AircraftVariant>)intent.
                            getSerializableExtra("engineTypeAircraftVariantArray");

            String engineTypeWikipediaUrl = engineType.getWikipediaUrl();

            final TextView labelEngineTypeName = findViewById(R.id.labelEngineTypeName);
            final ImageView buttonWikipedia = findViewById(R.id.buttonWikipedia);
            final ImageView buttonOfferForSale = findViewById(R.id.buttonOfferForSale);
            final ListView listEngineVariants = findViewById(R.id.listEngineTypeEngineVariants);
            final ListView listAircraftVariants = findViewById(R.id.listEngineTypeAircraftVariants);

            // Set the value of the engine type name
            labelEngineTypeName.setText(engineType.getName());

            // A missing Wikipedia URL removes the button from the layout, so no listener is needed
            // for it.
            if (engineTypeWikipediaUrl == null) {
                buttonWikipedia.setVisibility(View.GONE);
            }
            else {
                buttonWikipedia.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // ACTION_VIEW lets the system pick whichever installed app handles the
                        // URL.
                        Intent openWikipediaAppIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(engineTypeWikipediaUrl));

                        startActivity(openWikipediaAppIntent);
                    }
                });
            }

            buttonOfferForSale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The marker is put on the activity's own intent, so it stays attached when
                    // that same intent is later forwarded by the back arrow or used to build a
                    // row-tap intent.
                    intent.putExtra("callingActivityOfferForSaleFragment",
                            EngineTypeEngineVariantsAircraftVariantsActivity.class);

                    // Open the Offer for Sale dialog box
                    OfferForSaleFragment offerForSaleFragment = OfferForSaleFragment.newInstance(
                            null, null, engineType.getName(),
                            null, null, null,
                            null, null);

                    // The dialog is created with only the engine type name set, added with no
                    // container view and committed synchronously; the allowing-state-loss variant
                    // does not throw if the activity state has already been saved.
                    getSupportFragmentManager().
                            beginTransaction().
                            add(offerForSaleFragment, "fragment_offer_for_sale").
                            commitNowAllowingStateLoss();
                }
            });

            // Only null shows the placeholder; a non-null but empty array shows an empty list with
            // the placeholder hidden.
            if (engineTypeEngineVariantArray != null) {
                listEngineVariants.setVisibility(View.VISIBLE);

                findViewById(R.id.noEngineVariants).setVisibility(View.GONE);

                EngineVariantListArrayAdapter engineVariantListArrayAdapter =
                        new EngineVariantListArrayAdapter(this, engineTypeEngineVariantArray);

                listEngineVariants.setAdapter(engineVariantListArrayAdapter);

                listEngineVariants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position indexes straight into the same array given to the
                        // adapter, so tapping the third row gives position 2 and the id of
                        // engineTypeEngineVariantArray.get(2).
                        int engineVariantId = engineTypeEngineVariantArray.get(position).getId();
                        Intent newIntent = IntentUtils.
                                createIntentForEngineVariantAircraftVariantsParts(context,
                                        intent, engineVariantId, false);

                        newIntent.putExtra("returnActivityEngineVariantParts",
                                EngineTypeEngineVariantsAircraftVariantsActivity.class);

                        startActivity(newIntent);
                    }
                });
            }
            else {
                findViewById(R.id.noEngineVariants).setVisibility(View.VISIBLE);

                listEngineVariants.setVisibility(View.GONE);
            }

            if (engineTypeAircraftVariantArray != null) {
                listAircraftVariants.setVisibility(View.VISIBLE);

                findViewById(R.id.noAircraftVariants).setVisibility(View.GONE);

                AircraftVariantListArrayAdapter aircraftVariantListArrayAdapter =
                        new AircraftVariantListArrayAdapter(this, engineTypeAircraftVariantArray);

                listAircraftVariants.setAdapter(aircraftVariantListArrayAdapter);

                listAircraftVariants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same position-to-array mapping as the engine variant list, here
                        // resolving an aircraft variant id; the first row gives
                        // engineTypeAircraftVariantArray.get(0).
                        int aircraftVariantId = engineTypeAircraftVariantArray.get(position).getId();
                        Intent newIntent = IntentUtils.
                                createIntentForAircraftVariantDetailsEngineTypes(context,
                                        intent, aircraftVariantId);

                        newIntent.putExtra("returnActivityAircraftVariantDetailsEngineTypes",
                                EngineTypeEngineVariantsAircraftVariantsActivity.class);

                        startActivity(newIntent);
                    }
                });
            }
            else {
                findViewById(R.id.noAircraftVariants).setVisibility(View.VISIBLE);

                listAircraftVariants.setVisibility(View.GONE);
            }

            final TextView labelEngineVariantsTab = findViewById(R.id.labelEngineVariantsTab);
            final TextView labelAircraftVariantsTab = findViewById(R.id.labelAircraftVariantsTab);

            // Set without calling openTab, so which panel shows first comes from the layout
            // itself, and a first click on the aircraft variants tab is ignored.
            currentTab = "aircraft variants";

            labelEngineVariantsTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // openTab runs before currentTab is updated, and both happen only when the
                    // clicked tab is not already the active one.
                    if (!currentTab.equals("engine variants")) {
                        openTab("engine variants");

                        currentTab = "engine variants";
                    }
                }
            });

            labelAircraftVariantsTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!currentTab.equals("aircraft variants")) {
                        openTab("aircraft variants");

                        currentTab = "aircraft variants";
                    }
                }
            });

            LinearLayout footerShare = findViewById(R.id.footerShare);

            footerShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read at click time and sent as the only share parameter, under the
                    // key "engineTypeId".
                    int engineTypeId = engineType.getId();

                    com.elrimex.aeropedia.classes.KeyValuePair[] params =
                            new com.elrimex.aeropedia.classes.KeyValuePair[1];

                    params[0] = new com.elrimex.aeropedia.classes.KeyValuePair(
                            "engineTypeId", engineTypeId);

                    ShareUtils.share(context, "engineTypeProfile", "this engine type",
                            params);
                }
            });

        }
        else {
            // With an invalid token this activity is not finished, so it stays on the back stack
            // beneath SplashActivity.
            Intent splashActivityIntent = new Intent(getBaseContext(), SplashActivity.class);

            startActivity(splashActivityIntent);
        }
    }

    /**
     * Shows one panel and hides the other with GONE, while the two selection markers switch
     * between VISIBLE and INVISIBLE so they keep their space in the tab row; the active label is
     * made bold. A name other than the two known strings changes nothing.
     */
    private void openTab(String tabName) {
        LinearLayout engineVariantsTabLayout = findViewById(R.id.layoutEngineVariantsTab);
        LinearLayout aircraftVariantsTabLayout = findViewById(R.id.layoutAircraftVariantsTab);
        TextView selectedEngineVariants = findViewById(R.id.selectedEngineVariants);
        TextView selectedAircraftVariants = findViewById(R.id.selectedAircraftVariants);
        TextView labelEngineVariantsTab = findViewById(R.id.labelEngineVariantsTab);
        TextView labelAircraftVariantsTab = findViewById(R.id.labelAircraftVariantsTab);

        if (tabName.equals("engine variants")) {
            selectedEngineVariants.setVisibility(View.VISIBLE);
            selectedAircraftVariants.setVisibility(View.INVISIBLE);
            engineVariantsTabLayout.setVisibility(View.VISIBLE);
            aircraftVariantsTabLayout.setVisibility(View.GONE);
            labelEngineVariantsTab.setTypeface(Typeface.DEFAULT_BOLD);
            labelAircraftVariantsTab.setTypeface(Typeface.DEFAULT);
        }
        else if (tabName.equals("aircraft variants")) {
            selectedAircraftVariants.setVisibility(View.VISIBLE);
            selectedEngineVariants.setVisibility(View.INVISIBLE);
            aircraftVariantsTabLayout.setVisibility(View.VISIBLE);
            engineVariantsTabLayout.setVisibility(View.GONE);
            labelAircraftVariantsTab.setTypeface(Typeface.DEFAULT_BOLD);
            labelEngineVariantsTab.setTypeface(Typeface.DEFAULT);
        }
    }

    private void setupToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        // Return target for the back arrow, read from the incoming intent before any click can
        // change it.
        Class returnActivity = (Class)intent.getSerializableExtra(
                "returnActivityEngineTypeEngineVariantsAircraftVariants");
        // The title text comes from this class's name, looked up through ToolbarUtils.
        String activityTitle = ToolbarUtils.getActivityTitleText(this.getClass().toString());

        setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, activityTitle, 22);

        ImageView buttonArrowBack = toolbar.findViewById(R.id.buttonArrowBack);

        buttonArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back retargets the incoming intent itself, so every extra it holds, including
                // the Offer for Sale marker if that button was used, goes to the return activity.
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
