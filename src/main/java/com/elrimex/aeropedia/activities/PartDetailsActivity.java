/*
 * Shows one part's details once the inherited connection and token check passes: onCreate only
 * sets the layout and starts checkForConnectionAndToken, and onTokenChecked, the
 * OnTokenRefreshResponseListener callback, does all the setup. That setup reads the serialized
 * Part from the launch intent, fills the labels and picks the part's drawable through
 * AeropediaDAO. It also wires the tab, calculator, offer-for-sale, share and toolbar buttons. The
 * fields keep values copied out of the Part so the click listeners can reuse them later. openTab
 * toggles the details and image panes, with currentTab guarding against reopening the active one.
 * setupToolbar needs the "returnActivityPartDetails" extra on the same intent.
 */
package com.elrimex.aeropedia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.classes.CycleValueCalculatorParameters;
import com.elrimex.aeropedia.classes.KeyValuePair;
import com.elrimex.aeropedia.classes.Part;
import com.elrimex.aeropedia.dao.AeropediaDAO;
import com.elrimex.aeropedia.fragments.OfferForSaleFragment;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.NumberUtils;
import com.elrimex.aeropedia.utils.ShareUtils;
import com.elrimex.aeropedia.utils.ToolbarUtils;

public class PartDetailsActivity extends MainActivity implements OnTokenRefreshResponseListener {

    /**
     * Part id from getPartId, used as the key for the DAO icon and calculator queries and as the
     * shared "enginePartId".
     */
    private int partNumberId;
    private int engineVariantId;
    private String partNumber;
    private String engineVariantName;
    private String description;
    /**
     * The three formatted strings are computed once and handed as-is to OfferForSaleFragment.
     */
    private String listPriceString;
    private String lifeLimitString;
    private String catalogDate;
    private Part part;
    private TextView labelDetailsTab, labelImageTab;
    private ScrollView layoutDetailsTab;
    private LinearLayout layoutImageTab;
    /**
     * Holds "details" or "image", the same keys openTab understands.
     */
    private String currentTab;
    private Context context;

