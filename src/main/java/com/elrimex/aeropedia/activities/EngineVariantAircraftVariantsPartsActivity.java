/*
 * Shows one engine variant on two tabs, its aircraft variants and its parts, from data passed in
 * the starting intent. Setup waits for the inherited token check: onCreate only sets the layout,
 * and a good token in onTokenChecked reads the extras and wires up every view. Parts are grouped
 * by description, the groups are ordered by descriptionOrder, and they appear in an expandable
 * list that keeps at most one group open. Parts access is read from the "userInfo" preferences;
 * without it a PurchasesManager is started, a purchase result updates that flag, and closing a
 * dialog restarts this activity on the expanded group.
 */
package com.elrimex.aeropedia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.AircraftVariantListArrayAdapter;
import com.elrimex.aeropedia.adapters.EngineVariantPartListMapAdapter;
import com.elrimex.aeropedia.classes.AircraftVariant;
import com.elrimex.aeropedia.classes.EngineVariant;
import com.elrimex.aeropedia.classes.EngineVariantPart;
import com.elrimex.aeropedia.classes.KeyValuePair;
import com.elrimex.aeropedia.dao.AeropediaDAO;
import com.elrimex.aeropedia.fragments.MessageFragment;
import com.elrimex.aeropedia.fragments.OfferForSaleFragment;
import com.elrimex.aeropedia.interfaces.OnBillingConnectionListener;
import com.elrimex.aeropedia.interfaces.OnBillingPurchaseListener;
import com.elrimex.aeropedia.interfaces.OnDialogFragmentClosedListener;
import com.elrimex.aeropedia.interfaces.OnLLPAccessPurchaseButtonClickedListener;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.PurchasesManager;
import com.elrimex.aeropedia.utils.ShareUtils;
import com.elrimex.aeropedia.utils.UserActivityLogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class EngineVariantAircraftVariantsPartsActivity extends MainActivity implements
		OnTokenRefreshResponseListener,
		OnLLPAccessPurchaseButtonClickedListener,
		OnBillingConnectionListener,
		OnBillingPurchaseListener,
		OnDialogFragmentClosedListener

