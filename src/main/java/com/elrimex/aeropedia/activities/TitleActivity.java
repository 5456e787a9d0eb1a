/*
 * Runs the app's home screen: it shows the title buttons for aircraft, operators, engines and
 * parts, and decides where a launch goes next. When the stored version code differs from the one
 * built in here, it resets saved state and hands off to SplashActivity. After a valid token check
 * it shows one-time and pending messages, follows any incoming share link, may ask for a rating,
 * and sets the parts button from a cached flag or a billing query. Its methods share state through
 * SharedPreferences files: "messageOnStartup" passes a message from one instance to the next, and
 * "userInfo" holds hasPartsAccess, which the billing callbacks write and the startup and
 * share-link code read.
 */
package com.elrimex.aeropedia.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.Purchase;
import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.classes.OperatorImage;
import com.elrimex.aeropedia.fragments.AeropixModalFragment;
import com.elrimex.aeropedia.fragments.MessageFragment;
import com.elrimex.aeropedia.fragments.OperatorImageProfileFragment;
import com.elrimex.aeropedia.fragments.PurchaseFragment;
import com.elrimex.aeropedia.fragments.RequestRatingFragment;
import com.elrimex.aeropedia.interfaces.OnBillingConnectionListener;
import com.elrimex.aeropedia.interfaces.OnBillingPurchaseListener;
import com.elrimex.aeropedia.interfaces.OnDialogFragmentClosedListener;
import com.elrimex.aeropedia.interfaces.OnLLPAccessPurchaseButtonClickedListener;
import com.elrimex.aeropedia.interfaces.OnOperatorAircraftVariantsEngineTypesActivityIntentGottenListener;
import com.elrimex.aeropedia.interfaces.OnOperatorImageGottenListener;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.PurchasesManager;
import com.elrimex.aeropedia.utils.ShareUtils;
import com.elrimex.aeropedia.utils.SharedPreferencesUtils;
import com.elrimex.aeropedia.utils.ToolbarUtils;
import com.elrimex.aeropedia.utils.UserActivityLogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class TitleActivity extends MainActivity implements
        OnTokenRefreshResponseListener, OnLLPAccessPurchaseButtonClickedListener,
        OnBillingConnectionListener, OnBillingPurchaseListener,
        OnDialogFragmentClosedListener,
        OnOperatorAircraftVariantsEngineTypesActivityIntentGottenListener, OnOperatorImageGottenListener {
    /**
     * Assigned in onTokenChecked before any of the screen's listeners are wired up.
     */
    Activity activity;
    Intent intent;
    /**
     * Created only in onTokenChecked, and only when hasPartsAccess isn't already cached as true.
     * Otherwise it stays null, and the billing methods below depend on it.
     */
    PurchasesManager purchasesManager;
    /**
     * Read from a string resource in onTokenChecked. The billing callbacks compare purchases
     * against it, so they rely on that assignment having run first.
     */
    String llpsAccessProductId;

    /**
     * A version mismatch makes this launch end at SplashActivity without the token check. Only the
     * matching-version path goes on to checkForConnectionAndToken, whose result reaches
     * onTokenChecked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_title);

        ToolbarUtils.showElrimexLogoHeader(this);

        setupToolbar();

        //Check app usage
        getSharedPreferences("sessionInfo", MODE_PRIVATE);

        // Any stored versionCode other than 19 takes the reset branch, including the default 0
        // when the key has never been written.
        SharedPreferences version_prefs = getSharedPreferences("version", MODE_PRIVATE);
        SharedPreferences.Editor version_editor = version_prefs.edit();

        //Check if new version and if so...
        if (
                version_prefs.getInt("versionCode", 0) == 0
                        |   version_prefs.getInt("versionCode", 0) != 19
        ) {
            //update review info SharedPrefs
            SharedPreferences reviewSharedPrefs = getSharedPreferences("reviewRequestInfo", MODE_PRIVATE);
            // Zeroing the launch counter and clearing shownThisUpdate lets
            // showReviewRequestIfNeeded count five fresh launches and show the rating request once
            // more for the new version. The yearly count and reset date are kept.
            SharedPreferences.Editor reviewEditor = reviewSharedPrefs.edit();
            reviewEditor.putBoolean("shownThisUpdate", false);
            reviewEditor.putInt("timesLaunchedThisUpdate", 0);
            reviewEditor.commit();
            reviewEditor.apply();

            //Clear userInfo, sessionInfo, and restart SplashActivity
            SharedPreferencesUtils spu = new SharedPreferencesUtils(this);
            // Clearing userInfo also drops the cached hasPartsAccess flag, so the next valid
            // launch asks billing again.
            spu.clearPreferences("userInfo");
            spu.clearPreferences("sessionInfo");

            //Set version to current
            version_editor.putInt("versionCode",19);
            // This write stops the reset from repeating. The next onCreate sees 19 and takes the
            // normal path.
            version_editor.apply();
            version_editor.commit();

            // Returns right after starting the splash screen, so this instance never reaches the
            // token check or wires its buttons.
            Intent intent = new Intent(getBaseContext(), SplashActivity.class);
            startActivity(intent);
            return;
        }

        //Check connection and token
        checkForConnectionAndToken();
    }

    /**
     * Starts the operator list with 0 for both aircraft class and world region. Those values go to
     * IntentUtils and are also set again as extras on the returned intent. It runs only as the
     * callback of the one-time Aeropix modal.
     */
    private void openOperatorList(){

        Intent operatorListIntent = IntentUtils.createIntentForOperatorList(
                getBaseContext(),
                new Intent(),
                0, //aircraft class
                0  //region
        );
        operatorListIntent.putExtra("aircraftClassId", 0);
        operatorListIntent.putExtra("worldRegionId", 0);
        operatorListIntent.putExtra("returnActivityOperatorList",  TitleActivity.class);
        startActivity(operatorListIntent);
    }

    /**
     * The menu button toggles the left drawer: it closes the drawer when open and opens it
     * otherwise, so repeated taps alternate.
     */
    private void setupToolbar() {
        setupToolbarBase(
                View.VISIBLE,
                View.GONE,
                View.GONE,
                ToolbarUtils.getActivityTitleText(getClass().toString()),
                20
        );
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
    }

    /**
     * Does all of the screen's setup once the token result arrives. On a valid token it runs, in
     * order: the one-time modal, any saved startup message, share-link handling, the review
     * prompt, the parts-access check, and the button listeners. On an invalid token it only starts
     * SplashActivity, and no buttons are wired.
     */
    @Override
    public void onTokenChecked(boolean isValid) {
        activity=this;

        //Check if token is valid
        if (isValid) {
            // The flag is saved before the modal is added, so the modal appears at most once per
            // install even if it is never dismissed. Clearing prefs in onCreate doesn't touch this
            // file.
            SharedPreferences hasSeenAeropix = getSharedPreferences("aeropixModal", MODE_PRIVATE);

            if (!hasSeenAeropix.getBoolean("wasSeen", false)) {
                getSharedPreferences("aeropixModal", MODE_PRIVATE).edit().putBoolean("wasSeen", true).apply();
                // The callable is handed to the modal fragment. When invoked, it opens the
                // operator list with class 0 and region 0.
                AeropixModalFragment fragment = AeropixModalFragment.newInstance(new Callable<Void>() {
                    @Override
                    public Void call() {
                        openOperatorList();
                        return null;
                    }
                });
                getSupportFragmentManager().beginTransaction()
                        .add(fragment, "fragment_add_image_modal")
                        .commitNowAllowingStateLoss();
            }

            // Check if there are messages to show
            SharedPreferences messageOnStartup = getSharedPreferences("messageOnStartup", MODE_PRIVATE);
            SharedPreferences.Editor messageOnStartupEditor = messageOnStartup.edit();
            // Reads the message left by reloadTitleActivityWithMessage in an earlier instance. An
            // empty string, which is also the default when nothing is saved, means there is
            // nothing to show.
            String message = messageOnStartup.getString("message", "");
            if (!message.equals("")) {
                //Remove message so it does not reappear
                messageOnStartupEditor.remove("message");
                messageOnStartupEditor.apply();
                messageOnStartupEditor.commit();
                //Show the message dialogue
                showMessageDialogInMainThread(message);
            }

            //Check arriving intent for Share Link information
            Intent intent = getIntent();
            // Only launches that carry data in their intent go through the share-link dispatcher.
            // Most of its branches finish this activity and start another one.
            if(intent.getData() != null) {
                checkForShareLink(intent);
            }

            // Must be set before the billing connection starts below, because onBillingConnection
            // and onBillingPurchase compare against it.
            llpsAccessProductId = getResources().getString(R.string.LLPS_ACCESS_PRODUCT_ID);

            //Check if we are to display the review request modal
            showReviewRequestIfNeeded();

            //check for LLP access
            SharedPreferences user_prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
            // A cached true unlocks parts right away and skips billing. Any other state leaves the
            // button unconfigured until onBillingConnection calls setPartsLocked.
            if (user_prefs.getBoolean("hasPartsAccess", false)) {
                //Change icon for Parts access
                setPartsLocked(false);
            } else {
                //Connect to billing to determine whether they have access to LLPs
                purchasesManager = new PurchasesManager(this);
                purchasesManager.startConnection();
            }

            //Reset the error messages
            SharedPreferencesUtils spu = new SharedPreferencesUtils(getBaseContext());
            // Runs on every valid launch, so each visit to the title screen starts with no stored
            // error messages.
            spu.clearPreferences("errorMessageInfo");

            /**
             * Click Listeners
             */

            //Aircraft
            ImageView buttonAircraft = findViewById(R.id.buttonAircraft);
            // The aircraft, operator, engine and parts buttons each start their search screen and
            // pass TitleActivity.class under a screen-specific "returnActivity…" key, naming where
            // that screen returns to.
            buttonAircraft.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getBaseContext(), AircraftSearchActivity.class);
                    intent.putExtra("originalCategoryTitle", "Aircraft");
                    intent.putExtra("returnActivityAircraftSearch",  TitleActivity.class);
                    startActivity(intent);
                }
            });

            //Operators
            ImageView buttonOperators = findViewById(R.id.buttonOperators);
            buttonOperators.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getApplicationContext(), OperatorSearchActivity.class);
                    intent.putExtra("originalCategoryTitle", "Operators");
                    intent.putExtra("returnActivityOperatorSearch",  TitleActivity.class);
                    startActivity(intent);
                }
            });

            //Engines
            ImageView buttonEngines = findViewById(R.id.buttonEngines);
            buttonEngines.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getBaseContext(), EngineSearchActivity.class);
                    intent.putExtra("originalCategoryTitle", "Engines");
                    intent.putExtra("returnActivityEngineSearch",  TitleActivity.class);
                    startActivity(intent);
                }
            });

            //Share
            LinearLayout buttonShare = findViewById(R.id.footerShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.shareAeropedia(getBaseContext());
                }
            });

        } else {
            // On an invalid token the title buttons are left without listeners, and SplashActivity
            // is started.
            Intent intent = new Intent(getBaseContext(), SplashActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sets the parts button's icon and click action, replacing any earlier listener. When locked,
     * a tap adds PurchaseFragment. When unlocked, a tap opens PartSearchActivity with the usual
     * return-activity extra.
     */
    private void setPartsLocked(boolean locked) {
        ImageView buttonParts = findViewById(R.id.buttonParts);
        if (locked) {
            buttonParts.setImageDrawable(getResources().getDrawable(R.drawable.icon_locked));
            buttonParts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Display purchase fragment
                    PurchaseFragment fragment = PurchaseFragment.newInstance();
                    getSupportFragmentManager().beginTransaction()
                            .add(fragment, "fragment_purchase")
                            .commitNowAllowingStateLoss();
                }
            });
        } else {
            buttonParts.setImageDrawable(getResources().getDrawable(R.drawable.icon_title_parts));
            buttonParts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), PartSearchActivity.class);
                    intent.putExtra("originalCategoryTitle", "Parts");
                    intent.putExtra("returnActivityPartSearch", TitleActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Dereferences purchasesManager. This needs the billing branch of onTokenChecked to have
     * created it, which happens only when hasPartsAccess wasn't cached as true.
     */
    @Override
    public void onLLPAccessPurchaseButtonClicked() {
        purchasesManager.promptUserForPurchase(llpsAccessProductId);
    }

    /**
     * Turns the billing connection result into both the stored flag and the button state. Access
     * is granted only when the connection succeeded and a purchase exists for llpsAccessProductId.
     * A failed connection and no purchase both lock the button and store false.
     */
    @Override
    public void onBillingConnection(boolean success) {
        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();

        if (success) {
            // The product id lookup assumes onTokenChecked loaded llpsAccessProductId before
            // starting the connection.
            Purchase purchase = purchasesManager.getProductPurchase(llpsAccessProductId);
            if (purchase != null) {
                editor.putBoolean("hasPartsAccess", true);
                setPartsLocked(false);
            } else {
                editor.putBoolean("hasPartsAccess", false);
                setPartsLocked(true);
            }
        } else {
            editor.putBoolean("hasPartsAccess", false);
            setPartsLocked(true);
        }

        editor.apply();
        editor.commit();
    }

    /**
     * Handles a purchase attempt. 0 means success with a non-empty list, 1 means the user
     * cancelled, and anything else, including 0 with a null or empty list, shows an error dialog.
     * Every outcome stores hasPartsAccess through the same editor, and the closing apply writes
     * whatever was last staged.
     */
    @Override
    public void onBillingPurchase(int responseCode, List<Purchase> purchases) {
        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();

        //Check if successfully tried to purchase product (0 = OK)
        if (responseCode == 0 && purchases != null && purchases.size() != 0)  {
            //Log activity
            for (Purchase purchase : purchases) {
                // Only an entry for llpsAccessProductId logs the purchase, commits access at once
                // and shows the thank-you message. The parts button itself isn't switched here;
                // the stored flag takes effect when onTokenChecked next reads it.
                if (purchase.getSku().equals(llpsAccessProductId)) {
                    UserActivityLogUtils.logUserActivity(this, "PURCHASED_AEROPEDIA_LLP_BUTTON");

                    //Unlock parts
                    editor.putBoolean("hasPartsAccess", true);
                    editor.apply();
                    editor.commit();

                    MessageFragment messageFragment = MessageFragment.newInstance(
                            "Thank you for your purchase!  You can now access LLPs.",
                            0
                    );
                    getSupportFragmentManager().beginTransaction()
                            .add(messageFragment, "fragment_message")
                            .commitNowAllowingStateLoss();

                } else {
                    // A purchase for any other product only stages false in the editor, which the
                    // final apply after the loop writes.
                    editor.putBoolean("hasPartsAccess", false);
                }
            }
        } else if (responseCode == 1) {
            //User ended attempt to purchase
            editor.putBoolean("hasPartsAccess", false);
        } else {
            //Show error modal
            editor.putBoolean("hasPartsAccess", false);
            showMessageDialogInMainThread("There was an issue purchasing this product.  Please try again later.");
        }

        editor.apply();
        editor.commit();
    }

    /**
     * Restarts the screen with the same intent, so a fresh instance rebuilds the buttons from the
     * stored flags. If that intent carried share-link data, the new instance handles it again.
     */
    @Override
    public void onDialogFragmentClosed(int originatingScreenRequestCode) {
        finish();
        startActivity(getIntent());
    }

    //Checks arriving intent for a Share Link
    public void checkForShareLink (Intent intent) {
        // Dispatches a shared link to its screen. The URI is saved to "shareLinkIntent", read
        // back, parsed by ShareUtils into a parameter map, and the saved copy is cleared before
        // any branch runs. The "view" parameter picks the target, and absent numeric parameters
        // default to 0. A missing map, a missing view or an unknown view reloads this screen with
        // an error message.
        Uri intentUri = intent.getData();
        SharedPreferences.Editor editor;
        if (intentUri != null) {
            // The intent's URI is stored first, and the code below reads it back from the
            // preferences file rather than from the intent.
            editor = getSharedPreferences("shareLinkIntent", MODE_PRIVATE).edit();
            editor.putString("uri", intentUri.toString());
            editor.apply();
            editor.commit();
        }

        SharedPreferences shareLinkPrefs = getSharedPreferences("shareLinkIntent", MODE_PRIVATE);
        if ( shareLinkPrefs != null ) {

            String shareLink = shareLinkPrefs.getString("uri", null);

            if(shareLink != null) {
                // The map's contents depend only on what parseShareLinkParameters returns. Every
                // branch below goes through this map, never the raw string.
                HashMap<String, String> queryParameters = ShareUtils.parseShareLinkParameters(getBaseContext(), shareLink);

                //Clear the preferences
                SharedPreferencesUtils spu = new SharedPreferencesUtils(getBaseContext());
                // Cleared before dispatch, so a link that sends the user elsewhere or reloads this
                // screen isn't processed a second time from storage.
                spu.clearPreferences("shareLinkIntent");

                if (queryParameters != null) {

                    if (queryParameters.containsKey("view")) {

                        if (queryParameters.get("view").equals("aircraftSearchResults")) {

                            // Each of the four ids starts at 0 and is replaced only when its key
                            // is present. For example, a map with view=aircraftSearchResults and
                            // aircraftFamilyId=7 passes family 7 with class, variant and region
                            // all 0.
                            int aircraftFamilyId = 0;
                            int aircraftClassId = 0;
                            int aircraftVariantId = 0;
                            int worldRegionId = 0;
                            if (queryParameters.get("aircraftFamilyId") != null) {
                                aircraftFamilyId = Integer.parseInt(queryParameters.get("aircraftFamilyId"));
                            }
                            if (queryParameters.get("aircraftClassId") != null) {
                                aircraftClassId = Integer.parseInt(queryParameters.get("aircraftClassId"));
                            }
                            if (queryParameters.get("aircraftVariantId") != null) {
                                aircraftVariantId = Integer.parseInt(queryParameters.get("aircraftVariantId"));
                            }
                            if (queryParameters.get("worldRegionId") != null) {
                                worldRegionId = Integer.parseInt(queryParameters.get("worldRegionId"));
                            }

                            // A null result means the target couldn't be built, and this screen
                            // reloads with the shared-link error. Otherwise this activity finishes
                            // and the results screen starts. The same null check and
                            // finish-then-start pattern repeats in the branches below.
                            Intent aircraftSearchResultsIntent = IntentUtils.createIntentForOperatorQuantityList(
                                    getBaseContext(),
                                    new Intent(),
                                    aircraftFamilyId,
                                    aircraftClassId,
                                    aircraftVariantId,
                                    worldRegionId
                            );

                            if (aircraftSearchResultsIntent != null) {
                                aircraftSearchResultsIntent.putExtra("returnActivityOperatorQuantityList", TitleActivity.class);
                                finish();
                                startActivity(aircraftSearchResultsIntent);
                            } else {
                                reloadTitleActivityWithMessage(getResources().getString(R.string.ERROR_SHARED_LINK));
                            }
                        } else if (queryParameters.get("view").equals("operatorProfile")) {

                            // For example, operatorId=12 gives operatorID 12, and a missing key
                            // leaves 0. Both values go to IntentUtils unchanged.
                            int operatorID = 0;
                            if (queryParameters.get("operatorId") != null) {
                                operatorID = Integer.parseInt(queryParameters.get("operatorId"));
                            }

                            // Unlike the other branches, nothing is returned here. This activity
                            // is passed in and implements the listener whose
                            // onOperatorAircraftVariantEngineTypesActivityIntentGotten method
                            // finishes or reloads the screen.
                            IntentUtils.createIntentForOperatorAircraftVariantsEngineTypes(
                                    this, new Intent(), operatorID);

                        } else if (queryParameters.get("view").equals("aircraftVariantProfile")) {

                            int aircraftVariantID = 0;
                            if (queryParameters.get("aircraftVariantId") != null) {
                                aircraftVariantID = Integer.parseInt(queryParameters.get("aircraftVariantId"));
                            }

                            // For example, aircraftVariantId=42 builds the variant details intent
                            // for 42. A null intent reloads this screen with the shared-link error
                            // instead.
                            Intent aircraftDetailsIntent = IntentUtils.createIntentForAircraftVariantDetailsEngineTypes(
                                    getBaseContext(),
                                    new Intent(),
                                    aircraftVariantID
                            );

                            if (aircraftDetailsIntent != null) {
                                aircraftDetailsIntent.putExtra("returnActivityAircraftVariantDetailsEngineTypes", TitleActivity.class);
                                finish();
                                startActivity(aircraftDetailsIntent);
                            } else {
                                reloadTitleActivityWithMessage(getResources().getString(R.string.ERROR_SHARED_LINK));
                            }
                        } else if (queryParameters.get("view").equals("engineTypeProfile")) {

                            int engineTypeID = 0;
                            if (queryParameters.get("engineTypeId") != null) {
                                engineTypeID = Integer.parseInt(queryParameters.get("engineTypeId"));
                            }

                            Intent engineVariantsAircraftVariantsIntent = IntentUtils.createIntentForEngineTypeEngineVariantsAircraftVariants(
                                    getBaseContext(),
                                    new Intent(),
                                    engineTypeID
                            );

                            if (engineVariantsAircraftVariantsIntent != null) {
                                engineVariantsAircraftVariantsIntent.putExtra("returnActivityEngineTypeEngineVariantsAircraftVariants", TitleActivity.class);
                                finish();
                                startActivity(engineVariantsAircraftVariantsIntent);
                            } else {
                                reloadTitleActivityWithMessage(getResources().getString(R.string.ERROR_SHARED_LINK));
                            }
                        } else if (queryParameters.get("view").equals("engineVariantProfile")) {

                            int engineVariantID = 0;
                            if (queryParameters.get("engineVariantId") != null) {
                                engineVariantID = Integer.parseInt(queryParameters.get("engineVariantId"));
                            }

                            // includeAll is always false for links. The enginePartSearchResults
                            // branch builds the same intent the same way.
                            boolean includeAll = false;

                            Intent engineVariantPartsIntent = IntentUtils.createIntentForEngineVariantAircraftVariantsParts(
                                    getBaseContext(),
                                    new Intent(),
                                    engineVariantID,
                                    includeAll
                            );

                            if (engineVariantPartsIntent != null) {
                                engineVariantPartsIntent.putExtra("returnActivityEngineVariantParts", TitleActivity.class);
                                finish();
                                startActivity(engineVariantPartsIntent);
                            } else {
                                reloadTitleActivityWithMessage(getResources().getString(R.string.ERROR_SHARED_LINK));
                            }
                        } else if (queryParameters.get("view").equals("enginePartProfile")) {

                            // Parts links are gated on the cached hasPartsAccess flag, not on a
                            // billing query. A user without the flag gets a reload with
                            // instructions, and no intent is built.
                            SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
                            if (!userInfo.getBoolean("hasPartsAccess", false)) {
                                reloadTitleActivityWithMessage("You do not have access to LLPs.  Please click the locked LLPs icon to purchase.");
                            } else {

                                // Both the part id and its engine variant id are read. Either one
                                // that is absent is passed as 0.
                                int enginePartID = 0;
                                int engineVariantID = 0;
                                if (queryParameters.get("enginePartId") != null) {
                                    enginePartID = Integer.parseInt(queryParameters.get("enginePartId"));
                                }
                                if (queryParameters.get("engineVariantId") != null) {
                                    engineVariantID = Integer.parseInt(queryParameters.get("engineVariantId"));
                                }

                                Intent partDetailsIntent = IntentUtils.createIntentForPartDetails(
                                        getBaseContext(),
                                        new Intent(),
                                        enginePartID,
                                        engineVariantID
                                );

                                if (partDetailsIntent != null) {
                                    partDetailsIntent.putExtra("returnActivityPartDetails", TitleActivity.class);
                                    finish();
                                    startActivity(partDetailsIntent);
                                } else {
                                    reloadTitleActivityWithMessage(getResources().getString(R.string.ERROR_SHARED_LINK));
                                }
                            }
                        } else if (queryParameters.get("view").equals("enginePartSearchResults")) {
                            // Builds the same engine-variant parts intent as the
                            // engineVariantProfile branch, with includeAll false and the same
                            // return key.
                            int engineVariantID = 0;
                            if (queryParameters.get("engineVariantId") != null) {
                                engineVariantID = Integer.parseInt(queryParameters.get("engineVariantId"));
                            }

                            boolean includeAll = false;

                            Intent engineVariantPartsIntent = IntentUtils.createIntentForEngineVariantAircraftVariantsParts(
                                    getBaseContext(),
                                    new Intent(),
                                    engineVariantID,
                                    includeAll
                            );

                            if (engineVariantPartsIntent != null) {
                                engineVariantPartsIntent.putExtra("returnActivityEngineVariantParts", TitleActivity.class);
                                finish();
                                startActivity(engineVariantPartsIntent);
                            } else {
                                reloadTitleActivityWithMessage(getResources().getString(R.string.ERROR_SHARED_LINK));
                            }
                        } else if (queryParameters.get("view").equals("operatorSearchResults")) {

                            int aircraftClassId = 0;
                            int worldRegionId = 0;
                            if (queryParameters.get("aircraftClassId") != null) {
                                aircraftClassId = Integer.parseInt(queryParameters.get("aircraftClassId"));
                            }
                            if (queryParameters.get("worldRegionId") != null) {
                                worldRegionId = Integer.parseInt(queryParameters.get("worldRegionId"));
                            }

                            // A null intent here reloads with "No results." instead of the
                            // shared-link error used elsewhere.
                            Intent operatorSearchResultsIntent = IntentUtils.createIntentForOperatorList(
                                    getBaseContext(),
                                    new Intent(),
                                    aircraftClassId,
                                    worldRegionId
                            );

                            if (operatorSearchResultsIntent != null) {
                                operatorSearchResultsIntent.putExtra("returnActivityOperatorList", TitleActivity.class);
                                finish();
                                startActivity(operatorSearchResultsIntent);
                            } else {
                                reloadTitleActivityWithMessage("No results.");
                            }
                        } else if (queryParameters.get("view").equals("userImageProfile")){
                            // A userId of 0, whether missing or explicit, counts as no user and
                            // reloads with "No results." before any intent is built.
                            int userId = 0;
                            if (queryParameters.get("userId") != null) {
                                userId = Integer.parseInt(queryParameters.get("userId"));
                            }
                            if (userId != 0) {
                                Intent userUploadsIntent = IntentUtils.createIntentForUserOperatorImageUploads(
                                        getBaseContext(),
                                        new Intent(),
                                        userId
                                );

                                if (userUploadsIntent != null) {
                                    userUploadsIntent.putExtra("returnUserOperatorImageUploads", TitleActivity.class);
                                    finish();
                                    startActivity(userUploadsIntent);
                                } else {
                                    reloadTitleActivityWithMessage("User profile page not found.");
                                }
                            } else {
                                reloadTitleActivityWithMessage("No results.");
                            }
                        } else if (queryParameters.get("view").equals("companyImageModal")){
                            // As with users, an image id of 0 skips the lookup and reloads with
                            // "No results."
                            int companyImageId = 0;
                            if (queryParameters.get("companyImageId") != null) {
                                companyImageId = Integer.parseInt(queryParameters.get("companyImageId"));
                            }
                            if (companyImageId != 0) {

                                // This passes this activity, which implements
                                // OnOperatorImageGottenListener; onOperatorImageGotten shows the
                                // image fragment or reloads with "Image not found."
                                IntentUtils.getOperatorImage(this, companyImageId);

                            } else {
                                reloadTitleActivityWithMessage("No results.");
                            }
                        } else {
                            // The view value matched none of the known names.
                            reloadTitleActivityWithMessage(getResources().getString(R.string.ERROR_SHARED_LINK));
                        }
                    } else {
                        // The map exists but has no "view" key.
                        reloadTitleActivityWithMessage(getResources().getString(R.string.ERROR_SHARED_LINK));
                    }
                } else {
                    // The parser returned null for the saved link.
                    reloadTitleActivityWithMessage(getResources().getString(R.string.ERROR_SHARED_LINK));
                }
            }
        }

        //Clear the preferences
        SharedPreferencesUtils spu = new SharedPreferencesUtils(getBaseContext());
        // Cleared again here, which also covers the path where no URI was saved and none of the
        // branches above ran.
        spu.clearPreferences("shareLinkIntent");
    }

    /**
     * Finishes this activity and reloads the title activity.  Then displays the given message to the
     * user in a dialog modal
     *
     * @param  message The message to be displayed
     */
    @Override
    public void reloadTitleActivityWithMessage(String message) {

        //Save the message to be displayed
        SharedPreferences messageOnStartupSP = getSharedPreferences("messageOnStartup", MODE_PRIVATE);
        // The message survives this instance in "messageOnStartup". The new TitleActivity's
        // onTokenChecked reads it, removes it, then shows it, so it appears once.
        SharedPreferences.Editor messageOnStartupSPEditor = messageOnStartupSP.edit();
        messageOnStartupSPEditor.putString("message", message);
        messageOnStartupSPEditor.commit();
        messageOnStartupSPEditor.apply();

        //Finish and return to TitleActivity
        finish();
        // A fresh intent is used rather than getIntent(), so the reloaded screen carries no
        // share-link data and won't dispatch the same link again.
        Intent intent = new Intent(getBaseContext(), TitleActivity.class);
        startActivity(intent);
        finish();
    }

    //Show a modal requesting the user review the app if they are eligible
    public void showReviewRequestIfNeeded() {
        // Each call counts as one launch. The launch counter climbs by one per call until it
        // reaches 5. At 5, with no request shown this update, an expired resetDate resets the
        // yearly window and counters without showing anything. Otherwise the request is shown if
        // fewer than three were shown this year.
        SharedPreferences reviewSharedPrefs = getSharedPreferences("reviewRequestInfo", MODE_PRIVATE);
        SharedPreferences.Editor reviewEditor = reviewSharedPrefs.edit();

        // resetDate defaults to 0, so the first time the counter reaches 5 always opens a new
        // yearly window instead of showing. After a version reset, calls 1–5 count to 5, call 6
        // sets the window and zeroes the counter, calls 7–11 count again, and call 12 shows the
        // request.
        Long resetDate = reviewSharedPrefs.getLong("resetDate", 0);
        int timesShownThisYear = reviewSharedPrefs.getInt("timesShownThisYear", 0);
        int timesLaunchedThisUpdate = reviewSharedPrefs.getInt("timesLaunchedThisUpdate", 0);
        boolean shownThisUpdate = reviewSharedPrefs.getBoolean("shownThisUpdate", false);

        //If TitleActivity loaded at least five times this update (else add counter +1)
        if (!shownThisUpdate && timesLaunchedThisUpdate >= 5) {
            //Check if the reset date has passed (resetDate < now)
            Date now = new Date();

            // The reset date is set 31557600000 ms ahead, which is 365.25 days, matching the
            // one-year comment.
            if (now.getTime() > resetDate) {
                //Set reset date to one year from now
                resetDate = now.getTime() + 31557600000L;
                //Set timesShownThisYear to 0
                timesShownThisYear = 0;
                //Set launches this update to 0
                timesLaunchedThisUpdate = 0;
                //Set shown on this update to false
                shownThisUpdate = false;
            } else if (timesShownThisYear < 3) {
                // Once shownThisUpdate is true and the counter sits at 5, neither branch runs on
                // later calls. Only the version reset in onCreate clears both and allows another
                // request.
                timesShownThisYear += 1;
                //Show Request Rating fragment
                shownThisUpdate = true;
                RequestRatingFragment requestRatingFragment = new RequestRatingFragment();
                this.getSupportFragmentManager().beginTransaction()
                        .add(requestRatingFragment, "fragment_request_rating")
                        .commitNowAllowingStateLoss();
            }
        } else if (timesLaunchedThisUpdate < 5) {
            // Capped at 5. After three requests in a year, calls with the counter at 5 change
            // nothing until resetDate passes.
            timesLaunchedThisUpdate += 1;
        }

        //Save resetDate, timesShownThisYear, timesLaunchedThisUpdate, and shownThisUpdate to memory
        reviewEditor.putLong("resetDate", resetDate);
        // All four values are written on every call, even when none changed.
        reviewEditor.putInt("timesShownThisYear", timesShownThisYear);
        reviewEditor.putInt("timesLaunchedThisUpdate", timesLaunchedThisUpdate);
        reviewEditor.putBoolean("shownThisUpdate", shownThisUpdate);
        reviewEditor.commit();
        reviewEditor.apply();
    }

    /**
     * Receives the operator profile intent started from checkForShareLink. A null intent reloads
     * this screen with "Operator not found."
     */
    @Override
    public void onOperatorAircraftVariantEngineTypesActivityIntentGotten(Intent intent) {
        // A non-null intent gets the return-activity extra, then this activity finishes before the
        // operator screen starts, the same as the share-link branches.
        if (intent != null) {
            intent.putExtra("returnActivityOperatorAircraftVariantsEngineTypes", TitleActivity.class);
            finish();
            startActivity(intent);
        } else {
            reloadTitleActivityWithMessage("Operator not found.");
        }
    }

    /**
     * Receives the image looked up for a companyImageModal link. Unlike the other share targets, a
     * found image is shown as a fragment over this screen, so the activity isn't finished.
     */
    @Override
    public void onOperatorImageGotten(OperatorImage image) {

        if (image != null) {
            // The fragment gets a blank Intent rather than one of this activity's intents.
            OperatorImageProfileFragment fragment = OperatorImageProfileFragment.newInstance(image, new Intent());
            getSupportFragmentManager().beginTransaction()
                    .add(fragment, "fragment_operator_image_profile")
                    .commitNowAllowingStateLoss();

        } else {
            reloadTitleActivityWithMessage("Image not found.");
        }
    }

}