    /**
     * The launch intent is kept because the offer button adds an extra to it and the back arrow
     * retargets and resends it.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_details);

        // All view lookups wait for onTokenChecked, so the layout must already be set here for
        // findViewById to work there.
        checkForConnectionAndToken();

    }

    @Override
    public void onTokenChecked(boolean tokenValid) {

        // When the token check fails the screen stays empty and the app goes back to the splash screen.
        if(tokenValid){

            // Stored so the anonymous listeners can pass it to AeropediaDAO and ShareUtils.
            context = this;

            // Get intent passed in
            intent = getIntent();

            // setupToolbar reads the "returnActivityPartDetails" extra from intent, so intent has
            // to be assigned before this call.
            setupToolbar();

            //========================================================================================

            // Get part passed in
            part = (Part) intent.getSerializableExtra("part");

            // Get part fields
            partNumberId = part.getPartId();
            engineVariantId = part.getEngineVariantId();
            partNumber = part.getPartNumber();
            engineVariantName = part.getEngineVariantName();
            description = part.getDescription();
            // List price is stored in cents
            listPriceString = NumberUtils.addDollarCents(part.getCurrentListPrice() / 100L);
            // The cycle limit is passed through NumberUtils.addCommas for display.
            lifeLimitString = NumberUtils.addCommas(part.getCycleLimit());
            catalogDate = part.getCatalogDate();

            // Set part labels
            TextView labelPartNumber = findViewById(R.id.labelPartNumber);
            TextView labelEngineVariant = findViewById(R.id.labelEngineVariant);
            TextView labelDescription = findViewById(R.id.labelDescription);
            TextView labelListPrice = findViewById(R.id.labelListPrice);
            TextView labelLifeLimit = findViewById(R.id.labelLifeLimit);
            TextView labelCatalogDate = findViewById(R.id.labelCatalogDate);

            labelPartNumber.setText(partNumber);
            labelEngineVariant.setText(engineVariantName);
            labelDescription.setText(description);
            labelListPrice.setText(listPriceString);
            labelLifeLimit.setText(lifeLimitString);
            labelCatalogDate.setText(catalogDate);

            //========================================================================================

            ImageView imagePart = findViewById(R.id.imagePart);

            // =======================================================================================

            // Get icon/blueprint filename for part number and set the image in the imagePart field

            // Get database connector object
            AeropediaDAO db = new AeropediaDAO(context);

            // Make query with database connector object
            String partIconFileName = db.getPartIconFilename(partNumberId);

            // Resource names cannot contain dots
            if("v2500_llps_lpc_disk_assy_stg_1.5_2.5".equals(partIconFileName)) {
                // Only this one filename is remapped; the literal is on the left of equals, so a
                // null filename simply skips the check.
                partIconFileName = "v2500_llps_lpc_disk_assy_stg_1_5_2_5";
            }

            // A null filename gets the same blank image as a name that has no matching drawable.
            if (partIconFileName != null) {

                String partIconUri = "drawable/" + partIconFileName;

                // getIdentifier resolves "drawable/<name>" in this app's package and returns 0
                // when no such resource exists, which selects the blank image below.
                int partIconResourceId = context.getResources().getIdentifier(partIconUri, null, context.getPackageName());

                if (partIconResourceId != 0) {
                    Drawable res = context.getResources().getDrawable(partIconResourceId);
                    imagePart.setImageDrawable(res);
                }
                else {
                    // Blank image
                    Drawable res = context.getResources().getDrawable(R.drawable.llp_blank);
                    imagePart.setImageDrawable(res);
                }
            }
            else {
                // Blank image
                Drawable res = context.getResources().getDrawable(R.drawable.llp_blank);
                imagePart.setImageDrawable(res);
            }

            // =======================================================================================


            labelDetailsTab = findViewById(R.id.labelDetailsTab);
            labelImageTab = findViewById(R.id.labelImageTab);

            // Kept in fields so openTab can switch their visibility.
            layoutDetailsTab = findViewById(R.id.layoutDetailsTab);
            layoutImageTab = findViewById(R.id.layoutImageTab);

            //=============
            // Tab Buttons
            //=============

            TextView tabDetails = findViewById(R.id.labelDetailsTab);
            TextView tabImage = findViewById(R.id.labelImageTab);

            // set default tab
            currentTab = "details";

            tabDetails.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping the tab that is already active does nothing.
                    if(!currentTab.equals("details")) {
                        openTab("details");
                        currentTab = "details";
                    }
                }
            });

            tabImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!currentTab.equals("image")) {
                        openTab("image");
                        currentTab = "image";
                    }
                }
            });

            //=================================================================================
            // Calculator Button
            //=================================================================================
            ImageView buttonCalculator = findViewById(R.id.buttonCalculator);
            buttonCalculator.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    String packageName = getResources().getString(R.string.CALC_APP_PACKAGE);

                    //=============================================================================
                    // If the cycle value calculator app is not yet on the phone, go to Google Play
                    //=============================================================================
                    if(getPackageManager().getLaunchIntentForPackage(packageName) == null) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        goToMarket.setData(Uri.parse("market://details?id=" + getResources().getString(R.string.CALC_APP_PACKAGE)));
                        startActivity(goToMarket);
                    }
                    //=============================================================================
                    // Start the CVC app and send it the specific engine type, engine variant and
                    // part number
                    //=============================================================================
                    else {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                        // makeRestartActivityTask builds an intent that starts the calculator's
                        // launcher component as the root of a new task, clearing any task it
                        // already had.
                        Intent calculatorIntent = Intent.makeRestartActivityTask(launchIntent.getComponent());

                        // Names for the engine type, variant and part are looked up from the two
                        // ids and sent as plain string extras with the "SEND_TO_CVC" action.
                        CycleValueCalculatorParameters cycleValueCalculatorParameters = new AeropediaDAO(context).getCycleValueCalculatorParameters(partNumberId, engineVariantId);

                        calculatorIntent.setAction("SEND_TO_CVC");

                        calculatorIntent.putExtra("engineTypeName", cycleValueCalculatorParameters.getEngineTypeName());
                        calculatorIntent.putExtra("engineVariantName", cycleValueCalculatorParameters.getEngineVariantName());
                        calculatorIntent.putExtra("partName", cycleValueCalculatorParameters.getPartName());

                        startActivity(calculatorIntent);
                    }
                }
            });

            //=================================================================================
            // Offer for Sale Button
            //=================================================================================
            ImageView buttonOfferForSale = findViewById(R.id.buttonOfferForSale);
            buttonOfferForSale.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Pass part details to OfferForSaleFragment
                    intent.putExtra("callingActivityOfferForSaleFragment", PartDetailsActivity.class);
                    OfferForSaleFragment offerForSaleFragment = OfferForSaleFragment.newInstance(partNumber, description, null, engineVariantName, listPriceString, lifeLimitString, catalogDate, null);

                    // The fragment is added by tag with no container view and committed at once;
                    // the state-loss variant does not throw if the activity state was already
                    // saved.
                    getSupportFragmentManager().beginTransaction().add(offerForSaleFragment,"fragment_offer_for_sale").commitNowAllowingStateLoss();
                }
            });

            //=================================================================================
            // Share app path
            //=================================================================================
            LinearLayout footerShare = findViewById(R.id.footerShare);
            footerShare.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // The shared link identifies the part by its id and engine variant id rather
                    // than by part number.
                    KeyValuePair keyValuePairArray[] = {

                            new KeyValuePair("enginePartId", partNumberId),
                            new KeyValuePair("engineVariantId", engineVariantId)
                    };

                    ShareUtils.share(context, "enginePartProfile", "this engine part", keyValuePairArray);
                }
            });
        }
        else {
            Intent intent = new Intent(getBaseContext(), SplashActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Any tab value other than "details" or "image" leaves the views unchanged; the selection
     * markers go INVISIBLE and keep their space, while the unused pane goes GONE.
     */
    private void openTab(String tab){

        TextView selectedDetails = findViewById(R.id.selectedDetails);
        TextView selectedImage = findViewById(R.id.selectedImage);

        if(tab.equals("details")){
            selectedDetails.setVisibility(View.VISIBLE);
            selectedImage.setVisibility(View.INVISIBLE);

            layoutDetailsTab.setVisibility(View.VISIBLE);
            layoutImageTab.setVisibility(View.GONE);

            labelDetailsTab.setTypeface(Typeface.DEFAULT_BOLD);
            labelImageTab.setTypeface(Typeface.DEFAULT);
        }
        else if(tab.equals("image")){
            selectedImage.setVisibility(View.VISIBLE);
            selectedDetails.setVisibility(View.INVISIBLE);

            layoutImageTab.setVisibility(View.VISIBLE);
            layoutDetailsTab.setVisibility(View.GONE);

            labelImageTab.setTypeface(Typeface.DEFAULT_BOLD);
            labelDetailsTab.setTypeface(Typeface.DEFAULT);
        }
    }

    private void setupToolbar() {

        View toolBar = findViewById(R.id.toolbar);

        // The class to go back to comes from the caller; the back arrow resends this same intent,
        // so its extras, including "part", travel back too.
        Class returnClass = (Class)intent.getSerializableExtra("returnActivityPartDetails");

        // The title is looked up from Class.toString(), which has the form "class
        // com.elrimex.aeropedia.activities.PartDetailsActivity".
        setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, ToolbarUtils.getActivityTitleText(this.getClass().toString()), 20);

        ImageView buttonArrowBack = toolBar.findViewById(R.id.buttonArrowBack);
        buttonArrowBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                intent.setClass(getBaseContext(), returnClass);
                startActivity(intent);
            }
        });

        ImageView buttonHome = toolBar.findViewById(R.id.buttonHome);
        buttonHome.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Home uses a fresh intent, so none of the current extras go to TitleActivity.
                Intent intent = new Intent(getBaseContext(), TitleActivity.class);
                startActivity(intent);
            }
        });
    }
}
