/*
 * Lists the parts passed in the "partArray" extra, sorted with AlphanumComparator and filtered by
 * part-number prefix as the user types. A tap sends the user to one of three places, depending on
 * the "returnActivityPartNumberList" extra. As on the details screen, setup runs only in
 * onTokenChecked after the inherited connection and token check. partFullArray holds every part,
 * and partCurrentArray holds the visible subset whose positions match the adapter. The launch
 * intent is retargeted at the return activity early, then reused with added extras for both the
 * third tap case and the back arrow.
 */
package com.elrimex.aeropedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.PartNumberListArrayAdapter;
import com.elrimex.aeropedia.classes.Part;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.AlphanumComparator;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;
import java.util.Collections;

public class PartNumberListActivity extends MainActivity implements OnTokenRefreshResponseListener {

    private ListView listPartNumber;
    private ArrayList<Part> partFullArray;
    /**
     * Starts empty and is replaced in onTokenChecked; list positions from taps index into it.
     */
    private ArrayList<Part> partCurrentArray = new ArrayList<Part>();

    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_number_list);

        // Hide keyboard automatically when activity is entered
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        checkForConnectionAndToken();
    }

    @Override
    public void onTokenChecked(boolean tokenValid) {

        if(tokenValid){

            listPartNumber = findViewById(R.id.listPartNumber);

            //=========================================================================================

            intent = getIntent();
            Class returnClass = (Class)intent.getSerializableExtra("returnActivityPartNumberList");
            // From here on intent targets the return activity, so every later
            // startActivity(intent) goes back there carrying all the original extras.
            intent.setClass(getBaseContext(), returnClass);

            setupToolbar();

            //=========================================================================================

            // Get part array and sort by part number
            partFullArray = (ArrayList<Part>) intent.getSerializableExtra("partArray");

            // Work with List that reflects elements on-screen, don't want to always work with original
            // full array in case filtering is done continuously, want to be able to while looping
            // to refresh at same time
            partCurrentArray = partFullArray;
            // Both fields now reference the same list, and refreshList sorts in place, so the full
            // array itself ends up sorted and later filtering walks it in sorted order.
            refreshList(partCurrentArray);

            // Defaults to 0 when absent and is forwarded as "partDescriptionId" in the
            // engine-variant case.
            final int descriptionId = intent.getIntExtra("descriptionId", 0);

            final EditText textSearch = findViewById(R.id.textSearch);
            textSearch.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    String searchMatchString = textSearch.getText().toString();

                    ArrayList<Part> tempPartArray = new ArrayList<Part>();

                    // An empty or whitespace-only query restores the full list.
                    if (searchMatchString.trim().equals("")) {
                        partCurrentArray = partFullArray;
                    }
                    else {
                        for (Part part : partFullArray) {
                            // Case-insensitive prefix match on the untrimmed query: "v25" matches
                            // "V2500-01" but not "AV25", and " v25" with a leading space matches
                            // neither.
                            if (part.getPartNumber().toLowerCase().indexOf(searchMatchString.toLowerCase()) == 0) {
                                tempPartArray.add(part);
                            }
                        }
                        partCurrentArray = tempPartArray;
                    }
                    refreshList(partCurrentArray);
                }
            });

            listPartNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intentEngineVariantAircraftVariantsPartsActivity;
                    Intent intentPartDetailsActivity;

                    // position indexes partCurrentArray, which stays aligned with the adapter
                    // because refreshList always receives that same list.
                    int engineVariantIdSelected = partCurrentArray.get(position).getEngineVariantId();

                    int partNumberIdSelected = partCurrentArray.get(position).getPartId();
                    // These extras go onto intent, the retargeted launch intent, so the return
                    // activity sees which part was chosen.
                    intent.putExtra("selectedPartId", partNumberIdSelected);
                    intent.putExtra("selectedPartNumber", partCurrentArray.get(position).getPartNumber());

                    //=========================================================================================================
                    // For figure out which activity to return to (or both; for example when coming from Search Bar.

                    // If engine variant and all the parts for that engine variant are displayed, come back
                    // here next
                    if(intent.getSerializableExtra("returnActivityPartNumberList") == EngineVariantAircraftVariantsPartsActivity.class){

                        intentEngineVariantAircraftVariantsPartsActivity = IntentUtils.createIntentForEngineVariantAircraftVariantsParts(getBaseContext(), intent, engineVariantIdSelected, false);
                        intent.putExtra("sentFromList", "part number list");
                        intent.putExtra("partDescriptionId", descriptionId);

                        startActivity(intentEngineVariantAircraftVariantsPartsActivity);
                    }
                    //=========================================================================================================
                    // If part number list is from Search Bar on Title Bar
                    //=========================================================================================================
                    else if(intent.getSerializableExtra("returnActivityPartNumberList") == TitleActivity.class){

                        intentPartDetailsActivity = IntentUtils.createIntentForPartDetails(getBaseContext(), intent, partNumberIdSelected, engineVariantIdSelected);
                        // Sets the return class that PartDetailsActivity's back arrow uses to come
                        // back to this list.
                        intentPartDetailsActivity.putExtra("returnActivityPartDetails", PartNumberListActivity.class);
                        startActivity(intentPartDetailsActivity);

                    }
                    //=========================================================================================================
                    // re-start the return activity with new part number
                    //=========================================================================================================
                    else{

                        // Reopens the return activity with the chosen part; intent already targets
                        // it from earlier setup.
                        intent.putExtra("partId", partNumberIdSelected);
                        intent.putExtra("partNumber", partCurrentArray.get(position).getPartNumber());
                        intent.putExtra("sentFromList", "part number list");

                        startActivity(intent);
                    }

                }
            });

            LinearLayout footerShare = findViewById(R.id.footerShare);
            // Sharing is not offered from this screen.
            footerShare.setVisibility(View.GONE);
        }
        else {
            Intent intent = new Intent(getBaseContext(), SplashActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sorts the given list in place and builds a new adapter on each call, so every keystroke
     * re-sorts and rebinds the visible list.
     */
    private void refreshList(ArrayList<Part> partArray) {
        Collections.sort(partArray, new AlphanumComparator());
        PartNumberListArrayAdapter partNumberListArrayAdapter = new PartNumberListArrayAdapter(this, partArray);
        listPartNumber.setAdapter(partNumberListArrayAdapter);
    }

    private void setupToolbar() {

        View toolBar = findViewById(R.id.toolbar);

        setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, ToolbarUtils.getActivityTitleText(this.getClass().toString()), 20);

        ImageView buttonArrowBack = toolBar.findViewById(R.id.buttonArrowBack);
        buttonArrowBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The selection extras are dropped so the return activity opens without a chosen
                // part; intent already targets the return class.
                intent.removeExtra("sentFromList");
                intent.removeExtra("selectedPartId");
                intent.removeExtra("selectedPartNumber");
                startActivity(intent);
            }
        });

        ImageView buttonHome = toolBar.findViewById(R.id.buttonHome);
        buttonHome.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A fresh intent is used, so none of the list extras reach TitleActivity.
                Intent intent = new Intent(getBaseContext(), TitleActivity.class);
                startActivity(intent);
            }
        });
    }

}
