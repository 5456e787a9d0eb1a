/*
 * Lists the operators from the "operatorArray" extra, with a search box that filters them by
 * case-insensitive name prefix as the user types. Two arrays are kept: the full one received and
 * the one currently shown. refreshListOperators replaces the shown array and the adapter together,
 * so row positions in the click handler always index the array on screen. Setup waits for the
 * token check, and the toolbar back arrow returns to the caller with the same intent. The
 * intent-gotten callback tags an intent with this class as its return target before starting it.
 */
package com.elrimex.aeropedia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.OperatorListArrayAdapter;
import com.elrimex.aeropedia.classes.KeyValuePair;
import com.elrimex.aeropedia.classes.Operator;
import com.elrimex.aeropedia.interfaces.OnOperatorAircraftVariantsEngineTypesActivityIntentGottenListener;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.ShareUtils;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;

public class OperatorListActivity extends MainActivity implements OnTokenRefreshResponseListener,
																	OnOperatorAircraftVariantsEngineTypesActivityIntentGottenListener {

	private Context context;
	private Intent intent;
	/**
	 * The unfiltered list from the intent; every search runs against it, never against a previous
	 * result.
	 */
	private ArrayList<Operator> operatorAllArray;
	/**
	 * Whatever the list view currently displays, either operatorAllArray or a filtered result.
	 */
	private ArrayList<Operator> operatorCurrentArray;
	private ListView listOperator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operator_list);
		// Keeps the soft keyboard hidden when the screen opens, even though the layout contains a
		// search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkForConnectionAndToken();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTokenChecked(boolean tokenValid) {
		if (tokenValid) {
			context = this;
			intent = getIntent();
			setupToolbar();
			listOperator = findViewById(R.id.listOperator);
			operatorAllArray = (ArrayList<Operator>) intent.getSerializableExtra("operatorArray");
			refreshListOperators(operatorAllArray);
			listOperator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Uses the shown array rather than the full one, because after filtering
					// position i refers to a different operator.
					int operatorId = operatorCurrentArray.get(i).getId();
					IntentUtils.createIntentForOperatorAircraftVariantsEngineTypes(context, intent, operatorId);
				}
			});
			final EditText textSearch = findViewById(R.id.textSearch);
			textSearch.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String searchString = textSearch.getText().toString();
					ArrayList<Operator> operatorResultsArray = new ArrayList<>();
					// Whitespace-only input counts as empty and restores the full list.
					if (searchString.trim().equals("")) {
						refreshListOperators(operatorAllArray);
					} else {
						for (Operator operator : operatorAllArray) {
							String nameLowerCase = operator.getName().toLowerCase();
							String searchStringLowerCase = searchString.toLowerCase();
							// indexOf equal to 0 means a prefix match, e.g. "ab" matches "Abc Air"
							// but not "Cab Air".
							if (nameLowerCase.indexOf(searchStringLowerCase) == 0) {
								operatorResultsArray.add(operator);
							}
							refreshListOperators(operatorResultsArray);
						}
					}
				}

				public void afterTextChanged(Editable s) {}
			});
			LinearLayout footerShareRow = findViewById(R.id.footerShare);
			footerShareRow.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// A missing extra reads as 0, which is treated as "not set". Only nonzero ids
					// enter the payload, so with neither present the share sends an empty array.
					int aircraftClassId = intent.getIntExtra("aircraftClassId", 0);
					int worldRegionId = intent.getIntExtra("worldRegionId", 0);
					ArrayList<KeyValuePair> keyValuePairArrayList = new ArrayList<KeyValuePair>();
					if (aircraftClassId != 0) {
						keyValuePairArrayList.add(new KeyValuePair("aircraftClassId", aircraftClassId));
					}
					if (worldRegionId != 0) {
						keyValuePairArrayList.add(new KeyValuePair("worldRegionId", worldRegionId));
					}
					KeyValuePair[] keyValuePairArray = keyValuePairArrayList.toArray(new KeyValuePair[keyValuePairArrayList.size()]);
					ShareUtils.share(context, "operatorSearchResults", "these operators", keyValuePairArray);
				}
			});
		} else {
			startActivity(new Intent(getBaseContext(), SplashActivity.class));
		}
	}

	@Override
	public void onOperatorAircraftVariantEngineTypesActivityIntentGotten(Intent intent) {
		// OperatorAircraftVariantsEngineTypesActivity reads this key in setupToolbar, so its back
		// arrow returns to this list.
		intent.putExtra("returnActivityOperatorAircraftVariantsEngineTypes", OperatorListActivity.class);
		startActivity(intent);
	}

	private void refreshListOperators(ArrayList<Operator> tempOperatorArray) {
		// The shown array and the adapter are always replaced together, keeping click positions
		// aligned with the rows on screen.
		operatorCurrentArray = tempOperatorArray;
		OperatorListArrayAdapter operatorListArrayAdapter = new OperatorListArrayAdapter(this, tempOperatorArray);
		listOperator.setAdapter(operatorListArrayAdapter);
	}
	
	private void setupToolbar() {
		View toolbarRow = findViewById(R.id.toolbar);
		// The caller's class to return to. The back arrow relaunches it with this same intent, so
		// the original extras such as operatorArray go back with it.
		final Class returnClass = (Class) intent.getSerializableExtra("returnActivityOperatorList");
		setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, ToolbarUtils.getActivityTitleText(getClass().toString()), 20);
		ImageView buttonArrowBack = toolbarRow.findViewById(R.id.buttonArrowBack);
		buttonArrowBack.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				intent.setClass(getBaseContext(), returnClass);
				startActivity(intent);
			}
		});
		ImageView buttonHome = toolbarRow.findViewById(R.id.buttonHome);
		buttonHome.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Home starts TitleActivity with a fresh intent, dropping the extras received
				// here.
				Intent intent = new Intent(getBaseContext(), TitleActivity.class);
				startActivity(intent);
			}
		});
	}
	
}
