/*
 * A search form for operators, filtered by aircraft class and by world region, both of which
 * arrive as extras on the launching intent. Picking a class or a region forwards the same intent,
 * with its current extras, to a list screen that is told to return here, and the choice comes back
 * as extras when this screen starts again. The class and region ids live both in fields and in the
 * intent; 0 means no filter, and the clear buttons remove the extras and reset the fields
 * together. A search asks IntentUtils for an operator list intent and shows a not-found label when
 * it gets null.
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
import com.elrimex.aeropedia.dao.AeropediaDAO;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.ShareUtils;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;

public class OperatorSearchActivity 
	extends MainActivity 
	implements
			OnTokenRefreshResponseListener {

	private Context context;
	private Intent intent;
	/**
	 * 0 means all aircraft classes; the same holds for worldRegionId.
	 */
	private int aircraftClassId;
	private String aircraftClassName;
	private int worldRegionId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operator_search);
		
		// The logo header is shown before the token check, unlike the rest of the screen.
		ToolbarUtils.showElrimexLogoHeader(this);
		
		// The remaining setup happens in onTokenChecked.
		checkForConnectionAndToken();
	}

	@Override
	public void onTokenChecked(boolean keepGoing) {
		if (keepGoing) {

			context = this;
			intent = getIntent();

			setupToolbar();

			final TextView textAircraftClass = findViewById(R.id.textAircraftClass);
			final TextView textWorldRegion = findViewById(R.id.textWorldRegion);
			final TextView textOperator = findViewById(R.id.textOperator);
			
			final ImageView buttonClearAircraftClass = findViewById(R.id.buttonClearAircraftClass);
			final ImageView buttonClearWorldRegion = findViewById(R.id.buttonClearWorldRegion);
			final ImageView buttonSearch = findViewById(R.id.buttonSearch);

			
			// A 0 or missing id both count as no class selected.
			if (intent.getIntExtra("aircraftClassId", 0) != 0) {
				aircraftClassId = intent.getIntExtra("aircraftClassId", 0);
				aircraftClassName = intent.getStringExtra("aircraftClassName");
				textAircraftClass.setTextColor(getResources().getColor(R.color.gray_dark));
				textAircraftClass.setText(aircraftClassName);
				buttonClearAircraftClass.setVisibility(View.VISIBLE);
			} else {  // no aircraft class passed in, so make sure its extras are removed
				// Removing these extras stops the intent that is forwarded to other screens from
				// carrying a class filter.
				intent.removeExtra("aircraftClassId");
				intent.removeExtra("aircraftClassName");
				aircraftClassId = 0;
				textAircraftClass.setTextColor(getResources().getColor(R.color.gray_medium_dark));
				textAircraftClass.setText("All (Default)");
				buttonClearAircraftClass.setVisibility(View.INVISIBLE);
			}

			if (intent.getIntExtra("worldRegionId", 0) != 0) {
				worldRegionId = intent.getIntExtra("worldRegionId", 0);
				textWorldRegion.setTextColor(getResources().getColor(R.color.gray_dark));
				textWorldRegion.setText(intent.getStringExtra("worldRegionName"));
				buttonClearWorldRegion.setVisibility(View.VISIBLE);
			} else {
				intent.removeExtra("worldRegionId");
				intent.removeExtra("worldRegionName");
				worldRegionId = 0;
				textWorldRegion.setTextColor(getResources().getColor(R.color.gray_medium_dark));
				textWorldRegion.setText("All (Default)");
				buttonClearWorldRegion.setVisibility(View.INVISIBLE);
			}
		
			textAircraftClass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Classes are loaded at click time and passed in the intent, along with this
					// class as the screen to return to.
					AeropediaDAO dao = new AeropediaDAO(context);
					final ArrayList<AircraftClass> aircraftClassArray = dao.getAircraftClasses();
					intent.setClass(getBaseContext(), AircraftClassListActivity.class);
					intent.putExtra("returnActivityAircraftClassList", OperatorSearchActivity.class);
					intent.putExtra("aircraftClassArray", aircraftClassArray);
					startActivity(intent);
				}
			});
			
			textWorldRegion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The region list gets the intent with the current class extras, so the class
					// choice survives the round trip.
					intent.setClass(getBaseContext(), WorldRegionListActivity.class);
					intent.putExtra("returnActivityWorldRegionList", OperatorSearchActivity.class);
					startActivity(intent);
				}
			});

			textOperator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This path always searches with both ids at 0, meaning all classes and all
					// regions, whatever filters are selected.
					int searchAircraftClassId = 0;
					int searchWorldRegionId = 0;
					Intent operatorListActivityIntent = IntentUtils.createIntentForOperatorList(context, intent, searchAircraftClassId, searchWorldRegionId);
					// A null intent is treated as no operators found, and the not-found label is
					// shown.
					if (operatorListActivityIntent != null) {
						operatorListActivityIntent.putExtra("aircraftClassId", searchAircraftClassId);
						operatorListActivityIntent.putExtra("worldRegionId", searchWorldRegionId);
						operatorListActivityIntent.putExtra("returnActivityOperatorList", OperatorSearchActivity.class);
						startActivity(operatorListActivityIntent);
					} else {
						final View labelNotFound = findViewById(R.id.labelNotFound);
						labelNotFound.setVisibility(View.VISIBLE);
					}
				}
			});
			
			buttonClearAircraftClass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent.removeExtra("aircraftClassId");
					intent.removeExtra("aircraftClassName");
					aircraftClassId = 0;
					textAircraftClass.setText("All (Default)");
					textAircraftClass.setEnabled(true);
					textAircraftClass.setTextColor(getResources().getColor(R.color.gray_medium_dark));
					buttonClearAircraftClass.setVisibility(View.INVISIBLE);
				}
			});
			
			buttonClearWorldRegion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent.removeExtra("worldRegionId");
					intent.removeExtra("worldRegionName");
					worldRegionId = 0;
					textWorldRegion.setText("All (Default)");
					textWorldRegion.setEnabled(true);
					textWorldRegion.setTextColor(getResources().getColor(R.color.gray_medium_dark));
					buttonClearWorldRegion.setVisibility(View.INVISIBLE);
				}
			});		
			
			buttonSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field ids go to IntentUtils, while the extras are read back from the
					// intent; the setup above and the clear buttons keep the two in step.
					Intent operatorListActivityIntent = IntentUtils.createIntentForOperatorList(context, intent, aircraftClassId, worldRegionId);
					if (operatorListActivityIntent != null) {
						int searchAircraftClassId = intent.getIntExtra("aircraftClassId", 0);
						int searchWorldRegionId = intent.getIntExtra("worldRegionId", 0);
						operatorListActivityIntent.putExtra("aircraftClassId", searchAircraftClassId);
						operatorListActivityIntent.putExtra("worldRegionId", searchWorldRegionId);
						operatorListActivityIntent.putExtra("returnActivityOperatorList", OperatorSearchActivity.class);
						startActivity(operatorListActivityIntent);
					} else {
						final View labelNotFound = findViewById(R.id.labelNotFound);
						labelNotFound.setVisibility(View.VISIBLE);
					}
				}
			});		
			
			final LinearLayout footerShare = findViewById(R.id.footerShare);
			footerShare.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	// Shares the app in general, not this search.
			    	ShareUtils.shareAeropedia(getBaseContext());
				}
			});	
			
		} else {  // else redirect to the splash screen
			Intent splashActivityIntent = new Intent(getBaseContext(), SplashActivity.class);
			startActivity(splashActivityIntent);
		}
		
	}
	
	private void setupToolbar() {
		View toolbar = findViewById(R.id.toolbar);
		// The screen that the back button returns to; the back button reuses the intent, so the
		// filter extras go with it.
		final Class returnActivityClass = (Class) intent.getSerializableExtra("returnActivityOperatorSearch");
		
		// The title is looked up by this class's name string.
		String activityTitleText = ToolbarUtils.getActivityTitleText(getClass().toString()); 
		setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, activityTitleText, 20);
		
		ImageView buttonArrowBack = toolbar.findViewById(R.id.buttonArrowBack);
		buttonArrowBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
