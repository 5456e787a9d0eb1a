/*
 * Lists the world regions read from the local AeropediaDAO and sends the chosen region back to the
 * screen that opened the list. onCreate calls checkForConnectionAndToken, whose answer comes back
 * through onTokenChecked. Only a valid token builds the toolbar and the list; an invalid one opens
 * the splash screen instead. Item clicks and the back button both start the same intent, which is
 * retargeted at the class given in the "returnActivityWorldRegionList" extra.
 */
package com.elrimex.aeropedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.WorldRegionListArrayAdapter;
import com.elrimex.aeropedia.classes.WorldRegion;
import com.elrimex.aeropedia.dao.AeropediaDAO;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;

public class WorldRegionListActivity extends MainActivity implements OnTokenRefreshResponseListener {
	/**
	 * Set only in onTokenChecked when the token is valid, before setupToolbar, whose back listener
	 * starts it.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_world_region_list);
		// This screen has nothing to share, so the footer is hidden before the token check runs.
		findViewById(R.id.footerShare).setVisibility(View.GONE);

		/* Check user token and network connection before anything happens. */
		checkForConnectionAndToken();
	}
	
	
	@Override
	public void onTokenChecked(boolean tokenValid) {
		if(tokenValid) {
			/* Point the intent back at the activity that opened this list. */
			intent = getIntent();
			intent.setClass(getBaseContext(), (Class<?>) intent.getSerializableExtra("returnActivityWorldRegionList"));
			setupToolbar();
			
			AeropediaDAO dao = new AeropediaDAO(WorldRegionListActivity.this);
			// Final so the click listener can index it; the adapter is built from this same list,
			// so click positions map straight onto it.
			final ArrayList<WorldRegion> worldRegionArray = dao.getWorldRegions();
			WorldRegionListArrayAdapter adapter = new WorldRegionListArrayAdapter(WorldRegionListActivity.this, worldRegionArray);
			ListView listView = findViewById(R.id.listWorldRegions);
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// Extras go onto the shared intent, so a later back click also carries the
					// last picked region.
					intent.putExtra("worldRegionId", worldRegionArray.get(position).getId());
					intent.putExtra("worldRegionName", worldRegionArray.get(position).getName());
					WorldRegionListActivity.this.startActivity(intent);
				}
			});
		}
		else {
			/* Open a splash screen. */
			startActivity(new Intent(getBaseContext(), SplashActivity.class));
		}
	}

	
	
	
	/**************************************************************************************
	 * Set up the toolbar.
	 **************************************************************************************/
    private void setupToolbar() {
    	// Both buttons are looked up inside the toolbar view rather than across the whole layout.
    	final View toolbar = findViewById(R.id.toolbar);
		setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, ToolbarUtils.getActivityTitleText(getClass().toString()), 18);
		
		
		/* Back button click. */
		ImageView imageView = toolbar.findViewById(R.id.buttonArrowBack);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(intent);
			}
		});

		/* Home button click. */
		imageView = toolbar.findViewById(R.id.buttonHome);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), TitleActivity.class);
				WorldRegionListActivity.this.startActivity(intent);
			}
		});	
    }
}
