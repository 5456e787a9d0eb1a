/*
 * Lets the user build an aircraft operator search from four pickers: aircraft family, class,
 * variant and world region. Each choice is read back from this activity's own intent extras, and
 * that intent is forwarded to every list screen, so the extras carry the whole form state.
 * Choosing a family clears class and variant. Choosing a class clears the variant. The class box
 * is disabled for families without classes. The search button is enabled once a family is set,
 * passes all ids to IntentUtils, and shows a not-found label when no intent comes back.
 */
package com.elrimex.aeropedia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.classes.AircraftClass;
import com.elrimex.aeropedia.classes.AircraftVariant;
import com.elrimex.aeropedia.dao.AeropediaDAO;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.ShareUtils;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;

/**
 * Setup is split in two: onCreate only lays out the screen, and onTokenChecked, from the token
 * listener interface, restores the form and attaches every listener.
 */
public class AircraftSearchActivity extends MainActivity implements OnTokenRefreshResponseListener {

    /**
     * Assigned only in onTokenChecked. The anonymous listeners use context to build new DAOs, and
     * the reset methods and setupToolbar dereference intent, so both must be set before those run.
     */
    Context context;
    Intent intent;
    String aircraftFamilyName, aircraftClassName, aircraftVariantName;
    /**
     * Throughout this class an id of 0 means nothing chosen, matching the 0 default passed to
     * getIntExtra.
     */
    private int aircraftFamilyId, aircraftClassId, worldRegionId, aircraftVariantId;

