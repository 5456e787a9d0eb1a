/*
 * Runs an engine search form with two pickers: an engine type and an optional engine variant of
 * that type. The chosen ids are kept in fields and mirrored as extras on the launch Intent. Each
 * picker retargets that same Intent to a list activity, and that activity sends it back, so
 * onTokenChecked rebuilds the whole form from the extras on every visit. The engine-type and
 * engine-variant boxes use state codes (0 disabled, 1 empty, 2 selected), and the search button
 * uses 0 disabled and 1 enabled. Search opens the variant's parts screen when a variant is set,
 * and otherwise the engine type's screen.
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
import com.elrimex.aeropedia.classes.EngineType;
import com.elrimex.aeropedia.classes.EngineVariant;
import com.elrimex.aeropedia.dao.AeropediaDAO;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.ShareUtils;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

public class EngineSearchActivity extends MainActivity implements OnTokenRefreshResponseListener {

    private Intent intent;
    /**
     * Stored so anonymous listeners can pass the activity as a Context.
     */
    private Context context;
    /**
     * Zero means no engine type is selected; the same convention holds for engineVariantId, so
     * real ids must be non-zero.
     */
    private int engineTypeId;
    private int engineVariantId;
    private String engineVariantName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engine_search);

        // The logo header is shown before the token check, so it appears even if the user is then
        // sent to SplashActivity.
        ToolbarUtils.showElrimexLogoHeader(this);

        checkForConnectionAndToken();
    }

    @Override
    public void onTokenChecked(boolean isTokenValid) {

        if (isTokenValid) {

            context = this;
            intent = getIntent();
            setupToolbar();

            TextView engineTypeText = findViewById(R.id.textEngineType);
            TextView engineVariantText = findViewById(R.id.textEngineVariant);
            TextView notFoundLabel = findViewById(R.id.labelNotFound);
            ImageView buttonClearEngineType = findViewById(R.id.buttonClearEngineType);
            ImageView buttonClearEngineVariant = findViewById(R.id.buttonClearEngineVariant);
            ImageView buttonSearch = findViewById(R.id.buttonSearch);
            // Set by a list activity to say which picker the user is returning from.
            String sentFromList = intent.getStringExtra("sentFromList");

            // getIntExtra falls back to 0, so a missing extra and an id of 0 both mean no engine
            // type is selected.
            if (intent.getIntExtra("engineTypeId", 0) != 0) {

                engineTypeId = intent.getIntExtra("engineTypeId", 0);

                setTextboxStateEngineType(2, intent.getStringExtra("engineTypeName"));
                setButtonStateSearch(1);

                // Returning from the engine-type list means a new type was picked, so any earlier
                // variant belongs to the old type and is cleared. For example, with type 5 newly
                // chosen and old variant 12 still in the extras, both variant extras are removed,
                // the check below finds no variant, and the box ends in state 1 or 0. The marker
                // is removed so a later rebuild does not clear a variant chosen afterwards.
                if (sentFromList != null) {
                    if (sentFromList.equals("engine type list")) {
                        resetEngineVariant();
                        // This state is always replaced below, by state 1 or 2 if the type has
                        // variants and by state 0 otherwise.
                        setTextboxStateEngineVariant(0, "");
                        intent.removeExtra("sentFromList");
                    }
                }

                AeropediaDAO dao = new AeropediaDAO(context);

                // Queried on every rebuild; a type with no variants disables the variant box and
                // the search button even though a type is shown.
                if (dao.engineTypeHasEngineVariants(engineTypeId)) {

                    notFoundLabel.setVisibility(INVISIBLE);

                    // A variant from the extras is only restored when the selected type has
                    // variants.
                    if (intent.getIntExtra("engineVariantId", 0) != 0) {

                        engineVariantId = intent.getIntExtra("engineVariantId", 0);
                        engineVariantName = intent.getStringExtra("engineVariantName");
                        setTextboxStateEngineVariant(2, engineVariantName);

                    } else {

                        resetEngineVariant();
                        setTextboxStateEngineVariant(1, "");
                    }

                } else {

                    resetEngineVariant();
                    setTextboxStateEngineVariant(0,"");
                    setButtonStateSearch(0);
                    notFoundLabel.setVisibility(VISIBLE);
                    notFoundLabel.setText("This engine type does not have any variants associated with it.");
                }

            } else {

                // With no type selected the variant box stays disabled and search cannot run.
                resetEngineType();
                resetEngineVariant();
                setTextboxStateEngineType(1, "");
                setTextboxStateEngineVariant(0,"");
                setButtonStateSearch(0);
            }

            engineTypeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AeropediaDAO dao = new AeropediaDAO(context);
                    ArrayList<EngineType> engineTypeArray = dao.getEngineTypes();
                    // The shared Intent goes to the engine-type list with all current extras and
                    // this return class, so the list can send it back here.
                    intent.setClass(getBaseContext(), EngineTypeListActivity.class);
                    intent.putExtra("engineTypeArray", engineTypeArray);
                    intent.putExtra("returnActivityEngineTypeList", EngineSearchActivity.class);
                    startActivity(intent);
                }
            });

            // The listener is always attached, but a disabled TextView (state 0) does not fire
            // clicks, so the variant list opens only in states 1 and 2.
            engineVariantText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AeropediaDAO dao = new AeropediaDAO(context);
                    // Loads the variants of the currently selected engine type only.
                    ArrayList<EngineVariant> engineVariantArray = dao.getEngineVariants(engineTypeId,0);
                    intent.setClass(getBaseContext(), EngineVariantListActivity.class);
                    intent.putExtra("engineVariantArray", engineVariantArray);
                    intent.putExtra("returnActivityEngineVariantList", EngineSearchActivity.class);
                    startActivity(intent);
                }
            });

            // Clearing the type also clears the variant, since a variant is only valid for its
            // type.
            buttonClearEngineType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetEngineType();
                    resetEngineVariant();
                    setTextboxStateEngineType(1, "");
                    setTextboxStateEngineVariant(0,"");
                    setButtonStateSearch(0);
                }
            });

            buttonClearEngineVariant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetEngineVariant();
                    setTextboxStateEngineVariant(1,"");
                }
            });

            buttonSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent callingIntent = null;

                    // A variant takes precedence over a type. For example, type 5 with variant 12
                    // opens the parts screen for variant 12, while type 5 alone opens the screen
                    // for engine type 5. Both Intents are built from the shared Intent and given
                    // this class as their return target.
                    if (engineVariantId != 0) {
                        callingIntent = IntentUtils.createIntentForEngineVariantAircraftVariantsParts(context, intent, engineVariantId, true);
                        callingIntent.putExtra("returnActivityEngineVariantParts", EngineSearchActivity.class);
                        startActivity(callingIntent);
                    } else {
                        callingIntent = IntentUtils.createIntentForEngineTypeEngineVariantsAircraftVariants(context, intent, engineTypeId);
                        callingIntent.putExtra("returnActivityEngineTypeEngineVariantsAircraftVariants", EngineSearchActivity.class);
                        startActivity(callingIntent);
                    }
                }
            });

            LinearLayout footerShareBox = findViewById(R.id.footerShare);

            footerShareBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Shares the app in general, not the current selection.
                    ShareUtils.shareAeropedia(getBaseContext());
                }
            });

        } else {
            startActivity(new Intent(getBaseContext(), SplashActivity.class));
        }
    }

    /**
     * Clears both the field and the extras; otherwise the next rebuild from the Intent would
     * restore the variant.
     */
    private void resetEngineVariant() {

        engineVariantId = 0;
        intent.removeExtra("engineVariantId");
        intent.removeExtra("engineVariantName");
    }

    /**
     * Like resetEngineVariant, clears the stored id and its extras so the next rebuild does not
     * restore the type.
     */
    private void resetEngineType() {

        engineTypeId = 0;
        intent.removeExtra("engineTypeId");
        intent.removeExtra("engineTypeName");
    }

    /**
     * Only states 1 (empty, "Select") and 2 (shows the given text, with a clear button) are
     * handled; any other code, including 0, leaves the box unchanged, so the engine-type box is
     * never disabled.
     */
    private void setTextboxStateEngineType(int stateCode, String text) {

        TextView textEngineType = findViewById(R.id.textEngineType);
        ImageView buttonClearEngineType = findViewById(R.id.buttonClearEngineType);
        LinearLayout engineTypeBox = findViewById(R.id.outerBoxEngineType);

        if (stateCode == 1) {

            //New search
            engineTypeBox.setBackground(getResources().getDrawable(R.drawable.textbox_rounded_bordered_blue_medium));
            textEngineType.setTextColor(getResources().getColor(R.color.gray_medium_dark));
            textEngineType.setText("Select");
            buttonClearEngineType.setVisibility(INVISIBLE);

        } else if (stateCode == 2) {

            // Selection made
            engineTypeBox.setBackground(getResources().getDrawable(R.drawable.textbox_rounded_bordered_gray_dark));
            textEngineType.setTextColor(getResources().getColor(R.color.gray_dark));
            textEngineType.setText(text);
            buttonClearEngineType.setVisibility(VISIBLE);
        }
    }

    /**
     * State 0 also disables the TextView, which blocks its click listener; states 1 and 2 enable
     * it again. Any other code leaves the box unchanged.
     */
    private void setTextboxStateEngineVariant(int stateCode, String text) {

        TextView textEngineVariant = findViewById(R.id.textEngineVariant);
        ImageView buttonClearEngineVariant = findViewById(R.id.buttonClearEngineVariant);
        LinearLayout engineVariantBox = findViewById(R.id.outerBoxEngineVariant);

        if (stateCode == 0) {

            // Disabled: no engine type selected, or the selected one has no engine variants
            engineVariantBox.setBackground(getResources().getDrawable(R.drawable.textbox_rounded_bordered_disabled));
            textEngineVariant.setTextColor(getResources().getColor(R.color.gray_medium_dark));
            textEngineVariant.setText("Select");
            textEngineVariant.setEnabled(false);
            buttonClearEngineVariant.setVisibility(INVISIBLE);

        } else if (stateCode == 1) {

            //New search
            engineVariantBox.setBackground(getResources().getDrawable(R.drawable.textbox_rounded_bordered_blue_medium));
            textEngineVariant.setTextColor(getResources().getColor(R.color.gray_medium_dark));
            textEngineVariant.setText("Select");
            textEngineVariant.setEnabled(true);
            buttonClearEngineVariant.setVisibility(INVISIBLE);

        } else if (stateCode == 2) {

            // Selection made
            engineVariantBox.setBackground(getResources().getDrawable(R.drawable.textbox_rounded_bordered_gray_dark));
            textEngineVariant.setTextColor(getResources().getColor(R.color.gray_dark));
            textEngineVariant.setText(text);
            textEngineVariant.setEnabled(true);
            buttonClearEngineVariant.setVisibility(VISIBLE);
        }
    }

    /**
     * Enabled state and background change together, so the button's look matches whether it reacts
     * to taps; any other code does nothing.
     */
    private void setButtonStateSearch(int stateCode) {

        ImageView buttonSearch = findViewById(R.id.buttonSearch);

        if (stateCode == 0) {

            buttonSearch.setEnabled(false);
            buttonSearch.setBackground(getResources().getDrawable(R.drawable.button_search_disabled));

        } else if (stateCode == 1) {

            buttonSearch.setEnabled(true);
            buttonSearch.setBackground(getResources().getDrawable(R.drawable.button_search));

        }
    }

    private void setupToolbar() {

        View toolbar = findViewById(R.id.toolbar);
        // May be null when no caller set it; then the back button gets no listener and a tap does
        // nothing.
        final Class returnClass = (Class)intent.getSerializableExtra("returnActivityEngineSearch");

        setupToolbarBase(GONE, VISIBLE, VISIBLE, ToolbarUtils.getActivityTitleText(getClass().toString()), 22);

        ImageView buttonBack = toolbar.findViewById(R.id.buttonArrowBack);

        if (returnClass != null) {

            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(getBaseContext(), returnClass);
                    startActivity(intent);
                }
            });
        }

        ImageView buttonHome = toolbar.findViewById(R.id.buttonHome);

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Intent, so the title screen receives none of the search extras.
                Intent intent = new Intent(getBaseContext(), TitleActivity.class);
                startActivity(intent);
            }
        });
    }
}
