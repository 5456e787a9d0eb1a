/*
 * Shows operators with their aircraft quantities, which arrive as a serialized Quantity list
 * extra, and lets the user sort them by name or quantity, narrow them by a name prefix, open one
 * operator, or share the search. All wiring happens in onTokenChecked, and only when it is called
 * with keepGoing true; otherwise the splash screen is started. operatorQuantityAllArray keeps the
 * full list, while operatorQuantityCurrentArray is whatever list was last shown.
 * refreshListOperatorQuantities sorts that list in place and rebuilds the adapter from it, so row
 * positions in the item click handler index into it. sortByField is shared by the header clicks
 * and the search watcher, so a new filter keeps the chosen order.
 */
package com.elrimex.aeropedia.activities;

import android.content.Context;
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
import com.elrimex.aeropedia.adapters.QuantityListArrayAdapter;
import com.elrimex.aeropedia.classes.KeyValuePair;
import com.elrimex.aeropedia.classes.Quantity;
import com.elrimex.aeropedia.interfaces.OnOperatorAircraftVariantsEngineTypesActivityIntentGottenListener;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.AlphanumComparator;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.ShareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OperatorQuantityListActivity 
	extends MainActivity 
	implements
			OnTokenRefreshResponseListener,
			OnOperatorAircraftVariantsEngineTypesActivityIntentGottenListener {

	private Context context;
	/**
	 * The launching intent, reused by the back button, so every extra it carries travels back to
	 * the return screen.
	 */
	private Intent intent;
	/**
	 * Full list from the extra; it is never replaced, only reordered in place when it is shown
	 * unfiltered.
	 */
	private ArrayList<Quantity> operatorQuantityAllArray;
	/**
	 * The list currently shown; each refresh replaces it, so list positions always map into it.
	 */
	private ArrayList<Quantity> operatorQuantityCurrentArray = new ArrayList<Quantity>();
	/**
	 * Either "operator" or "quantity"; any other value would leave lists in their existing order.
	 */
	private String sortByField;
	private ListView listOperatorQuantity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operator_quantity_list);
		// Keeps the soft keyboard hidden when the screen opens, even though the search field is on
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Views and fields are set up in onTokenChecked rather than here.
		checkForConnectionAndToken();
	}

	@Override
	public void onTokenChecked(boolean keepGoing) {
		if (keepGoing) {
			
			context = this;
			intent = getIntent();

			setupToolbar();
			
			listOperatorQuantity = findViewById(R.id.listOperatorQuantity);
			// The initial order is by operator.
			sortByField = "operator";
			
			operatorQuantityAllArray = (ArrayList<Quantity>) getIntent().getSerializableExtra("operatorQuantityArray");
			refreshListOperatorQuantities(operatorQuantityAllArray, sortByField);
			
			final ImageView buttonArrowOperator = findViewById(R.id.buttonArrowOperator);
			final ImageView buttonArrowQuantity = findViewById(R.id.buttonArrowQuantity);
			LinearLayout headerOperator = findViewById(R.id.headerGroupOperator);
			LinearLayout headerQuantity = findViewById(R.id.headerGroupQuantity);
			
			headerOperator.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
					// Clicking the header that is already active does nothing; otherwise the arrow
					// highlights swap and the shown list, filtered or not, is re-sorted.
					if (!sortByField.equals("operator")) {
						sortByField = "operator";
						buttonArrowOperator.setImageResource(R.drawable.caret_down_blue_medium);
						buttonArrowQuantity.setImageResource(R.drawable.caret_down_gray_medium_dark);
						refreshListOperatorQuantities(operatorQuantityCurrentArray, sortByField);
					}
			    }
			});	
			headerQuantity.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
					if (!sortByField.equals("quantity")) {
						sortByField = "quantity";
						buttonArrowQuantity.setImageResource(R.drawable.caret_down_blue_medium);
						buttonArrowOperator.setImageResource(R.drawable.caret_down_gray_medium_dark);
						refreshListOperatorQuantities(operatorQuantityCurrentArray, sortByField);
					}
			    }
			});	
			
			listOperatorQuantity.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override 
				public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
					// This works because refresh built the adapter from the same list that
					// operatorQuantityCurrentArray points to.
					Quantity quantity = operatorQuantityCurrentArray.get(position);
					int operatorId = quantity.getId();
					
					IntentUtils.createIntentForOperatorAircraftVariantsEngineTypes(context, intent, operatorId);
				}
			});

			final EditText textSearch = findViewById(R.id.textSearch);
			final TextWatcher textSearchChanged = new TextWatcher() {
			    public void afterTextChanged(Editable s) {}
			    public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    	String searchString = textSearch.getText().toString();
			    	ArrayList<Quantity> filteredOperatorQuantityArray = new ArrayList<Quantity>();
			    	// A blank or whitespace-only search shows the full list again.
			    	if (searchString.trim().equals("")) {
			    		filteredOperatorQuantityArray = operatorQuantityAllArray;
			    		refreshListOperatorQuantities(filteredOperatorQuantityArray, sortByField);
			    	} else {
				    	for (Quantity q : operatorQuantityAllArray) {
				    		// Matching is a case-insensitive prefix test: with "luf", a name
				    		// "Lufthansa" has index 0 and is kept, while "Air Lufthansa" has index
				    		// 4 and is dropped.
				    		if (q.getName().toLowerCase().indexOf(searchString.toLowerCase()) == 0)
				    			filteredOperatorQuantityArray.add(q);
				    		refreshListOperatorQuantities(filteredOperatorQuantityArray, sortByField);
				    	}
			    	}
			    }
			};	
			textSearch.addTextChangedListener(textSearchChanged);		
			
			final LinearLayout footerShare = findViewById(R.id.footerShare);
			footerShare.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {

					// Missing extras default to 0, which means the filter is not set.
					int searchAircraftFamilyId = intent.getIntExtra("aircraftFamilyId", 0);
					int searchAircraftClassId = intent.getIntExtra("aircraftClassId", 0);
					int searchAircraftVariantId = intent.getIntExtra("aircraftVariantId", 0);
					int searchWorldRegionId = intent.getIntExtra("worldRegionId", 0);
					ArrayList<KeyValuePair> searchParamsArray = new ArrayList<KeyValuePair>();
					// Only the most specific aircraft filter is shared, in the order variant,
					// class, family; for example, variant 0, class 7, family 3 and region 2 give
					// aircraftClassId=7 and worldRegionId=2.
					if (searchAircraftVariantId != 0) {
						searchParamsArray.add(new KeyValuePair("aircraftVariantId", searchAircraftVariantId));
					} else if (searchAircraftClassId != 0) {
						searchParamsArray.add(new KeyValuePair("aircraftClassId", searchAircraftClassId));
					} else if (searchAircraftFamilyId != 0) {
						searchParamsArray.add(new KeyValuePair("aircraftFamilyId", searchAircraftFamilyId));
					}
					if (searchWorldRegionId != 0) {
						searchParamsArray.add(new KeyValuePair("worldRegionId", searchWorldRegionId));
					}

					KeyValuePair[] searchParams = searchParamsArray.toArray(new KeyValuePair[searchParamsArray.size()]);
					ShareUtils.share(context, "aircraftSearchResults", "these operators", searchParams);
			    }
			});	

		} else {  // else redirect to the splash screen
			Intent splashActivityIntent = new Intent(getBaseContext(), SplashActivity.class);
			startActivity(splashActivityIntent);
		}
		
	}
	
	@Override
	public void onOperatorAircraftVariantEngineTypesActivityIntentGotten(
			Intent intent) {
		// Tells the next screen to return to this one.
		intent.putExtra("returnActivityOperatorAircraftVariantsEngineTypes", OperatorQuantityListActivity.class);
		startActivity(intent);	
	}
	
	@SuppressWarnings("unchecked" )	
	private void refreshListOperatorQuantities(ArrayList<Quantity> operatorQuantityArray, final String sortByField){

		// The given list becomes the shown list and is sorted in place, so the caller's list,
		// including the full list, is reordered too.
		operatorQuantityCurrentArray = operatorQuantityArray;
        sortOperatorQuantityArray(operatorQuantityCurrentArray,sortByField);
		// The adapter gets the same list reference that was just sorted, so rows appear in the
		// sorted order.
		QuantityListArrayAdapter customAdapter = new QuantityListArrayAdapter(this, operatorQuantityArray);
		listOperatorQuantity.setAdapter(customAdapter);
	}
	
	@SuppressWarnings("unchecked" )
	private ArrayList<Quantity> sortOperatorQuantityArray(ArrayList<Quantity> operatorQuantityArray, String sortByField){
        if (sortByField.equals("operator")) {
			Collections.sort(operatorQuantityArray, new AlphanumComparator());
		} else if (sortByField.equals("quantity")) {
			Collections.sort(operatorQuantityArray, new Comparator<Quantity>() {
	            @Override
	            public int compare(Quantity q1, Quantity q2) {
	                // Orders by quantity, ascending: quantities 12 and 5 put 5 first.
	                return Integer.valueOf(q1.getQuantity()).compareTo(Integer.valueOf(q2.getQuantity()));
	            }
	        });
		}
		return operatorQuantityArray;
	}
	
	private void setupToolbar() {
		View toolbar = findViewById(R.id.toolbar);
		// The screen that the back button returns to, read from the extra the previous screen set.
		final Class returnActivityClass = (Class) intent.getSerializableExtra("returnActivityOperatorQuantityList");
		
		String activityTitleText = (String) intent.getSerializableExtra("operatorQuantityListActivityTitle");
		setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, activityTitleText, 20);
		
		ImageView buttonArrowBack = toolbar.findViewById(R.id.buttonArrowBack);
		buttonArrowBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so the quantity list and the search extras go back
				// along with it.
				intent.setClass(getBaseContext(), returnActivityClass);
				startActivity(intent);
			}
		});

		ImageView buttonHome = toolbar.findViewById(R.id.buttonHome);
		buttonHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent appHomeActivityIntent = new Intent(getBaseContext(), TitleActivity.class);
				startActivity(appHomeActivityIntent);
			}
		});
	}

}