    /**
     * Only sets the layout and header here. The form stays unwired until onTokenChecked runs with
     * a valid token.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircraft_search);

        ToolbarUtils.showElrimexLogoHeader(this);
        checkForConnectionAndToken();
    }

    /**
     * Restores the form from intent extras and attaches listeners when the token is valid;
     * otherwise it opens SplashActivity. Box states are written several times along the branches
     * below, and the last call for each box is what the user sees, so changing the order changes
     * the result.
     */
    @Override
    public void onTokenChecked(boolean tokenValid) {

        if (tokenValid) {

            // Used for the class lookups below; the click listeners build their own DAO from
            // context instead.
            AeropediaDAO mDAO = new AeropediaDAO(this);
            context = this;
            this.intent = getIntent();
            setupToolbar();

            TextView textAircraftFamily = findViewById(R.id.textAircraftFamily);
            TextView textAircraftClass = findViewById(R.id.textAircraftClass);
            TextView textAircraftVariant = findViewById(R.id.textAircraftVariant);
            TextView textWorldRegion = findViewById(R.id.textWorldRegion);
            ImageView buttonSearch = findViewById(R.id.buttonSearch);
            ImageView buttonClearAircraftFamily = findViewById(R.id.buttonClearAircraftFamily);
            ImageView buttonClearAircraftClass = findViewById(R.id.buttonClearAircraftClass);
            ImageView buttonClearAircraftVariant = findViewById(R.id.buttonClearAircraftVariant);
            ImageView buttonClearWorldRegion = findViewById(R.id.buttonClearWorldRegion);

            final String sentFromList = this.intent.getStringExtra("sentFromList");  // names the list activity the user came back from

            // getIntExtra returns 0 when the extra is absent, so this branch runs only when a
            // family id is stored in the intent.
            if (this.intent.getIntExtra("aircraftFamilyId", 0) != 0) {

                this.aircraftFamilyId = this.intent.getIntExtra("aircraftFamilyId", 0);
                this.aircraftFamilyName = this.intent.getStringExtra("aircraftFamilyName");

                // Only a fresh family pick clears class and variant. Returning from other lists
                // keeps the stored class and variant extras.
                if (sentFromList != null && sentFromList.equals("aircraft family list")) {

                    // whenever a new aircraft family is chosen, aircraft class and variant must be reset
                    resetAircraftClass();
                    resetAircraftVariant();

                    ArrayList<AircraftClass> aircraftFamilyAircraftClassArray = mDAO.getAircraftFamilyAircraftClasses(this.aircraftFamilyId);

                    // if new aircraft family has at least one aircraft class, make aircraft variant inactive and aircraft class active; otherwise, make aircraft class inactive and variant active
                    if (aircraftFamilyAircraftClassArray.size() != 0) {  // if the selected aircraft family has at least one aircraft class
                        setTextboxStateAircraftVariant(2, "");
                        setTextboxStateAircraftClass(1, "");
                    } else {
                        setTextboxStateAircraftVariant(1, "");
                        setTextboxStateAircraftClass(2, "");
                    }

                    this.intent.removeExtra("sentFromList");  // removed from intent in case user navigates back to this activity
                }

                // Looked up again on every pass, whatever sentFromList held, to decide whether the
                // class box applies to this family at all.
                ArrayList<AircraftClass> aircraftClassArray = mDAO.getAircraftFamilyAircraftClasses(this.aircraftFamilyId);

                if (aircraftClassArray.size() != 0) {  // if this aircraft family contains aircraft classes

                    // Example: coming back from the class list with aircraftClassId 5 shows the
                    // class name, clears the variant, and later the variant branch sees classId 5
                    // and leaves the variant box active.
                    if (this.intent.getIntExtra("aircraftClassId", 0) != 0) {  // if an aircraft class has been selected

                        this.aircraftClassId = this.intent.getIntExtra("aircraftClassId", 0);
                        this.aircraftClassName = this.intent.getStringExtra("aircraftClassName");
                        setTextboxStateAircraftClass(2, this.aircraftClassName);

                        if (sentFromList != null && sentFromList.equals("aircraft class list")) {

                            // whenever a new aircraft class is chosen, aircraft variant must be reset
                            resetAircraftVariant();
                            setTextboxStateAircraftVariant(1, "");
                            this.intent.removeExtra("sentFromList");  // removed from intent in case user navigates back to this activity
                        }
                    } else {

                        // whenever a new aircraft family is chosen with no selected aircraft class, aircraft class and variant must be reset
                        resetAircraftClass();
                        resetAircraftVariant();
                        setTextboxStateAircraftClass(1, "");
                        setTextboxStateAircraftVariant(0, "");
                    }

                } else {  // this aircraft family has no aircraft classes; clear aircraft class

                    // With no classes, classId stays 0, so the variant picker falls back to
                    // listing variants by family.
                    resetAircraftClass();
                    setTextboxStateAircraftClass(0, "");

                }

                // Whatever branch ran above, a chosen family ends with its box showing the name
                // and search enabled.
                setTextboxStateAircraftFamily(2, this.aircraftFamilyName);
                setTextboxStateAircraftVariant(1, "");
                setButtonStateSearch(1);

                if (this.intent.getIntExtra("aircraftVariantId", 0) != 0) {  // if an aircraft variant has been selected

                    this.aircraftVariantId = this.intent.getIntExtra("aircraftVariantId", 0);
                    this.aircraftVariantName = this.intent.getStringExtra("aircraftVariantName");
                    setTextboxStateAircraftVariant(2, this.aircraftVariantName);

                } else {  // if not, set aircraftVariantId to zero and clear aircraft variant textView

                    // Set explicitly so the search button sends 0 rather than whatever the field
                    // held before.
                    this.aircraftVariantId = 0;

                    ArrayList<AircraftClass> aircraftFamilyAircraftClassArray = mDAO.getAircraftFamilyAircraftClasses(this.aircraftFamilyId);

                    // activate aircraft variant textbox if 1) the new aircraft family has no aircraft classes or 2) an aircraft class has been selected
                    if (aircraftFamilyAircraftClassArray.size() != 0) {  // if the selected aircraft family has at least one aircraft class

                        // Example: a family with classes but none picked leaves the variant box
                        // disabled, so a variant can only be picked after a class.
                        if (this.aircraftClassId != 0) {  // if aircraft classes exist and a class has been selected

                            setTextboxStateAircraftVariant(1, "");

                        } else {  // if aircraft classes exist but no class has been selected

                            setTextboxStateAircraftVariant(0, "");

                        }

                    } else {  // if no aircraft classes exist

                        setTextboxStateAircraftVariant(1, "");
                    }
                }

            } else {  // clear all data and disable search field if no aircraft family has been chosen

                resetAircraftFamily();
                resetAircraftClass();
                resetAircraftVariant();
                setTextboxStateAircraftFamily(1, "");
                setTextboxStateAircraftVariant(0, "");
                setTextboxStateAircraftClass(0, "");
                setButtonStateSearch(0);
            }

            // The region is independent of the aircraft choices. None of the family, class or
            // variant resets touch it, and without an id the box shows "All".
            if (this.intent.getIntExtra("worldRegionId", 0) != 0) {  // if a world region has been selected

                this.worldRegionId = this.intent.getIntExtra("worldRegionId", 0);
                String worldRegionName = this.intent.getStringExtra("worldRegionName");

                textWorldRegion.setEnabled(false);  // disable if intent has a worldRegionId
                textWorldRegion.setText(worldRegionName);
                // Once a region is shown, its box stays disabled until the clear button below
                // re-enables it.
                buttonClearWorldRegion.setVisibility(View.VISIBLE);
            } else {

                this.worldRegionId = 0;

                textWorldRegion.setEnabled(true);
                textWorldRegion.setText("All");
                buttonClearWorldRegion.setVisibility(View.INVISIBLE);
            }

            // listeners

            textAircraftFamily.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each picker reuses the activity's intent, so all current selections go to
                    // the list screen as extras. This class is stored under the picker's own
                    // return-activity key.
                    intent.setClass(getBaseContext(), AircraftFamilyListActivity.class);
                    intent.putExtra("returnActivityAircraftFamilyList", AircraftSearchActivity.class);
                    startActivity(intent);
                }
            });

            textWorldRegion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(getBaseContext(), WorldRegionListActivity.class);
                    intent.putExtra("returnActivityWorldRegionList", AircraftSearchActivity.class);
                    startActivity(intent);
                }
            });

            textAircraftClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // put the aircraft classes of the selected aircraft family into the intent
                    ArrayList<AircraftClass> aircraftFamilyAircraftClasses = new AeropediaDAO(context).getAircraftFamilyAircraftClasses(aircraftFamilyId);
                    intent.setClass(getBaseContext(), AircraftClassListActivity.class);
                    intent.putExtra("aircraftClassArray", aircraftFamilyAircraftClasses);
                    intent.putExtra("returnActivityAircraftClassList", AircraftSearchActivity.class);
                    startActivity(intent);
                }
            });

            textAircraftVariant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AeropediaDAO mDAO = new AeropediaDAO(context);
                    // get the variants of the selected aircraft class, or of the aircraft family if no class is selected
                    ArrayList<AircraftVariant> aircraftVariants;
                    // A chosen class narrows the list to its variants; with classId 0 all variants
                    // of the family are offered.
                    if (aircraftClassId != 0)
                        aircraftVariants = mDAO.getAircraftVariantsByAircraftClass(aircraftClassId);
                    else
                        aircraftVariants = mDAO.getAircraftVariantsByAircraftFamily(aircraftFamilyId);

                    intent.setClass(getBaseContext(), AircraftVariantListActivity.class);
                    intent.putExtra("aircraftVariantArray", aircraftVariants);
                    intent.putExtra("returnActivityAircraftVariantList", AircraftSearchActivity.class);
                    startActivity(intent);
                }
            });

            buttonSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hidden first so a not-found label from an earlier attempt does not stay on
                    // screen during a new search.
                    findViewById(R.id.labelNotFound).setVisibility(View.INVISIBLE);

                    // All four ids are passed, with 0 for any field not chosen. A null result
                    // shows the not-found label instead of navigating.
                    Intent searchIntent = IntentUtils.createIntentForOperatorQuantityList(context, intent, aircraftFamilyId, aircraftClassId, aircraftVariantId, worldRegionId);
                    if (searchIntent != null) {
                        searchIntent.putExtra("returnActivityOperatorQuantityList", AircraftSearchActivity.class);
                        startActivity(searchIntent);
                    } else {
                        // show the 'not found' label
                        findViewById(R.id.labelNotFound).setVisibility(View.VISIBLE);
                    }
                }
            });
            // Clears family, class and variant and disables search, mirroring the no-family branch
            // in onTokenChecked. The world region is left as it is.
            buttonClearAircraftFamily.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetAircraftFamily();
                    resetAircraftClass();
                    resetAircraftVariant();
                    setTextboxStateAircraftFamily(1, "");
                    setTextboxStateAircraftClass(0, "");
                    setTextboxStateAircraftVariant(0, "");
                    setButtonStateSearch(0);
                }
            });

            buttonClearAircraftClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the class also clears the variant, since the variant list depends
                    // on the class. The variant box goes inactive until a new class is picked.
                    resetAircraftClass();
                    resetAircraftVariant();
                    setTextboxStateAircraftClass(1, "");
                    setTextboxStateAircraftVariant(0, "");
                    // A family is still chosen, and a family alone is enough for a search.
                    setButtonStateSearch(1);
                }
            });

            buttonClearWorldRegion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Zeroing the field changes the next search; removing the extra keeps the
                    // region from being restored when this intent is reused.
                    worldRegionId = 0;
                    intent.removeExtra("worldRegionId");  // remove so if the user navigates "back" to this page via the back arrow, no world region will be specified

                    // Re-enables the box that was disabled while a region was shown.
                    textWorldRegion.setEnabled(true);
                    textWorldRegion.setText("All");
                    buttonClearWorldRegion.setVisibility(View.INVISIBLE);
                }
            });

            buttonClearAircraftVariant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clear button is visible only in the has-data state, so a family is
                    // already chosen and the box returns to active rather than disabled.
                    resetAircraftVariant();
                    setTextboxStateAircraftVariant(1, "");
                }
            });

            // The footer is a share link, separate from the search form and its state.
            LinearLayout footerLayout = findViewById(R.id.footerShare);
            footerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.shareAeropedia(getBaseContext());
                }
            });

        } else {
            // Without a valid token no listeners are attached and the user is sent to
            // SplashActivity.
            startActivity(new Intent(getBaseContext(), SplashActivity.class));
        } // end if (tokenValid)

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    // resets the aircraft class id and removes it from the intent
    public void resetAircraftClass() {
        aircraftClassId = 0;
        // Removing the extras matters as much as zeroing the id. The intent is forwarded to every
        // list and back screen, and a left-over id would be read as a selection the next time
        // onTokenChecked runs.
        intent.removeExtra("aircraftClassId");
        intent.removeExtra("aircraftClassName");
    }

    // resets the aircraft variant id and removes it from the intent
    public void resetAircraftVariant() {
        aircraftVariantId = 0;
        // Same reason as the class reset. The variant name is dropped too, so a stale label cannot
        // be shown.
        this.intent.removeExtra("aircraftVariantId");
        this.intent.removeExtra("aircraftVariantName");
    }

    /**
     * Only zeroes the id and drops its extras. Callers also reset class and variant and set the
     * box states themselves.
     */
    public void resetAircraftFamily() {
        aircraftFamilyId = 0;
        this.intent.removeExtra("aircraftFamilyId");
        this.intent.removeExtra("aircraftFamilyName");
    }

    // textboxState: 1 = active, 2 = has data
    private void setTextboxStateAircraftFamily(int textboxState, String textToDisplay) {
        // Only states 1 and 2 change anything; the family box has no inactive state, and other
        // values leave its views as they are.
        TextView tv = findViewById(R.id.textAircraftFamily);
        ImageView image = findViewById(R.id.buttonClearAircraftFamily);
        LinearLayout outerBox = findViewById(R.id.outerBoxAircraftFamily);
        if (textboxState == 1) {
            outerBox.setBackgroundResource(R.drawable.textbox_rounded_bordered_blue_medium);
            tv.setTextColor(getResources().getColor(R.color.gray_medium_dark));
            tv.setText("Select");
            image.setVisibility(View.INVISIBLE);
        } else if (textboxState == 2) {
            outerBox.setBackgroundResource(R.drawable.textbox_rounded_bordered_gray_dark);
            tv.setTextColor(getResources().getColor(R.color.gray_dark));
            tv.setText(textToDisplay);
            image.setVisibility(View.VISIBLE);
        }
    }


    // textboxState: 0 = inactive, 1 = active, 2 = has data
    private void setTextboxStateAircraftClass(int textboxState, String textToDisplay) {
        // Each state sets background, text colour, text, enabled flag and clear-button visibility
        // together. State 0 disables clicks, so the class list cannot open while the box is
        // inactive.
        TextView tv = findViewById(R.id.textAircraftClass);
        ImageView image = findViewById(R.id.buttonClearAircraftClass);
        LinearLayout outerBox = findViewById(R.id.outerBoxAircraftClass);
        if (textboxState == 0) {
            outerBox.setBackground(getResources().getDrawable(R.drawable.textbox_rounded_bordered_disabled));
            tv.setTextColor(getResources().getColor(R.color.gray_medium_dark));
            tv.setText("Select");
            tv.setEnabled(false);
            image.setVisibility(View.INVISIBLE);
        } else if (textboxState == 1) {
            outerBox.setBackground(getResources().getDrawable(R.drawable.textbox_rounded_bordered_blue_medium));
            tv.setTextColor(getResources().getColor(R.color.gray_medium_dark));
            tv.setText("Select");
            tv.setEnabled(true);
            image.setVisibility(View.INVISIBLE);
        } else if (textboxState == 2) {
            outerBox.setBackground(getResources().getDrawable(R.drawable.textbox_rounded_bordered_gray_dark));
            tv.setTextColor(getResources().getColor(R.color.gray_dark));
            tv.setText(textToDisplay);
            tv.setEnabled(true);
            image.setVisibility(View.VISIBLE);
        }
    }

    // textboxState: 0 = inactive, 1 = active, 2 = has data
    private void setTextboxStateAircraftVariant(int textboxState, String textToDisplay) {
        // Same three states as the class box. Only state 2 shows the clear button, so clearing a
        // variant is possible only while one is displayed.
        TextView tv = findViewById(R.id.textAircraftVariant);
        ImageView image = findViewById(R.id.buttonClearAircraftVariant);
        LinearLayout outerBox = findViewById(R.id.outerBoxAircraftVariant);
        if (textboxState == 0) {
            outerBox.setBackground(getResources().getDrawable(R.drawable.textbox_rounded_bordered_disabled));
            tv.setTextColor(getResources().getColor(R.color.gray_medium_dark));
            tv.setText("Select");
            tv.setEnabled(false);
            image.setVisibility(View.INVISIBLE);
        } else if (textboxState == 1) {
            outerBox.setBackground(getResources().getDrawable(R.drawable.textbox_rounded_bordered_blue_medium));
            tv.setTextColor(getResources().getColor(R.color.gray_medium_dark));
            tv.setText("Select");
            tv.setEnabled(true);
            image.setVisibility(View.INVISIBLE);
        } else if (textboxState == 2) {
            outerBox.setBackground(getResources().getDrawable(R.drawable.textbox_rounded_bordered_gray_dark));
            tv.setTextColor(getResources().getColor(R.color.gray_dark));
            tv.setText(textToDisplay);
            tv.setEnabled(true);
            image.setVisibility(View.VISIBLE);
        }

    }

    // buttonState: 0 = inactive, 1 = active
    private void setButtonStateSearch(int buttonState) {
        // Enabled flag and background change together so the button's look matches whether it
        // responds. Values other than 0 and 1 leave it unchanged.
        ImageView button = findViewById(R.id.buttonSearch);
        if (buttonState == 0) {
            button.setEnabled(false);
            button.setBackground(getResources().getDrawable(R.drawable.button_search_disabled));
        } else if (buttonState == 1) {
            button.setEnabled(true);
            button.setBackground(getResources().getDrawable(R.drawable.button_search));
        }
    }

    private void setupToolbar() {
        // The screen to go back to is read from the intent under "returnActivityAircraftSearch".
        Class returnClass = (Class) this.intent.getSerializableExtra("returnActivityAircraftSearch");
        String activityTitle = ToolbarUtils.getActivityTitleText(this.getClass().toString());
        setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, activityTitle, 20);
        ImageView arrowBack = findViewById(R.id.buttonArrowBack);
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reuses the shared intent, so the current selections travel with it. This is
                // why the clear handlers remove extras rather than only zeroing fields.
                intent.setClass(getBaseContext(), returnClass);
                startActivity(intent);
            }
        });
        // set home button launch settings
        ImageView homeButton = findViewById(R.id.buttonHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home uses a new intent, so none of the selections are carried to the title
                // screen.
                Intent intent = new Intent(getBaseContext(), TitleActivity.class);
                startActivity(intent);
            }
        });
    }

}
