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

/**
 * Search screen that narrows parts by an optional part number, then engine type, then engine
 * variant. The screen is built only after onTokenChecked reports a valid token, so the fields and
 * listeners are not set up before that callback.
 */
public class PartSearchActivity extends MainActivity implements OnTokenRefreshResponseListener {


	// INSTANCE VARS
	private Context context;
	/**
	 * The launching intent is reused as a state carrier: list screens are started with this same
	 * intent, so the extras it holds come back when they return here. The reset methods remove
	 * extras from it so a cleared choice does not come back.
	 */
	private Intent intent;
	
	/**
	 * Zero means no part was chosen, and the search button and the engine type list both branch on
	 * that.
	 */
	private int partId;
	private String partNumber;
	
	private int engineTypeId;
	
	private int engineVariantId;
	private String engineVariantName;
	
	

	
	
	// ACTIVITY LIFE CYCLE
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The token check runs on every create, and setup is deferred to onTokenChecked.
		super.onCreate(savedInstanceState);

		// Set the layout xml
		this.setContentView(R.layout.activity_part_search);

		// Show the header
		ToolbarUtils.showElrimexLogoHeader(this);

		// Check for connection and valid token
		this.checkForConnectionAndToken();
	

	} // END ACTIVITY LIFECYCLE
	
	
	
	
	// TOKEN CHECK
	@Override
	public void onTokenChecked(boolean isTokenValid) {

		// If token is valid, do the thing
		if (isTokenValid) {

			
			// Get the intent the created this activity
			this.intent = getIntent();
			
			// Set the context
			this.context = this;
			
			// Set the toolbar
			this.setupToolbar();
			
			// Get the view controls
			final TextView textPartNumber = this.findViewById(R.id.textPartNumber);
			final TextView textEngineType = this.findViewById(R.id.textEngineType);
			final TextView textEngineVariant = this.findViewById(R.id.textEngineVariant);
			
			TextView labelNotFound = findViewById(R.id.labelNotFound);
			
			ImageView buttonClearPartNumber = this.findViewById(R.id.buttonClearPartNumber);
			ImageView buttonClearEngineType = this.findViewById(R.id.buttonClearEngineType);
			ImageView buttonClearEngineVariant = this.findViewById(R.id.buttonClearEngineVariant);
			ImageView buttonSearch = this.findViewById(R.id.buttonSearch);
			
			// Get a refference to the previous activity
			String previousActivity = this.intent.getStringExtra("sentFromList");
			
			// Get the bundle data if applicable
			if(this.intent.getIntExtra("partId", 0) != 0)
			{
				// An id of 0 reads as "no part", so a part whose id is 0 could never be selected
				// here.
				this.partId = this.intent.getIntExtra("partId", 0);
				this.partNumber = this.intent.getStringExtra("partNumber");			
				
				this.setTextboxStatePartNumber(2, this.partNumber);
				
				// Coming back from the part list means a new part was picked, so any earlier
				// engine type and variant may not fit it and are cleared.
				if(previousActivity != null && previousActivity.equals("part number list"))
				{
					this.resetEngineType();
					this.resetEngineVariant();
					
					this.setTextboxStateEngineType(1, "");
					this.setTextboxStateEngineVariant(0, "");
					
					this.setButtonStateSearch(0);
					
					// Removing the marker stops a later return from another list from clearing the
					// choices again.
					this.intent.removeExtra("sentFromList");
				}
			}
			else
				this.setTextboxStatePartNumber(1, "");					
			
			// Engine type is handled after part number so that, when a type is set but no part is,
			// it can lock the part number box afterwards.
			if(this.intent.getIntExtra("engineTypeId", 0) != 0)
			{
				this.engineTypeId = this.intent.getIntExtra("engineTypeId", 0);
				String engineTypeName = this.intent.getStringExtra("engineTypeName");
				
				this.setTextboxStateEngineType(2, engineTypeName);
				
				// Disable the part number box if no part is specified
				if(this.intent.getIntExtra("partId", 0) == 0)
				{
					// Once a type is chosen without a part, the part number box is disabled.
					// Clearing the type reopens it.
					this.setTextboxStatePartNumber(0, "");
				}
				
				// A newly picked engine type clears any earlier variant, because that variant may
				// not belong to the new type.
				if(previousActivity != null && previousActivity.equals("engine type list"))
				{
					this.resetEngineVariant();
					
					this.setTextboxStateEngineVariant(1, "");
					
					this.setButtonStateSearch(0);
					
					this.intent.removeExtra("sentFromList");
				}
									
				AeropediaDAO aeroMePediaDAO = new AeropediaDAO(this.context);
				
				// If the type has no variants, the variant box stays disabled and search stays
				// off, since search needs a variant id.
				if(aeroMePediaDAO.engineTypeHasEngineVariants(this.engineTypeId))
				{
					labelNotFound.setVisibility(View.INVISIBLE);
				
					if(this.intent.getIntExtra("engineVariantId", 0) != 0)
					{
						this.engineVariantId = this.intent.getIntExtra("engineVariantId", 0);
						this.engineVariantName = this.intent.getStringExtra("engineVariantName");	
						
						this.setTextboxStateEngineVariant(2, this.engineVariantName);
						
						// Search is enabled only when both a type and a variant are set. Every
						// other path sets it to disabled.
						this.setButtonStateSearch(1);
					}
					else
					{
						this.resetEngineVariant();
												
						this.setTextboxStateEngineVariant(1, "");
						
						this.setButtonStateSearch(0);
					}
				}
				else
				{
					this.resetEngineVariant();
					
					this.setTextboxStateEngineVariant(0, "");
					
					this.setButtonStateSearch(0);
					
					labelNotFound.setVisibility(View.VISIBLE);
					labelNotFound.setText("This engine type does not have any variants with parts associated with them.");
				}				
			}
			else
			{
				// With no type chosen, the variant stays disabled until a type is picked.
				this.resetEngineType();
				this.resetEngineVariant();
				
				this.setTextboxStateEngineType(1, "");
				this.setTextboxStateEngineVariant(0, "");
				
				this.setButtonStateSearch(0);
 			}
			
								
			
			
			//// Click Listeners
			// Part Number textbox clicked
			textPartNumber.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View view) {
					
					// Passing 0, 0 appears to request the list without narrowing by type or
					// variant.
					Intent partListIntent = IntentUtils.createIntentForPartNumberList(context, intent, 0, 0);
					
					// Set the return activity
					partListIntent.putExtra("returnActivityPartNumberList", PartSearchActivity.class);
					
					// Go to the next activity
					context.startActivity(partListIntent);
				}
			});	
			
			
			// Engine Type textbox clicked
			textEngineType.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View view) {
					
					ArrayList<EngineType> engineTypeArrayList = new ArrayList<EngineType>();
					
					AeropediaDAO aeroMePediaDAO = new AeropediaDAO(context);
					
					// With no part chosen, all engine types are listed. Otherwise only the types
					// linked to that part are listed.
					if(partId == 0)
						engineTypeArrayList = aeroMePediaDAO.getEngineTypes();
					else
						engineTypeArrayList = aeroMePediaDAO.getEngineTypesByPartNumber(partId);
					
					// Add the data to the intent
					intent.setClass(getBaseContext(), EngineTypeListActivity.class);
					// The list is stored on the shared intent, so it stays there on later launches
					// until it is overwritten.
					intent.putExtra("engineTypeArray", engineTypeArrayList);	
					
					// Set the return activity
					intent.putExtra("returnActivityEngineTypeList", PartSearchActivity.class);
										
					startActivity(intent);
				}
				
			});
			
			
			// Engine Variant textbox clicked
			textEngineVariant.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View view) {
					
					
					AeropediaDAO aeroMePediaDAO = new AeropediaDAO(context);
					// partId may be 0 here. The DAO receives it as is.
					ArrayList<EngineVariant> engineVariantArrayList = aeroMePediaDAO.getEngineVariants(engineTypeId, partId);
					
					
					// Add the data to the intent
					intent.setClass(getBaseContext(), EngineVariantListActivity.class);
					// The variant list is stored on the shared intent, so it stays there on later
					// launches until it is overwritten.
					intent.putExtra("engineVariantArray", engineVariantArrayList);		
					
					// Set the return activity
					intent.putExtra("returnActivityEngineVariantList", PartSearchActivity.class);
										
					startActivity(intent);
				}
			});

			
			// Clear Part Number
			buttonClearPartNumber.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View view) {
					
					// Reset data
					resetEngineType();
					resetEngineVariant();
					// Clearing the part also clears the type and variant, because those lists may
					// have been narrowed by the part.
					resetPartNumber();
					
					// Reset text boxes
					setTextboxStatePartNumber(1, "");
					setTextboxStateEngineType(1, "");
					setTextboxStateEngineVariant(0, "");
					labelNotFound.setVisibility(View.INVISIBLE);
					
					// Reset the search button
					setButtonStateSearch(0);
				}
			});	
			
			
			// Clear Engine Type
			buttonClearEngineType.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View view) {
					// Reset data
					resetEngineType();
					resetEngineVariant();
					
					// Reset text boxes
					setTextboxStateEngineType(1, "");
					setTextboxStateEngineVariant(0, "");
					labelNotFound.setVisibility(View.INVISIBLE);
					
					// Reset the search button
					setButtonStateSearch(0);
					
					// Set the part number box to be "open" if no part specified
					if(partId == 0)
					{
						// The part number box is reopened only when no part is held. If a part is
						// set, its box keeps showing the part.
						setTextboxStatePartNumber(1, "");
					}
				}
			});	
			
			
			// Clear Engine Variant
			buttonClearEngineVariant.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View view) {
					
					// Reset the data
					resetEngineVariant();
					
					// Reset the text boxes
					setTextboxStateEngineVariant(1, "");
					
					// Reset the search button
					setButtonStateSearch(0);
				}
			});	

			
			
			// Search button clicked
			buttonSearch.setOnClickListener(new View.OnClickListener() {
				 
				// A chosen part leads to its details for the selected variant. Without a part, the
				// screen shows all parts of the variant.
				@Override
				public void onClick(View view) {
					
					// If the the parts was initialized from a search by part number, 
					// take the user to the part details
					if(partId != 0)
					{
						// Add the data to the intent
						Intent partDetailsIntent = IntentUtils.createIntentForPartDetails(context, intent, partId, engineVariantId);
						
						// Set the return activity
						partDetailsIntent.putExtra("returnActivityPartDetails", PartSearchActivity.class);
						
						// Start the new activity
						startActivity(partDetailsIntent);
					}
					else
					{
						// Add the data to the intent
						Intent engineVariantPartsIntent = IntentUtils.createIntentForEngineVariantAircraftVariantsParts(context, intent, engineVariantId, false);	
						
						// Set the return activity
						engineVariantPartsIntent.putExtra("returnActivityEngineVariantParts", PartSearchActivity.class);
						
						// Start the new activity
						startActivity(engineVariantPartsIntent);
					}
				}
			});	
				

			// Share features
			LinearLayout footerShare = findViewById(R.id.footerShare);
			footerShare.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View view) {
					Context context = getBaseContext();
					ShareUtils.shareAeropedia(context);
				}
				
			});	
			
		}
		else
		{
			// If token is invalid, go to the splash activity
			Intent splashIntent = new Intent(getBaseContext(), SplashActivity.class);
			this.startActivity(splashIntent);
		}
	}
	
	
	
	
	// PRIVATE METHODS

	private void resetEngineVariant()
	{
		// Reset the data
		this.engineVariantId = 0;	
		
		// Remove the data from the intent
		this.intent.removeExtra("engineVariantId");
		// Clears the variant choice in the field and in the shared intent, so it is not restored
		// on the next create.
		this.intent.removeExtra("engineVariantName");
	} 
	
	
	private void resetEngineType()
	{
		// Reset data
		this.engineTypeId = 0;		
		
		// Remove the data from the intent
		this.intent.removeExtra("engineTypeId");
		// Clears the engine type choice in the field and in the shared intent, so it is not
		// restored on the next create.
		this.intent.removeExtra("engineTypeName");
	}
	
	
	private void resetPartNumber()
	{
		// Reset data
		this.partId = 0;
		
		// Remove the data from the intent
		this.intent.removeExtra("partId");
		// Clears the part choice in the field and in the shared intent, so it is not restored on
		// the next create.
		this.intent.removeExtra("partNumber");
	}
	
	
	/**
	 * state 0 means disabled and empty, 1 means open for selection with a placeholder, and 2 means
	 * it shows data with a clear button. Any other value changes nothing, and data is used only in
	 * state 2.
	 */
	private void setTextboxStatePartNumber(int state, String data)
	{
		TextView textPartNumber = this.findViewById(R.id.textPartNumber);
		ImageView buttonClearPartNumber = this.findViewById(R.id.buttonClearPartNumber);
		LinearLayout outerBoxPartNumber = this.findViewById(R.id.outerBoxPartNumber);
		
		if(state == 0)
		{
			// Show the empty textbox, but disable it and hide the clear button
			outerBoxPartNumber.setBackground(this.getResources().getDrawable(R.drawable.textbox_rounded_bordered_disabled));

			textPartNumber.setTextColor(this.getResources().getColor(R.color.gray_medium_dark));
			textPartNumber.setText("Part Number (Optional)");	
			textPartNumber.setEnabled(false);
			
			buttonClearPartNumber.setVisibility(View.INVISIBLE);
		}
		else if(state == 1)
		{
			// Set the textbox to be left "open" for input, and have the active text listeners enabled
			outerBoxPartNumber.setBackground(this.getResources().getDrawable(R.drawable.textbox_rounded_bordered_blue_medium));

			textPartNumber.setTextColor(this.getResources().getColor(R.color.gray_medium_dark));
			textPartNumber.setText("Part Number (Optional)");
			textPartNumber.setEnabled(true);
			
			buttonClearPartNumber.setVisibility(View.INVISIBLE);
		}
		else if(state == 2)
		{
			// Put the data into the box
			outerBoxPartNumber.setBackground(this.getResources().getDrawable(R.drawable.textbox_rounded_bordered_gray_dark));
			
			textPartNumber.setTextColor(this.getResources().getColor(R.color.gray_dark));
			textPartNumber.setText(data);
			textPartNumber.setEnabled(true);
			
			buttonClearPartNumber.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Only states 1 and 2 are handled, so state 0 changes nothing, and this box's enabled flag is
	 * never changed here.
	 */
	private void setTextboxStateEngineType(int state, String data)
	{
		TextView textEngineType = this.findViewById(R.id.textEngineType);
		ImageView buttonClearEngineType = this.findViewById(R.id.buttonClearEngineType);
		LinearLayout outerBoxEngineType = this.findViewById(R.id.outerBoxEngineType);
		
		if(state == 1)
		{
			// Set the textbox to be left "open" for input
			outerBoxEngineType.setBackground(this.getResources().getDrawable(R.drawable.textbox_rounded_bordered_blue_medium));

			textEngineType.setTextColor(this.getResources().getColor(R.color.gray_medium_dark));
			textEngineType.setText("Select");
			
			buttonClearEngineType.setVisibility(View.INVISIBLE);
		}
		else if(state == 2)
		{
			// Put the data into the box
			outerBoxEngineType.setBackground(this.getResources().getDrawable(R.drawable.textbox_rounded_bordered_gray_dark));
			
			textEngineType.setTextColor(this.getResources().getColor(R.color.gray_dark));
			textEngineType.setText(data);
			
			buttonClearEngineType.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Uses the same 0/1/2 states as the part number box. In state 0 the box is disabled, so its
	 * click listener does not fire.
	 */
	private void setTextboxStateEngineVariant(int state, String data)
	{
		TextView textEngineVariant = this.findViewById(R.id.textEngineVariant);
		ImageView buttonClearEngineVariant = this.findViewById(R.id.buttonClearEngineVariant);
		LinearLayout outerBoxEngineVariant = this.findViewById(R.id.outerBoxEngineVariant);
		
		if(state == 0)
		{
			// Show the empty textbox, but disable it and hide the clear button
			outerBoxEngineVariant.setBackground(this.getResources().getDrawable(R.drawable.textbox_rounded_bordered_disabled));

			textEngineVariant.setTextColor(this.getResources().getColor(R.color.gray_medium_dark));
			textEngineVariant.setText("Select");
			textEngineVariant.setEnabled(false);
			
			buttonClearEngineVariant.setVisibility(View.INVISIBLE);
		}
		else if(state == 1)
		{
			// Set the textbox to be left "open" for input, and have the active text listeners enabled
			outerBoxEngineVariant.setBackground(this.getResources().getDrawable(R.drawable.textbox_rounded_bordered_blue_medium));

			textEngineVariant.setTextColor(this.getResources().getColor(R.color.gray_medium_dark));
			textEngineVariant.setText("Select");
			textEngineVariant.setEnabled(true);
			
			buttonClearEngineVariant.setVisibility(View.INVISIBLE);
		}
		else if(state == 2)
		{
			// Put the data into the box
			outerBoxEngineVariant.setBackground(this.getResources().getDrawable(R.drawable.textbox_rounded_bordered_gray_dark));
			
			textEngineVariant.setTextColor(this.getResources().getColor(R.color.gray_dark));
			textEngineVariant.setText(data);
			textEngineVariant.setEnabled(true);
			
			buttonClearEngineVariant.setVisibility(View.VISIBLE);
		}
	}

		
	/**
	 * 0 disables the button and 1 enables it. Any other value leaves it as it is.
	 */
	private void setButtonStateSearch(int state)
	{
		ImageView buttonSearch = this.findViewById(R.id.buttonSearch);
			
		if(state == 0)
		{
			buttonSearch.setEnabled(false);
			buttonSearch.setBackground(this.getResources().getDrawable(R.drawable.button_search_disabled));
		}
		else if(state == 1)
		{
			buttonSearch.setEnabled(true);
			buttonSearch.setBackground(this.getResources().getDrawable(R.drawable.button_search));
		}
	}	
	
	
	// Toolbar
	private void setupToolbar()
	{
		
		final View toolbar = this.findViewById(R.id.toolbar);
		
		 // Display the header layout, set the screen title, and the initial back and home buttons
		this.setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, ToolbarUtils.getActivityTitleText(this.getClass().toString()), 20);
		
		ImageView buttonArrowBack = toolbar.findViewById(R.id.buttonArrowBack);
		buttonArrowBack.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View view) {
				// The back arrow always opens TitleActivity, as the home button does, instead of
				// returning to the previous screen.
				Intent returnActivityIntent = new Intent(getBaseContext(), TitleActivity.class);
				startActivity(returnActivityIntent);
			}
		});			
		
			
		ImageView buttonHome = toolbar.findViewById(R.id.buttonHome);
		buttonHome.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View view) {
				Intent titleIntent = new Intent(getBaseContext(), TitleActivity.class);
				startActivity(titleIntent);
			}
		});			
	}

} // END ACTIVITY