{

	/**
	 * Read once from getIntent() and then changed in place by several handlers, so extras added
	 * here travel with every later navigation that reuses it.
	 */
	private Intent intent;
	private ListView listEngineVariantAircraftVariants;
	private ExpandableListView listEngineVariantParts;
	/**
	 * Keys are part descriptions and values are the parts that share that description, kept in
	 * descriptionOrder order so key index equals group position in the list.
	 */
	private LinkedHashMap<String, ArrayList<EngineVariantPart>> engineVariantPartDescriptionMap;
	ArrayList<AircraftVariant> engineVariantAircraftVariantsArray;
	EngineVariant engineVariant;
	private String currentTab;
	/**
	 * 0 means no description group should be opened when the screen is built.
	 */
	private int partDescriptionId;
	private PurchasesManager purchasesManager;
	private Context context;
	private Activity activity;
	private String llpsAccessProductId;
	/**
	 * Group index to open on start; -1 when no id was passed or its description is not a key of
	 * the map.
	 */
	private Integer selectedGroupPositionId;
	/**
	 * Index of the open group, or -1 for none; the expand listener uses it to close the previous
	 * group and onDialogFragmentClosed uses it to find the description.
	 */
	private int currentlyExpandedPosition;
	ArrayList<EngineVariantPart> engineVariantPartsArray;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_engine_variant_aircraft_variants_parts);
		// The rest of setup runs in onTokenChecked, which needs this layout to be set already.
		checkForConnectionAndToken();
	}

	/**
	 * Wraps the whole map as the single element of a list for the adapter; hasPartsAccess is
	 * passed through so the adapter can render locked or unlocked rows. An empty map shows the "no
	 * parts" text instead.
	 */
	private void fillListEngineVariantParts(LinkedHashMap<String, ArrayList<EngineVariantPart>> engineVariantPartDescriptionMap, boolean hasPartsAccess)
	{
		// create the adapter object for the parts list

		if(engineVariantPartDescriptionMap.size() != 0)
		{
			ArrayList<LinkedHashMap<String, ArrayList<EngineVariantPart>>> engineVariantPartCategoriesArray = new ArrayList<>();
			engineVariantPartCategoriesArray.add(engineVariantPartDescriptionMap);

			EngineVariantPartListMapAdapter adapter = new EngineVariantPartListMapAdapter(this, engineVariantPartCategoriesArray, intent, getSupportFragmentManager(), hasPartsAccess);

			listEngineVariantParts.setAdapter(adapter);
		}
		else
		{
			TextView txtNoParts = findViewById(R.id.noParts);
			txtNoParts.setVisibility(View.VISIBLE);
			listEngineVariantParts.setVisibility(View.GONE);
		}
	}

	/**
	 * Only null triggers the "no aircraft variants" text; an empty but non-null list gets an
	 * adapter with no rows.
	 */
	private void fillListEngineVariantAircraftVariants(ArrayList<AircraftVariant> aircraftVariantArray)
	{
		// create the adapter object for the aircraft variants list

		if(aircraftVariantArray != null)
		{
			AircraftVariantListArrayAdapter adapter = new AircraftVariantListArrayAdapter(this, aircraftVariantArray);
			listEngineVariantAircraftVariants.setAdapter(adapter);
		}
		else
		{
			TextView txtNoAircraftVariants = findViewById(R.id.noAircraftVariants);
			txtNoAircraftVariants.setVisibility(View.VISIBLE);
			listEngineVariantAircraftVariants.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows one tab's layout and marker and bolds its label while hiding the other. A string other
	 * than the two known tab names records currentTab but leaves every view unchanged.
	 */
	private void openTab(String tab)
	{
		currentTab = tab;
		LinearLayout layoutAircraftVariantsTab = findViewById(R.id.layoutAircraftVariantsTab);
		LinearLayout layoutPartsTab = findViewById(R.id.layoutPartsTab);

		TextView selectedAircraftVariants = findViewById(R.id.selectedAircraftVariants);
		TextView selectedParts = findViewById(R.id.selectedParts);

		TextView labelAircraftVariantsTab = findViewById(R.id.labelAircraftVariantsTab);
		TextView labelPartsTab = findViewById(R.id.labelPartsTab);

		if(tab.equals("aircraft variants"))
		{
			selectedAircraftVariants.setVisibility(View.VISIBLE);
			selectedParts.setVisibility(View.INVISIBLE);

			layoutAircraftVariantsTab.setVisibility(View.VISIBLE);
			layoutPartsTab.setVisibility(View.GONE);

			labelAircraftVariantsTab.setTypeface(Typeface.DEFAULT_BOLD);
			labelPartsTab.setTypeface(Typeface.DEFAULT);
		}
		else if (tab.equals("parts"))
		{
			selectedParts.setVisibility(View.VISIBLE);
			selectedAircraftVariants.setVisibility(View.INVISIBLE);

			layoutPartsTab.setVisibility(View.VISIBLE);
			layoutAircraftVariantsTab.setVisibility(View.GONE);

			labelPartsTab.setTypeface(Typeface.DEFAULT_BOLD);
			labelAircraftVariantsTab.setTypeface(Typeface.DEFAULT);
		}
	}

	private void setupToolbar()
	{
		View toolbar = findViewById(R.id.toolbar);
		// The back target comes from the caller through this extra and is fixed when the toolbar
		// is built.
		final Class returnClass = (Class) intent.getSerializableExtra("returnActivityEngineVariantParts");

		setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, "Engines", 22);

		ImageView arrowBack = toolbar.findViewById(R.id.buttonArrowBack);
		arrowBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Reuses the activity's own intent, so all extras received here, including any
				// added later, go back to the caller.
				intent.setClass(getBaseContext(), returnClass);
				startActivity(intent);
			}
		});

		ImageView buttonHome = toolbar.findViewById(R.id.buttonHome);
		buttonHome.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getBaseContext(), TitleActivity.class);
				startActivity(intent);
			}
		});
    }

	@Override
    public void onTokenChecked(boolean isTokenGood)
	{
		if(isTokenGood)
		{
			// All fields are set here, not in onCreate; a bad token sends the user to
			// SplashActivity instead.
			intent = getIntent();
			context = this;
			activity = this;
			llpsAccessProductId = getResources().getString(R.string.LLPS_ACCESS_PRODUCT_ID);

			setupToolbar();

			engineVariant = (EngineVariant) intent.getSerializableExtra("engineVariant");
			engineVariantPartsArray = (ArrayList<EngineVariantPart>) intent.getSerializableExtra("engineVariantPartsArray");
			engineVariantAircraftVariantsArray = (ArrayList<AircraftVariant>) intent.getSerializableExtra("engineVariantAircraftVariantsArray");
			// Missing extra gives 0, meaning no group is preselected.
			partDescriptionId = intent.getIntExtra("partDescriptionId", 0);

			TextView labelEngineVariantName = findViewById(R.id.labelEngineVariantName);
			ImageView buttonOfferForSale = findViewById(R.id.buttonOfferForSale);

			listEngineVariantParts = findViewById(R.id.listEngineVariantParts);
			listEngineVariantAircraftVariants = findViewById(R.id.listEngineVariantAircraftVariants);

			labelEngineVariantName.setText(engineVariant.getName());

			fillListEngineVariantAircraftVariants(engineVariantAircraftVariantsArray);

			if(engineVariantPartsArray != null)
			{
				// Groups parts by description while keeping first-seen order, e.g. parts A("Fan"),
				// B("Disk"), C("Fan") give {Fan:[A,C], Disk:[B]}.
				engineVariantPartDescriptionMap = new LinkedHashMap<>();
				for (EngineVariantPart engineVariantPart : engineVariantPartsArray)
				{
					String engineVariantPartDescription = engineVariantPart.getDescription();

					if (engineVariantPartDescriptionMap.containsKey(engineVariantPartDescription))
					{
						// Key is already present, update the ArrayList value.
						engineVariantPartDescriptionMap.get(engineVariantPartDescription).add(engineVariantPart);
					}
					else
					{
						// Key is not present, add the key/value pair in the table.
						engineVariantPartDescriptionMap.put(engineVariantPartDescription, new ArrayList<EngineVariantPart>());
						engineVariantPartDescriptionMap.get(engineVariantPartDescription).add(engineVariantPart);
					}
				}

				//reorder map
				ArrayList<ArrayList<EngineVariantPart>> engineVariantPartDescriptionMapValuesArray = new ArrayList<>(engineVariantPartDescriptionMap.values());
				// Each group is non-empty because it is created together with its first part, so
				// get(0) is always present.
				Collections.sort(engineVariantPartDescriptionMapValuesArray, new Comparator<ArrayList<EngineVariantPart>>()
				{
					@Override
					public int compare(ArrayList<EngineVariantPart> firstItem, ArrayList<EngineVariantPart> secondItem)
					{
						// Compares groups by the descriptionOrder of their first part; e.g. Fan
						// with order 2 and Disk with order 1 sort to [Disk, Fan]. Collections.sort
						// is stable, so equal orders keep first-seen order.
						return Integer.valueOf(firstItem.get(0).getDescriptionOrder()).compareTo(Integer.valueOf(secondItem.get(0).getDescriptionOrder()));
					}
				});

				// LinkedHashMap iterates in insertion order, so clearing and re-inserting the
				// sorted groups is what puts the map itself into sorted order.
				engineVariantPartDescriptionMap.clear();
				for (ArrayList<EngineVariantPart> descriptionGroup : engineVariantPartDescriptionMapValuesArray)
				{
					engineVariantPartDescriptionMap.put(descriptionGroup.get(0).getDescription(), descriptionGroup);
				}

				currentlyExpandedPosition = -1;

                // Turns the passed description id into a name through the DAO, then into the
                // name's index among the sorted keys; indexOf gives -1 when the name is absent.
                if(partDescriptionId != 0)
				{
					AeropediaDAO aeropediaDAO = new AeropediaDAO(context);

                    String descriptionName = aeropediaDAO.getDescriptionNameByDescriptionId(partDescriptionId);

                    List<String> descriptionsArrayList = new ArrayList<>();

					descriptionsArrayList.addAll(engineVariantPartDescriptionMap.keySet());

					selectedGroupPositionId = descriptionsArrayList.indexOf(descriptionName);
				}
				else
				{
					selectedGroupPositionId = -1;
				}

				// Keeps the list an accordion: expanding a different group collapses the one
				// recorded before and then scrolls to the new one.
				listEngineVariantParts.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
				{
					@Override
					public void onGroupExpand(int groupPosition)
					{
						if(currentlyExpandedPosition != groupPosition)
						{
							if (currentlyExpandedPosition != -1)
							{
								listEngineVariantParts.collapseGroup(currentlyExpandedPosition);
							}

							currentlyExpandedPosition = groupPosition;
							listEngineVariantParts.setSelectedGroup(groupPosition);
						}
					}
				});

				// runOnUiThread runs the block at once when already on the UI thread and posts it
				// otherwise, so the adapter and expansion changes happen on the UI thread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);

						// Defaults to false when the flag was never written.
						boolean hasPartAccess = sharedPreferences.getBoolean("hasPartsAccess", false);

						if(hasPartAccess)
						{
							fillListEngineVariantParts(engineVariantPartDescriptionMap, true);

							String sentFromList = intent.getStringExtra("sentFromList");
							Integer selectedGroupPosition = selectedGroupPositionId;

							// Opens the parts tab and expands the preselected group only when a
							// matching description was found.
							if(selectedGroupPosition != null && selectedGroupPosition != -1)
							{
								openTab("parts");
								currentTab = "parts";
								listEngineVariantParts.setSelectedGroup(selectedGroupPosition);
								listEngineVariantParts.expandGroup(selectedGroupPosition);
								currentlyExpandedPosition = selectedGroupPosition;
							}
							// Drops the marker from the reused intent so later navigation does not
							// carry it along.
							intent.removeExtra("sentFromList");
						}
						else
						{
							// purchasesManager exists only after this branch runs;
							// onLLPAccessPurchaseButtonClicked depends on it.
							purchasesManager = new PurchasesManager(activity);
							purchasesManager.startConnection();

							fillListEngineVariantParts(engineVariantPartDescriptionMap, false);
						}
					}
				});
			}
			else
			{
				TextView txtNoParts = findViewById(R.id.noParts);
				txtNoParts.setVisibility(View.VISIBLE);
				listEngineVariantParts.setVisibility(View.GONE);
			}

			buttonOfferForSale.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Marks this activity as the caller on the shared intent; the fragment itself
					// receives only the engine variant name.
					intent.putExtra("callingActivityOfferForSaleFragment", EngineVariantAircraftVariantsPartsActivity.class);

					OfferForSaleFragment fragment = OfferForSaleFragment.newInstance(null, null, null, engineVariant.getName(), null, null, null, null);
					getSupportFragmentManager().beginTransaction().add(fragment, "fragment_offer_for_sale").commitNowAllowingStateLoss();
				}
			});

			listEngineVariantAircraftVariants.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Position indexes the same list that was given to the aircraft variants
					// adapter.
					int aircraftVariantId = engineVariantAircraftVariantsArray.get(position).getId();

					Intent intentAircraftVariantDetailsEngineTypes = IntentUtils.createIntentForAircraftVariantDetailsEngineTypes(context, intent, aircraftVariantId);
					intentAircraftVariantDetailsEngineTypes.putExtra("returnActivityAircraftVariantDetailsEngineTypes", EngineVariantAircraftVariantsPartsActivity.class);
					startActivity(intentAircraftVariantDetailsEngineTypes);
				}
			});

			TextView labelAircraftVariantsTab = findViewById(R.id.labelAircraftVariantsTab);
			TextView labelPartsTab = findViewById(R.id.labelPartsTab);

			currentTab = "aircraft variants";

			labelAircraftVariantsTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTab("aircraft variants");
					currentTab = "aircraft variants";
				}
			});

			labelPartsTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTab("parts");
					currentTab = "parts";
				}
			});

			LinearLayout buttonShare = findViewById(R.id.footerShare);
			buttonShare.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					int engineVariantId = engineVariant.getId();
					// The shared link carries one key/value pair, the engine variant id.
					KeyValuePair[] keyValuePairArray = new KeyValuePair[1];
					keyValuePairArray[0] = new KeyValuePair("engineVariantId", engineVariantId);

					ShareUtils.share(context, "engineVariantProfile", "this engine variant", keyValuePairArray);
				}
			});
		}
		else
		{
			Intent intent = new Intent(getBaseContext(), SplashActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onLLPAccessPurchaseButtonClicked()
	{
		// Starts the store purchase flow for the LLP access product; the result arrives in
		// onBillingPurchase.
		purchasesManager.promptUserForPurchase(llpsAccessProductId);
	}

	@Override
	public void onBillingPurchase(int responseCode, List<Purchase> purchases)
	{
		// Sets hasPartsAccess to true only for an OK response with at least one purchase whose SKU
		// equals the LLP product id; cancelled or failed responses set false, and failures also
		// show an error dialog. The editor is written again at the end so each branch's value is
		// stored.
		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

		if (responseCode == BillingClient.BillingResponse.OK && purchases != null && purchases.size() != 0)
		{
			for (Purchase purchase : purchases)
			{
				String purchaseProductId = purchase.getSku();
				if(purchaseProductId.equals(llpsAccessProductId))
				{
					// Logs the purchase, stores the flag immediately, and thanks the user in a
					// message dialog.
					UserActivityLogUtils.logUserActivity(this, "PURCHASED_AEROPEDIA_LLP_BUTTON");

					sharedPreferencesEditor.putBoolean("hasPartsAccess", true);

					sharedPreferencesEditor.apply();
					sharedPreferencesEditor.commit();

					MessageFragment fragment = MessageFragment.newInstance("Thank you for your purchase!  You can now access LLPs.", 0);
					getSupportFragmentManager().beginTransaction().add(fragment, "fragment_message").commitNowAllowingStateLoss();
				}
				else
				{
					sharedPreferencesEditor.putBoolean("hasPartsAccess", false);
				}
			}
		}
		else if (responseCode == BillingClient.BillingResponse.USER_CANCELED)
		{
			// Handle an error caused by a user cancelling the purchase flow.
			sharedPreferencesEditor.putBoolean("hasPartsAccess", false);
		}
		else
		{
			sharedPreferencesEditor.putBoolean("hasPartsAccess", false);
			showMessageDialogInMainThread("There was an issue purchasing this product.  Please try again later.");
		}

		sharedPreferencesEditor.apply();
		sharedPreferencesEditor.commit();
	}

	@Override
	public void onBillingConnection(boolean isBillingConnected)
	{

	}

	/**
	 * Turns the open group back into a description id through the DAO, adds it and a "llp access
	 * purchase" marker to the intent, and starts this activity again, so it rereads the access
	 * flag and reopens that group. Needs currentlyExpandedPosition to be a valid group index.
	 */
	@Override
	public void onDialogFragmentClosed(int callingFragmentIdentifier)
	{
		List<String> descriptionsArrayList = new ArrayList<>();

		descriptionsArrayList.addAll(engineVariantPartDescriptionMap.keySet());
		String descriptionName = descriptionsArrayList.get(currentlyExpandedPosition);

		AeropediaDAO aeropediaDAO = new AeropediaDAO(context);

		int partDescriptionId = aeropediaDAO.getDescriptionIdByDescriptionName(descriptionName);

		intent.putExtra("sentFromList", "llp access purchase");
		intent.putExtra("partDescriptionId", partDescriptionId);

		startActivity(intent);
	}
}
