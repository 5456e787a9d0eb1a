/*
 * Lists the engine variants passed in the "engineVariantArray" extra, once the inherited token
 * check reports a good token. Tapping a row sends the same intent on to the activity class named
 * in "returnActivityEngineVariantList", adding the chosen variant's id and name and a
 * "sentFromList" marker. The back arrow returns to that same class after removing the marker, and
 * a bad token sends the user to SplashActivity.
 */
package com.elrimex.aeropedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.EngineVariantListArrayAdapter;
import com.elrimex.aeropedia.classes.EngineVariant;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.util.ArrayList;

public class EngineVariantListActivity extends MainActivity implements OnTokenRefreshResponseListener {

	private Intent intent;
	private ListView listEngineVariant;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_engine_variant_list);

		LinearLayout buttonShare = findViewById(R.id.footerShare);
		// The share footer is hidden on this screen.
		buttonShare.setVisibility(View.GONE);

		checkForConnectionAndToken();
	}

	@Override
	public void onTokenChecked(boolean isTokenGood)
	{
		if(isTokenGood)
		{
			// Keeps the soft keyboard hidden while this list is shown.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			intent = getIntent();

			final ArrayList<EngineVariant> engineVariantArray = (ArrayList<EngineVariant>) intent.getSerializableExtra("engineVariantArray");

			setupToolbar();

			//get the list object
			listEngineVariant = findViewById(R.id.listEngineVariant);

			//create the adapter object for the list
			EngineVariantListArrayAdapter adapter = new EngineVariantListArrayAdapter(this, engineVariantArray);
			listEngineVariant.setAdapter(adapter);

			listEngineVariant.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The return class doubles as the destination for a selection, and reusing the
					// incoming intent forwards every received extra, including the full variant
					// list.
					intent.setClass(getBaseContext(), (Class) intent.getSerializableExtra("returnActivityEngineVariantList"));
					intent.putExtra("engineVariantId", engineVariantArray.get(position).getId());
					intent.putExtra("engineVariantName", engineVariantArray.get(position).getName());
					intent.putExtra("sentFromList", "engine variant list");
					startActivity(intent);
				}
			});
		}
		else
		{
			Intent intent = new Intent(getBaseContext(), SplashActivity.class);
			startActivity(intent);
		}
	}

	private void setupToolbar()
	{
		View toolbar = findViewById(R.id.toolbar);
		final Class returnClass = (Class) intent.getSerializableExtra("returnActivityEngineVariantList");

		setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, ToolbarUtils.getActivityTitleText(getClass().toString()), 20);

		ImageView arrowBack = toolbar.findViewById(R.id.buttonArrowBack);
		arrowBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Clears any marker left on the shared intent by an earlier row tap, so going back
				// is not reported as a selection.
				intent.removeExtra("sentFromList");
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

}
