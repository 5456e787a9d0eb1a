/*
 * Shows one user's profile totals and a grid of the images that user uploaded. onCreate reads the
 * session token from the "sessionInfo" preferences and the "userId" extra, then starts two GET
 * tasks that each send the token as a Bearer header. AsyncGetUserDetails fills the name and the
 * like, dislike and share labels. AsyncGetUserOperatorImages builds OperatorImage objects, groups
 * them into rows of three and passes them to onOperatorImagesGotten, which binds the list adapter
 * and turns on the share footer. In both tasks the "status" field of the JSON body picks between
 * filling the views and showing a string-resource error dialog.
 */
package com.elrimex.aeropedia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.OperatorImageListArrayAdapter;
import com.elrimex.aeropedia.classes.OperatorImage;
import com.elrimex.aeropedia.utils.NetworkUtils;
import com.elrimex.aeropedia.utils.ShareUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOperatorImageUploadsActivity extends MainActivity {
	/**
	 * Rows of at most three images, set only by onOperatorImagesGotten; null both before the
	 * images task answers and when the user has no images.
	 */
	ArrayList<ArrayList<OperatorImage>> userOperatorImageSegmentedArray;
	/**
	 * The launching intent, shared by the back button, the list adapter and the share listener,
	 * which all read their extras from it.
	 */
	Intent intent;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_operator_image_uploads);
		context = this;
		intent = getIntent();
		setupToolbar();

		if(NetworkUtils.haveConnection(context)) {
			String BASE_URL = getResources().getString(R.string.BASE_URL);
			SharedPreferences settings = context.getSharedPreferences("sessionInfo", Context.MODE_PRIVATE);
			String token = settings.getString("token", "");
			// A missing "userId" extra reads as 0, and a missing token reads as empty; either one
			// skips both requests and shows a dialog instead.
			int userId = intent.getIntExtra("userId", 0);
			if(userId != 0 && !token.equals("")) {
				// The two tasks update separate views, so neither depends on the other's result or
				// on which one finishes first.
				new AsyncGetUserDetails().execute(BASE_URL + "/api/aeropedia/companyimages/userstats?userId=" + userId, token);
				new AsyncGetUserOperatorImages().execute(BASE_URL + "/api/aeropedia/companyimages?userId=" + userId, token);
			} else {
				showMessageDialogInMainThread("User could not be found.");
			}
		}
		else {
			/* No connection: show the NoConnectionFragment on the splash screen. */
			setMessageToShowOnSplash("NoConnectionFragment", "", "", -1);
			// A local intent that shadows the field, so the launching intent stays untouched.
			Intent intent = new Intent(context, SplashActivity.class);
			context.startActivity(intent);
		}
	}
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	}

	
	
	
	
	
	/**************************************************************************************
	 * Set up the toolbar.
	 **************************************************************************************/
	private void setupToolbar() {
		// Read once at setup; the back listener captures this class and uses it on every click.
		final Class returnUserOperatorImageUploads = (Class) intent.getSerializableExtra("returnUserOperatorImageUploads");
		setupToolbarBase(View.GONE, View.VISIBLE, View.VISIBLE, "Profile", 25);
		
		/* Back button click. */
		ImageView imageView = findViewById(R.id.buttonArrowBack);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Retargets the launching intent instead of building a new one, so its extras,
				// such as "userId", go along to the previous screen.
				intent.setClass(getBaseContext(), returnUserOperatorImageUploads);
				UserOperatorImageUploadsActivity.this.startActivity(intent);
			}
		});
		
		/* Home button click. */
		imageView = findViewById(R.id.buttonHome);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), TitleActivity.class);
				UserOperatorImageUploadsActivity.this.startActivity(intent);
			}
		});
	}
	
	
	
	
	
	
	/**************************************************************************************
	 * Fill the adapter with the image and information ViewHolder.
	 **************************************************************************************/
	private void onOperatorImagesGotten(ArrayList<ArrayList<OperatorImage>> userOperatorImageSegmentedArray) {
		this.userOperatorImageSegmentedArray = userOperatorImageSegmentedArray;
		ListView listOperatorImages = findViewById(R.id.listOperatorImages);
		
		// A null list means the user has no images.
		if(this.userOperatorImageSegmentedArray != null) {
			listOperatorImages.setVisibility(View.VISIBLE);
			findViewById(R.id.noImages).setVisibility(View.GONE);

			// The adapter also gets the launching intent, so screens it opens can carry the same
			// extras.
			OperatorImageListArrayAdapter adapter = new OperatorImageListArrayAdapter(this, this.userOperatorImageSegmentedArray, getSupportFragmentManager(), intent);
			listOperatorImages.setAdapter(adapter);
		} else {
			findViewById(R.id.noImages).setVisibility(View.VISIBLE);
			listOperatorImages.setVisibility(View.GONE);
		}
		
		/* Bottom button - share. */
		LinearLayout buttonShare = findViewById(R.id.footerShare);
		// The share listener is set only here, once the image request has answered; before that,
		// tapping share does nothing.
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read at click time from the shared intent; retargeting it for the back button
				// keeps this extra.
				int userId = intent.getIntExtra("userId", 0);
				ShareUtils.shareUserOperatorImageUploadsProfile(context, userId);
			}
		});
	}
	
	
	
	
	
	
	
	
	
	
	

	/**************************************************************************************
	 * Async call for the user details (Aeropedia name, likes, dislikes, shares).
	 **************************************************************************************/
	public class AsyncGetUserDetails extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Kept as a field so the finally block can disconnect it after any exception.
		 */
		HttpURLConnection conn;
		JSONObject jObject;
		String token;
		
		@Override
	    protected void onPreExecute() {
	    }
	 
	    @Override
	    public JSONObject doInBackground(String... urls) {
			try {
						// urls[0] is the request URL and urls[1] is the token, matching the order
						// of the arguments in onCreate.
						String token = urls[1];
						URL url = new URL(urls[0]);
						conn = (HttpURLConnection) url.openConnection();
			       		conn.setRequestMethod("GET");
						conn.setRequestProperty("Content-Type", "application/json");
						conn.setRequestProperty("Authorization", "Bearer " + token);
						
			            // HttpURLConnection throws an IOException here when the HTTP code signals
			            // an error, so such replies end as a null result rather than as a status
			            // in the body.
			            InputStream in = conn.getInputStream();
			            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
			            StringBuilder stringBuilder = new StringBuilder();
			            String line = null;
			            // readLine drops line breaks, which only joins the JSON text into one
			            // line.
			            while((line = bufferedReader.readLine()) != null) {
			                stringBuilder.append(line);
			            }
			            jObject = new JSONObject(stringBuilder.toString());
			 	} catch (MalformedURLException e) {
		        	Log.e("Malformed URL Exception", e.getMessage());
			 	} catch (IOException e) {
		        	Log.e("I/O Exception", e.getMessage());
			 	} catch (JSONException e) {
			        Log.e("JSON Exception", e.getMessage());
		 		} finally {
			    	if(conn != null)
			    		conn.disconnect();
				}
			// Null when any exception above was caught, because jObject was never assigned.
			return jObject;
	    }
	 
	    @Override
	    protected void onPostExecute(JSONObject json) {
	    	try {
		    	int status;
		    	// Only this task reloads the title screen on a null response, which then shows
		    	// the message there. The image task treats null as status 0 and shows the generic
		    	// error.
		    	if(json == null) {
		    		reloadTitleActivityWithMessage("Not found.");
		    		return;
		    	}
		    	else {
		    		// A missing or JSON-null "status" counts as 0 and falls through to the generic
		    		// error.
		    		if(!json.isNull("status")) {
		    			status = json.getInt("status");
		    		} else {
		    			status = 0;
		    		}
		    	}
				if(status == 200) {
            		/* Response was fine. */
					JSONArray jsonArray = json.getJSONArray("details");
                	// Only the first entry of "details" is read; an empty array throws a
                	// JSONException, which is only logged and leaves the labels unchanged.
                	JSONObject jsonObject = jsonArray.getJSONObject(0);
					// Uses get() and string concatenation, so a JSON null name shows as the text
					// "null".
					String userName = jsonObject.get("userFirstName") + " " + jsonObject.get("userLastName");
					int likes = jsonObject.getInt("likes");
					int dislikes = jsonObject.getInt("dislikes");
					int shares = jsonObject.getInt("shares");
					
					TextView textViewName = findViewById(R.id.labelName);
					TextView textViewLike = findViewById(R.id.labelThumbsUpQuantity);
					TextView textViewDislike = findViewById(R.id.labelThumbsDownQuantity);
					TextView textViewShare = findViewById(R.id.labelShareQuantity);

					textViewName.setText(userName);
					textViewLike.setText(Integer.toString(likes));
					textViewDislike.setText(Integer.toString(dislikes));
					textViewShare.setText(Integer.toString(shares));
					
				} else if(status ==  401) {
					/* Unauthorized. */
					showMessageDialogInMainThread(getResources().getString(R.string.ERROR_401));

				} else if(status ==  403) {
					/* Forbidden. */
					showMessageDialogInMainThread(getResources().getString(R.string.ERROR_403));

				} else if(status ==  503) {
					/* Service unavailable. */
					showMessageDialogInMainThread(getResources().getString(R.string.ERROR_503));

				} else {
					/* Unspecified error. */
					showMessageDialogInMainThread(getResources().getString(R.string.ERROR_OTHER));
				}
	    	} catch (JSONException e) {
		        // Parse failures here are only logged, with no dialog, unlike the images task.
		        Log.e("JSON Exception", e.getMessage());	        	
	    	}
	    }
	}
	
	
	
	
	
	
	
	
	
	
	
	
	/**************************************************************************************
	 * Async call for the user's operator images.
	 **************************************************************************************/
	public class AsyncGetUserOperatorImages extends AsyncTask<String, Void, JSONObject> {
		HttpURLConnection conn;
		JSONObject jObject;
		String token;
		
		@Override
	    protected void onPreExecute() {
	    }
	 
	    @Override
	    public JSONObject doInBackground(String... urls) {
			try {
						String token = urls[1];
						URL url = new URL(urls[0]);
						conn = (HttpURLConnection) url.openConnection();
			       		conn.setRequestMethod("GET");
						conn.setRequestProperty("Content-Type", "application/json");
						conn.setRequestProperty("Authorization", "Bearer " + token);
						
			            InputStream in = conn.getInputStream();
			            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
			            StringBuilder stringBuilder = new StringBuilder();
			            String line = null;
			            while((line = bufferedReader.readLine()) != null) {
			                stringBuilder.append(line);
			            }
			            jObject = new JSONObject(stringBuilder.toString());
			 	} catch (MalformedURLException e) {
		        	Log.e("Malformed URL Exception", e.getMessage());
			 	} catch (IOException e) {
		        	Log.e("I/O Exception", e.getMessage());
			 	} catch (JSONException e) {
			        Log.e("JSON Exception", e.getMessage());
		 		} finally {
			    	if(conn != null)
			    		conn.disconnect();
				}
			return jObject;
	    }
	 
	    @Override
	    protected void onPostExecute(JSONObject json) {
	    	try {
		    	int status;
		    	// A failed request becomes status 0, which shows the generic error dialog.
		    	if(json == null) {
		    		status = 0;
		    	}
		    	else {
		    		if(!json.isNull("status")) {
		    			status = json.getInt("status");
		    		} else {
		    			status = 0;
		    		}
		    	}
				if(status == 200) {
            		/* Response was fine. */
					JSONArray jsonArray = json.getJSONArray("details");
					// An empty "details" array passes null, which shows the "no images" view.
					if(jsonArray.length() > 0) {
						ArrayList<OperatorImage> userOperatorImageArray = new ArrayList<OperatorImage>();
						for(int i=0; i<jsonArray.length(); i++) {
		                	JSONObject jsonObject = jsonArray.optJSONObject(i);
							String imagePath = jsonObject.getString("imagePath");
							int id = jsonObject.getInt("id");
							// Boxed so that absent or null coordinates stay null rather than
							// becoming 0.0.
							Double latitude = null;
							Double longitude = null;
							
							if(!jsonObject.isNull("latitude")) {
								latitude = jsonObject.getDouble("latitude");
							}
							
							if(!jsonObject.isNull("longitude")) {
								longitude = jsonObject.getDouble("longitude");
							}
							
							int likes = jsonObject.getInt("likes");
							int dislikes = jsonObject.getInt("dislikes");
							int shares = jsonObject.getInt("shares");
							int userId = jsonObject.getInt("userId");
							String userFirstName = jsonObject.getString("userFirstName");
							String userLastName = jsonObject.getString("userLastName");
							// Boxed Long from getLong, so a non-numeric value throws a
							// JSONException like the other required fields.
							Long createdAt = jsonObject.getLong("createdAt");
							boolean likedByUser = jsonObject.getBoolean("likedByUser");
							boolean dislikedByUser = jsonObject.getBoolean("dislikedByUser");
							userOperatorImageArray.add(new OperatorImage(id, userId, userFirstName, userLastName, 0, imagePath, likes, dislikes, shares, latitude, longitude, createdAt, likedByUser, dislikedByUser));
						}
						// Groups the flat list into rows of three, for example seven images:
						// indices 2 and 5 close rows [0..2] and [3..5], and temp is left holding
						// image 6.
						ArrayList<ArrayList<OperatorImage>> userOperatorImageSegmentedArray = new ArrayList<ArrayList<OperatorImage>>();
						ArrayList<OperatorImage> temp = new ArrayList<OperatorImage>();
						for(int i=0; i<userOperatorImageArray.size(); i++) {
							temp.add(userOperatorImageArray.get(i));
							if(i%3 == 2) {
								userOperatorImageSegmentedArray.add(temp);
								temp = new ArrayList<OperatorImage>();
							}
						}
						// Adds the final partial row only when it has items; with six images temp
						// is empty after index 5, and 6 % 3 == 0 keeps it out.
						if(!(userOperatorImageArray.size() % 3 == 0))
							userOperatorImageSegmentedArray.add(temp);
						onOperatorImagesGotten(userOperatorImageSegmentedArray);
					} else {
						onOperatorImagesGotten(null);
					}
				} else if(status ==  401) {
					/* Unauthorized. */
					showMessageDialogInMainThread(getResources().getString(R.string.ERROR_401));

				} else if(status ==  403) {
					/* Forbidden. */
					showMessageDialogInMainThread(getResources().getString(R.string.ERROR_403));

				} else if(status ==  503) {
					/* Service unavailable. */
					showMessageDialogInMainThread(getResources().getString(R.string.ERROR_503));

				} else {
					/* Unspecified error. */
					showMessageDialogInMainThread(getResources().getString(R.string.ERROR_OTHER));
				}
	    	} catch (JSONException e) {
		        // A missing required field aborts the whole list, so no images are shown and the
		        // generic error says so.
		        showMessageDialogInMainThread(getResources().getString(R.string.ERROR_OTHER));
		        Log.e("JSON Exception", e.getMessage());	        	
	    	}
	    }
	}

}
