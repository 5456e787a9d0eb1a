/*
 * Shows one operator's profile as three tabs (aircraft variant quantities, engine types and
 * images), built from serializable extras on the launching intent. onCreate only sets the layout
 * and starts the connection and token check. All view wiring happens in onTokenChecked, and an
 * invalid token sends the user to SplashActivity instead. Each list either gets an adapter and a
 * row-click handler, or is hidden behind its "no items" placeholder when its extra is absent.
 * openTab and the currentTab field keep exactly one tab panel visible with its label bold, while
 * row clicks pass the received intent to IntentUtils and tag the result with this class as the
 * return target.
 */
package com.elrimex.aeropedia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.EngineTypeListArrayAdapter;
import com.elrimex.aeropedia.adapters.OperatorImageListArrayAdapter;
import com.elrimex.aeropedia.adapters.QuantityListArrayAdapter;
import com.elrimex.aeropedia.classes.EngineType;
import com.elrimex.aeropedia.classes.KeyValuePair;
import com.elrimex.aeropedia.classes.Operator;
import com.elrimex.aeropedia.classes.Quantity;
import com.elrimex.aeropedia.fragments.AddImageFragment;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.ShareUtils;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;

public class OperatorAircraftVariantsEngineTypesActivity extends MainActivity implements OnTokenRefreshResponseListener {

