/*
 * Drives an expandable list of engine variant parts grouped by description. Each group header
 * shows the description, an icon taken from the group's first part, and an arrow and background
 * that follow the expanded state. Each group has a single child row for choosing a part number.
 * Only the first map in the list passed in is used, and its key order fixes the group positions. A
 * chosen part comes back as extras on the shared intent, which getChildView reads and the clear
 * button removes. Without parts access, the child row shows a locked selector that opens a
 * purchase fragment instead.
 */
package com.elrimex.aeropedia.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.activities.EngineVariantAircraftVariantsPartsActivity;
import com.elrimex.aeropedia.classes.CycleValueCalculatorParameters;
import com.elrimex.aeropedia.classes.EngineVariantPart;
import com.elrimex.aeropedia.classes.Part;
import com.elrimex.aeropedia.dao.AeropediaDAO;
import com.elrimex.aeropedia.fragments.PurchaseFragment;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.NumberUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class EngineVariantPartListMapAdapter extends BaseExpandableListAdapter {

    /**
     * Intent shared with the hosting activity; its selectedPartId, selectedPartNumber and
     * selectedGroupPositionId extras hold the current choice, and the listeners here both read and
     * remove them.
     */
    private Intent intent;
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Decides whether each child row shows the working part-number selector or the locked one that
     * opens the purchase screen.
     */
    private boolean hasPartsAccess;
    /**
     * Scratch value for the header text, overwritten on every getGroupView call, so it only
     * reflects the header drawn last.
     */
    private String description;
    /**
     * Both are rewritten each time a child row is drawn with parts access, and the click listeners
     * read these fields when clicked rather than when created, so a click sees the values stored
     * by the child row drawn most recently.
     */
    private Integer engineVariantId, selectedPartId;
    /**
     * Maps a description to the parts sharing it, taken from the first entry of the constructor's
     * list.
     */
    private LinkedHashMap<String, ArrayList<EngineVariantPart>> engineVariantPartsMap;
    /**
     * Map keys copied in LinkedHashMap iteration order so that a group position can be turned into
     * a key; position 2 maps to the third key.
     */
    private ArrayList<String> descriptionArray;
    /**
     * Overwritten with the two selector views of whichever child row was built last.
     */
    private LinearLayout partNumberSpinner, partNumberLockedSpinner;

    public EngineVariantPartListMapAdapter(Context context,
                                           ArrayList<LinkedHashMap<String, ArrayList<EngineVariantPart>>> engineVariantPartsMapList,
                                           Intent intent,
                                           FragmentManager fragmentManager,
                                           boolean hasPartsAccess) {

        this.context = context;
        this.intent = intent;
        this.fragmentManager = fragmentManager;
        this.hasPartsAccess = hasPartsAccess;
        // get(0) throws IndexOutOfBoundsException on an empty list, so callers must pass at least
        // one map; any later maps are ignored.
        this.engineVariantPartsMap = engineVariantPartsMapList.get(0);

        descriptionArray = new ArrayList<>();
        for (String key : engineVariantPartsMap.keySet()) {
            descriptionArray.add(key);
        }

    }

    @Override
    public Object getGroup(int groupPosition) {

        // Groups are identified by their description string, the same key used to look up their
        // parts.
        return descriptionArray.get(groupPosition);

    }

    @Override
    public int getGroupCount() {

        return descriptionArray.size();

    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        // A recycled header is reused when one is handed in; the text, icon, arrow and background
        // are all set again below, so nothing from the previous group stays.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means layout parameters from the XML root are not
            // applied to the header.
            view = layoutInflater.inflate(R.layout.category_description, null);
        }

        description = descriptionArray.get(groupPosition);

        // An empty description is shown as a dash so the header never looks blank, while the map
        // lookup below still uses the unchanged empty key.
        if (description.equals("")) {
            description = "-";
        }

        ((TextView) view.findViewById(R.id.labelDescription)).setText(description);

        // Part image
        ImageView imagePart = view.findViewById(R.id.imagePartByDescription);

        // Get one part
        int partId = engineVariantPartsMap.get(descriptionArray.get(groupPosition)).get(0).getPartId();

        // The icon comes from the group's first part, so every group's part list must hold at
        // least one part; a new DAO is created on each header draw.
        AeropediaDAO aeropediaDAO = new AeropediaDAO(context);

        String partIconFilename = aeropediaDAO.getPartIconFilename(partId);

        // Android resource names cannot contain dots, so this one filename is rewritten with
        // underscores to match its drawable.
        if ("v2500_llps_lpc_disk_assy_stg_1.5_2.5".equals(partIconFilename)) {

            partIconFilename = "v2500_llps_lpc_disk_assy_stg_1_5_2_5";

        }

        if (partIconFilename != null) {

            // getIdentifier finds the drawable by name at run time, so a filename of abc looks up
            // drawable/abc_100x100; it returns 0 when no such drawable exists, which selects the
            // blank placeholder.
            final int imagePartId = context.getResources().getIdentifier("drawable/" + partIconFilename + "_100x100", null, context.getPackageName());

            if (imagePartId != 0) {

                imagePart.setImageDrawable(context.getResources().getDrawable(imagePartId));

            }
            else {

                imagePart.setImageDrawable(context.getResources().getDrawable(R.drawable.llp_blank_100x100));

            }
        }
        else {

            // A part with no icon filename at all gets the same blank placeholder.
            imagePart.setImageDrawable(context.getResources().getDrawable(R.drawable.llp_blank_100x100));


        }

        // Arrow image
        ImageView imageArrow = view.findViewById(R.id.imageArrow);

        // Arrow direction and background depend on the expanded state
        if (isExpanded) {

            imageArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_arrowup_gray));

            view.setBackgroundColor(context.getResources().getColor(R.color.pw_blue_light));

        }
        else {

            imageArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_arrowdown_gray));

            view.setBackgroundColor(context.getResources().getColor(R.color.white));

        }

        return view;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Returns the whole part list for the group rather than a single part, since each group
        // has one child row covering all of its parts.
        return engineVariantPartsMap.get(descriptionArray.get(groupPosition));

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Child ids repeat across groups; hasStableIds returns false, so the list view does not
        // rely on them.
        return childPosition;

    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        // Inflate the child view from XML
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and the recycled view passed in is ignored, so
        // visibility and listeners set below never carry over from another group.
        View itemView = inflater.inflate(R.layout.item_engine_variant_part_list, null);

        // Get part number list
        ArrayList<EngineVariantPart> engineVariantParts = engineVariantPartsMap.get(descriptionArray.get(groupPosition));

        // Create array list with part numbers for this particular group
        ArrayList<String> partNumberList = new ArrayList<>();

        for (EngineVariantPart engineVariantPart : engineVariantParts) {

            partNumberList.add(engineVariantPart.getPartNumber());

        }

        // Part number spinners
        partNumberSpinner = itemView.findViewById(R.id.spinnerPartNumber);
        partNumberLockedSpinner = itemView.findViewById(R.id.spinnerPartNumberLocked);

        // Buttons
        final ImageView buttonInfo = itemView.findViewById(R.id.buttonInfo);
        final ImageView buttonCalculator = itemView.findViewById(R.id.buttonCalculator);

        // Spinners
        final ImageView buttonClearSpinner = itemView.findViewById(R.id.buttonClearPartNumber);
        final TextView textPartNumber = itemView.findViewById(R.id.textPartNumber);

        // Fields
        final TextView labelListPrice = itemView.findViewById(R.id.labelListPrice);
        final TextView labelLifeLimit = itemView.findViewById(R.id.labelLifeLimit);
        final TextView labelCatalogDate = itemView.findViewById(R.id.labelCatalogDate);

        // Button group
        final LinearLayout groupButtons = itemView.findViewById(R.id.groupButtons);

        if (hasPartsAccess) {

            // Show part # spinner, hide locked spinner
            partNumberLockedSpinner.setVisibility(View.GONE);
            partNumberSpinner.setVisibility(View.VISIBLE);

            // Show previous selection passed back through the intent
            selectedPartId = intent.getIntExtra("selectedPartId", 0);
            String selectedPartNumber = intent.getStringExtra("selectedPartNumber");
            Integer selectedGroupPositionId = intent.getIntExtra("selectedGroupPositionId", -1);

            // The engine variant id is taken from this group's first part and is used for the part
            // lookup and for both activity launches below.
            engineVariantId = engineVariantParts.get(0).getEngineVariantId();

            // A saved choice applies only to the group it was made in: with
            // selectedGroupPositionId 3, groups 0 to 2 hide their buttons and show no choice.
            if ((selectedPartId != 0) && (selectedGroupPositionId != -1) && (selectedGroupPositionId == groupPosition)) {

                // Get part
                AeropediaDAO aeropediaDAO = new AeropediaDAO(context);
                // Held in a final local so the calculator listener below works with the part
                // loaded for this row.
                final Part part = aeropediaDAO.getPart(selectedPartId, engineVariantId);

                // Layout settings
                textPartNumber.setEnabled(true);
                textPartNumber.setTextColor(itemView.getResources().getColor(R.color.gray_dark));
                partNumberSpinner.setBackground(itemView.getResources().getDrawable(R.drawable.textbox_rounded_bordered_gray_dark));

                buttonClearSpinner.setVisibility(View.VISIBLE);

                // Set text
                textPartNumber.setText(selectedPartNumber);

                // The list price is stored in cents; the integer division drops the cents.
                labelListPrice.setText(NumberUtils.addDollarCents(part.getCurrentListPrice() / 100));
                // The cycle limit is shown with thousands separators, and the catalog date is
                // shown as stored.
                labelLifeLimit.setText(NumberUtils.addCommas(part.getCycleLimit()));
                labelCatalogDate.setText(part.getCatalogDate());

                // Info button listener
                buttonInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Create intent for part details activity
                        Intent partDetailsIntent = IntentUtils.createIntentForPartDetails(context, intent, selectedPartId, engineVariantId);

                        // Store the activity from which this activity is launched
                        partDetailsIntent.putExtra("returnActivityPartDetails", EngineVariantAircraftVariantsPartsActivity.class);

                        // Launch part details activity
                        context.startActivity(partDetailsIntent);

                    }
                });

                // Calculator button listener
                buttonCalculator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        PackageManager packageManager = context.getPackageManager();

                        // Launch the Cycle Value Calculator if it is already installed
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getResources().getString(R.string.CALC_APP_PACKAGE));

                        // getLaunchIntentForPackage returns null when the calculator app is not
                        // installed, which sends the user to its store listing instead.
                        if (launchIntent == null) {

                            // Take user to the Play Store download page for the Cycle Value Calculator
                            launchIntent = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK is needed because context may not be an activity, and
                            // starting an activity from a non-activity context requires that flag.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            launchIntent.setData(Uri.parse("market://details?id=" + context.getResources().getString(R.string.CALC_APP_PACKAGE)));
                            context.startActivity(launchIntent);

                        }
                        else {

                            // The calculator parameters are read from the part's own ids only at
                            // click time, so the database is queried only when the calculator is
                            // actually launched.
                            CycleValueCalculatorParameters cycleValueCalculatorParameters = new AeropediaDAO(context).getCycleValueCalculatorParameters(part.getPartId(), part.getEngineVariantId());

                            // The launch intent's action is replaced with a custom one, and the
                            // three names go along as extras for the calculator app.
                            launchIntent.setAction("SEND_TO_CVC");
                            launchIntent.putExtra("engineTypeName", cycleValueCalculatorParameters.getEngineTypeName());
                            launchIntent.putExtra("engineVariantName", cycleValueCalculatorParameters.getEngineVariantName());
                            launchIntent.putExtra("partName", cycleValueCalculatorParameters.getPartName());

                            context.startActivity(launchIntent);

                        }

                    }
                });
            }
            else {

                // Without a saved choice for this group, the info and calculator buttons are
                // hidden.
                itemView.findViewById(R.id.groupButtons).setVisibility(View.GONE);

            }

            // Part number selector
            textPartNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Get description
                    String selectedDescription = descriptionArray.get(groupPosition);

                    // Get description ID
                    AeropediaDAO aeropediaDAO = new AeropediaDAO(context);
                    // The description text is turned back into its database id, which the part
                    // number list needs along with the engine variant id.
                    int descriptionId = aeropediaDAO.getDescriptionIdByDescriptionName(selectedDescription);

                    // Create intent for part number list activity
                    Intent partNumberListIntent = IntentUtils.createIntentForPartNumberList(context, intent, engineVariantId, descriptionId);

                    // Pass selected part # group to part list activity so that it can be used for loading back to this activity
                    partNumberListIntent.putExtra("selectedGroupPositionId", groupPosition);

                    // Store the activity from which this activity is launched
                    partNumberListIntent.putExtra("returnActivityPartNumberList", EngineVariantAircraftVariantsPartsActivity.class);

                    // Launch part number list activity
                    context.startActivity(partNumberListIntent);

                }
            });

            // Clear part number button
            buttonClearSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clear the selected ID
                    selectedPartId = null;

                    // Clear selected part number and selected part ID
                    intent.removeExtra("selectedPartId");
                    // With the extras removed, the next getChildView call sees the defaults, so
                    // after a redraw no group shows a choice.
                    intent.removeExtra("selectedPartNumber");

                    // The spinner is found through this row's own itemView rather than the
                    // partNumberSpinner field, which may by now point at another row's view.
                    itemView.findViewById(R.id.spinnerPartNumber).setBackground(context.getResources().getDrawable(R.drawable.textbox_rounded_bordered_blue_medium));

                    textPartNumber.setEnabled(true);

                    textPartNumber.setTextColor(context.getResources().getColor(R.color.gray_medium_dark));

                    textPartNumber.setText("Select");

                    labelListPrice.setText("-");
                    labelLifeLimit.setText("-");
                    labelCatalogDate.setText("-");

                    // INVISIBLE hides the clear button but keeps its space in the layout, unlike
                    // GONE used for the button group.
                    buttonClearSpinner.setVisibility(View.INVISIBLE);

                    groupButtons.setVisibility(View.GONE);

                }
            });

        }
        else {

            // Show locked spinner, hide part # spinner
            partNumberLockedSpinner.setVisibility(View.VISIBLE);
            // Only the locked selector is visible, so a tap leads to the upgrade prompt instead of
            // the part number list.
            partNumberSpinner.setVisibility(View.GONE);

            // Hide buttons
            itemView.findViewById(R.id.groupButtons).setVisibility(View.GONE);

            // Upgrade prompt
            partNumberLockedSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // commitNowAllowingStateLoss adds the fragment at once and does not throw if
                    // the activity state has already been saved.
                    PurchaseFragment purchaseFragment = PurchaseFragment.newInstance();
                    fragmentManager
                            .beginTransaction()
                            .add(purchaseFragment, "fragment_purchase").commitNowAllowingStateLoss();

                }
            });

        }

        return itemView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Every group has exactly one child row, the part-number selector, no matter how many
        // parts the group holds.
        return 1;

    }

    @Override
    public long getGroupId(int groupPosition) {

        // The group id is just its position, so ids change whenever the key order of the map
        // changes.
        return groupPosition;

    }

    @Override
    public boolean hasStableIds() {

        return false;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Child rows report themselves as selectable so the list view passes clicks on them
        // through.
        return true;

    }
}