	/**
	 * Set in onTokenChecked and read by the anonymous click listeners, which need an outer Context
	 * for IntentUtils and ShareUtils.
	 */
	private Context context;
	/**
	 * The launching intent, kept so the back arrow and the list clicks can reuse the extras this
	 * screen was opened with.
	 */
	private Intent intent;
	/**
	 * Holds one of "aircraft variants", "engine types" or "images"; the tab label listeners
	 * compare against it to skip reopening the tab already shown.
	 */
	private String currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operator_aircraft_variants_engine_types);
		// No view is touched here; everything beyond the layout is set up in onTokenChecked.
		checkForConnectionAndToken();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTokenChecked(boolean tokenValid) {
		if (tokenValid) {
			context = this;
			intent = getIntent();
			// setupToolbar reads the intent field, so intent must be assigned on the line above
			// first.
			setupToolbar();
			// The operator extra is dereferenced right away for its URL, so the caller must always
			// supply it.
			final Operator operator = (Operator) intent.getSerializableExtra("operator");
			final ArrayList<Quantity> operatorAircraftVariantQuantityArray = (ArrayList<Quantity>) intent.getSerializableExtra("operatorAircraftVariantQuantityArray");
			final ArrayList<EngineType> operatorEngineTypeArray = (ArrayList<EngineType>) intent.getSerializableExtra("operatorEngineTypeArray");
			// Left as a raw list and handed unchanged to the image adapter.
			ArrayList operatorImageArray = (ArrayList) intent.getSerializableExtra("operatorImageArray");
			final String operatorWikipediaUrl = operator.getWikipediaUrl();
			TextView labelOperatorName = findViewById(R.id.labelOperatorName);
			ImageView buttonWikipedia = findViewById(R.id.buttonWikipedia);
			ImageView buttonShareImage = findViewById(R.id.buttonShareImage);
			ListView listAircraftVariants = findViewById(R.id.listOperatorAircraftVariantQuantities);
			ListView listEngineTypes = findViewById(R.id.listOperatorEngineTypes);
			ListView listImages = findViewById(R.id.listOperatorImages);
			labelOperatorName.setText(operator.getName());
			// Without a URL the button and the spacer next to it are both removed with GONE, so no
			// empty gap is left.
			if (operatorWikipediaUrl == null) {
				buttonWikipedia.setVisibility(View.GONE);
				findViewById(R.id.spacer).setVisibility(View.GONE);
			} else {
				buttonWikipedia.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(operatorWikipediaUrl));
						startActivity(intent);
					}
				});
			}
			// Only a null extra shows the placeholder; an empty list still shows the list view,
			// just with no rows.
			if (operatorAircraftVariantQuantityArray != null) {
				listAircraftVariants.setVisibility(View.VISIBLE);
				findViewById(R.id.noAircraftVariants).setVisibility(View.GONE);
				listAircraftVariants.setAdapter(new QuantityListArrayAdapter(this, operatorAircraftVariantQuantityArray));
				listAircraftVariants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						// Row position i indexes the same list the adapter was built from, so it
						// maps straight to the clicked Quantity.
						int aircraftVariantId = operatorAircraftVariantQuantityArray.get(i).getId();
						Intent aircraftVariantIntent = IntentUtils.createIntentForAircraftVariantDetailsEngineTypes(context, intent, aircraftVariantId);
						// Stores this class under the return key for the next screen, the same
						// pattern setupToolbar here uses to read its own back target.
						aircraftVariantIntent.putExtra("returnActivityAircraftVariantDetailsEngineTypes", OperatorAircraftVariantsEngineTypesActivity.class);
						startActivity(aircraftVariantIntent);
					}
				});
			} else {
				findViewById(R.id.noAircraftVariants).setVisibility(View.VISIBLE);
				listAircraftVariants.setVisibility(View.GONE);
			}
			if (operatorEngineTypeArray != null) {
				listEngineTypes.setVisibility(View.VISIBLE);
				findViewById(R.id.noEngineTypes).setVisibility(View.GONE);
				listEngineTypes.setAdapter(new EngineTypeListArrayAdapter(this, operatorEngineTypeArray));
				listEngineTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						int engineTypeId = operatorEngineTypeArray.get(i).getId();
						Intent engineTypeIntent = IntentUtils.createIntentForEngineTypeEngineVariantsAircraftVariants(context, intent, engineTypeId);
						engineTypeIntent.putExtra("returnActivityEngineTypeEngineVariantsAircraftVariants", OperatorAircraftVariantsEngineTypesActivity.class);
						startActivity(engineTypeIntent);
					}
				});
			} else {
				findViewById(R.id.noEngineTypes).setVisibility(View.VISIBLE);
				listEngineTypes.setVisibility(View.GONE);
			}
			if(operatorImageArray != null) {
				listImages.setVisibility(View.VISIBLE);
				findViewById(R.id.noImages).setVisibility(View.GONE);
				// Unlike the other two adapters, this one also receives the fragment manager and
				// the intent.
				listImages.setAdapter(new OperatorImageListArrayAdapter(this, operatorImageArray, getSupportFragmentManager(), intent));
			} else {
				findViewById(R.id.noImages).setVisibility(View.VISIBLE);
				listImages.setVisibility(View.GONE);
			}
			buttonShareImage.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// The fragment is added without a container view, and
					// commitNowAllowingStateLoss runs the transaction at once without throwing if
					// state has already been saved.
					AddImageFragment fragmentAddImage = AddImageFragment.newInstance(operator.getId());
					getSupportFragmentManager().beginTransaction().add(fragmentAddImage, "fragment_add_image").commitNowAllowingStateLoss();
				}
			});
			final TextView labelAircraftVariantsTab = findViewById(R.id.labelAircraftVariantsTab);
			final TextView labelEngineTypesTab = findViewById(R.id.labelEngineTypesTab);
			final TextView labelImagesTab = findViewById(R.id.labelImagesTab);
			// Always opens on the aircraft variants tab; currentTab is set before the listeners
			// below can compare against it.
			currentTab = "aircraft variants";
			openTab(currentTab);
			labelAircraftVariantsTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reopening the active tab is skipped; openTab is called before currentTab is
					// updated.
					if (!currentTab.equals("aircraft variants")) {
						openTab("aircraft variants");
						currentTab = "aircraft variants";
					}

				}
			});
			labelEngineTypesTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!currentTab.equals("engine types")) {
						openTab("engine types");
						currentTab = "engine types";
					}
				}
			});
			labelImagesTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!currentTab.equals("images")) {
						openTab("images");
						currentTab = "images";
					}
				}
			});
			LinearLayout footerShareRow = findViewById(R.id.footerShare);
			footerShareRow.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					int operatorId = operator.getId();
					// The share payload identifies the operator by its id alone.
					KeyValuePair[] keyValuePairArray = {new KeyValuePair("operatorId", operatorId)};
					ShareUtils.share(context, "operatorProfile", "this operator", keyValuePairArray);
				}
			});
		} else {
			// On a failed token check the splash screen is started; this activity is not finished
			// here.
			startActivity(new Intent(getBaseContext(), SplashActivity.class));
		}
	}

	/**
	 * For a known name, shows that tab's panel and hides the others with GONE so they take no
	 * space. Its selection marker is shown while the other markers are INVISIBLE, keeping their
	 * space, and its label is bolded while the rest revert to the default typeface. An
	 * unrecognised name changes nothing. The views are looked up again on each call.
	 */
	private void openTab(String tabName) {
		LinearLayout layoutAircraftVariantsTab = findViewById(R.id.layoutAircraftVariantsTab);
		LinearLayout layoutEngineTypesTab = findViewById(R.id.layoutEngineTypesTab);
		LinearLayout layoutImagesTab = findViewById(R.id.layoutImagesTab);
		TextView selectedAircraftVariants = findViewById(R.id.selectedAircraftVariants);
		TextView selectedEngineTypes = findViewById(R.id.selectedEngineTypes);
		TextView selectedImages = findViewById(R.id.selectedImages);
		TextView labelAircraftVariantsTab = findViewById(R.id.labelAircraftVariantsTab);
		TextView labelEngineTypesTab = findViewById(R.id.labelEngineTypesTab);
		TextView labelImagesTab = findViewById(R.id.labelImagesTab);
		if (tabName.equals("aircraft variants")) {
			selectedAircraftVariants.setVisibility(View.VISIBLE);
			selectedEngineTypes.setVisibility(View.INVISIBLE);
			selectedImages.setVisibility(View.INVISIBLE);
			layoutAircraftVariantsTab.setVisibility(View.VISIBLE);
			layoutEngineTypesTab.setVisibility(View.GONE);
			layoutImagesTab.setVisibility(View.GONE);
			labelAircraftVariantsTab.setTypeface(Typeface.DEFAULT_BOLD);
			labelEngineTypesTab.setTypeface(Typeface.DEFAULT);
			labelImagesTab.setTypeface(Typeface.DEFAULT);
		} else if (tabName.equals("engine types")) {
			selectedEngineTypes.setVisibility(View.VISIBLE);
			selectedAircraftVariants.setVisibility(View.INVISIBLE);
			selectedImages.setVisibility(View.INVISIBLE);
			layoutEngineTypesTab.setVisibility(View.VISIBLE);
			layoutAircraftVariantsTab.setVisibility(View.GONE);
			layoutImagesTab.setVisibility(View.GONE);
			labelEngineTypesTab.setTypeface(Typeface.DEFAULT_BOLD);
			labelAircraftVariantsTab.setTypeface(Typeface.DEFAULT);
			labelImagesTab.setTypeface(Typeface.DEFAULT);
		} else if (tabName.equals("images")) {
			selectedImages.setVisibility(View.VISIBLE);
			selectedAircraftVariants.setVisibility(View.INVISIBLE);
			selectedEngineTypes.setVisibility(View.INVISIBLE);
			layoutImagesTab.setVisibility(View.VISIBLE);
			layoutAircraftVariantsTab.setVisibility(View.GONE);
			layoutEngineTypesTab.setVisibility(View.GONE);
			labelImagesTab.setTypeface(Typeface.DEFAULT_BOLD);
			labelAircraftVariantsTab.setTypeface(Typeface.DEFAULT);
			labelEngineTypesTab.setTypeface(Typeface.DEFAULT);
		}
	}

	private void setupToolbar() {
		View toolbarRow = findViewById(R.id.toolbar);
		// The screen to go back to, supplied by whoever started this activity under this key.
		final Class returnClass = (Class) intent.getSerializableExtra("returnActivityOperatorAircraftVariantsEngineTypes");
		setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, ToolbarUtils.getActivityTitleText(getClass().toString()), 20);
		ImageView buttonArrowBack = toolbarRow.findViewById(R.id.buttonArrowBack);
		buttonArrowBack.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// setClass retargets the stored intent itself, so every extra received here is
				// carried back to the previous screen.
				intent.setClass(getBaseContext(), returnClass);
				startActivity(intent);
			}
		});
		ImageView buttonHome = toolbarRow.findViewById(R.id.buttonHome);
		buttonHome.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Home starts TitleActivity with a fresh intent, so none of this screen's extras
				// are passed on.
				Intent intent = new Intent(getBaseContext(), TitleActivity.class);
				startActivity(intent);
			}
		});
	}

}
