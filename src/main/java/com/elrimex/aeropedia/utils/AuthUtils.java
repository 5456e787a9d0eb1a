/*
 * Keeps the OAuth session current. checkTokenForExpiration reads the stored expiry and refresh
 * token from the sessionInfo preferences. It then either reports success at once or starts a
 * background refresh that posts a refresh_token grant. The refresh then calls the current-user
 * endpoint with the new access token to fetch the profile and roles. The new token, expiry and
 * profile are written to sessionInfo and userInfo only when the roles contain BASE_USER. Every
 * other outcome clears both stores and may queue a splash message through MainActivity. The static
 * fields are set by checkTokenForExpiration and read by the task, so that method must run before
 * any refresh.
 */
package com.elrimex.aeropedia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.activities.MainActivity;
import com.elrimex.aeropedia.interfaces.OnTokenRefreshResponseListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthUtils {
	private static Context context;
	private static SharedPreferences sessionSettings;
	private static SharedPreferences.Editor sessionEditor;
	/**
	 * Read from userInfo during a refresh, written back unchanged on success, and shown by the 403
	 * lookup message.
	 */
	private static String userName;

	// from resources
	private static String BASE_URL;
	private static String CLIENT_ID;
	private static String CLIENT_SECRET;
	private static String POSTMAN_TOKEN;

	/**
	 * Reloads the resource strings and preference handles on every call, so the task always sees
	 * the values current at the time of the call.
	 */
	public static void checkTokenForExpiration(Context con, View activeView) {
		// Only resources and preferences are read through this field, so it keeps the
		// application, not the screen.
		context = con.getApplicationContext();
		// use this to make api calls
		BASE_URL = context.getResources().getString(R.string.BASE_URL);
		CLIENT_ID = context.getResources().getString(R.string.CLIENT_ID);
		CLIENT_SECRET = context.getResources().getString(R.string.CLIENT_SECRET);
		POSTMAN_TOKEN = context.getResources().getString(R.string.POSTMAN_TOKEN);
		// get session info from key-value store
		sessionSettings = context.getSharedPreferences("sessionInfo", Context.MODE_PRIVATE);
		sessionEditor = sessionSettings.edit();
        // A missing expiry defaults to 0, which is never after the current time, so a device with
        // no stored session always attempts a refresh. A missing refresh token is sent as the
        // literal default string.
        Long expiresIn = sessionSettings.getLong("expiresIn", 0L);
        String refreshToken = sessionSettings.getString("tokenRefresh", "DEFAULT");

		AsyncRefreshToken asyncRefreshToken = new AsyncRefreshToken();
		// con must implement OnTokenRefreshResponseListener, or this cast throws
		// ClassCastException.
		asyncRefreshToken.delegate = (OnTokenRefreshResponseListener) con;
		// Expiry is stored as epoch milliseconds, so it compares directly with the clock. Equality
		// counts as expired.
		if (expiresIn <= Calendar.getInstance().getTimeInMillis()) {
			asyncRefreshToken.execute(BASE_URL + "/oauth/token", refreshToken);
		} else {
			// In the unexpired case the listener runs synchronously on the caller's thread, with
			// no network access.
			asyncRefreshToken.delegate.onTokenChecked(true);
		}
	}

	private static class AsyncRefreshToken extends AsyncTask<String, Void, Boolean> {
		/**
		 * Profile values filled in by getAuthAuthorities and written to userInfo only when the
		 * role check passes.
		 */
		int JSONId;
		String JSONFullName;
		String JSONCompanyName;
		String JSONOfficePhone;
		JSONObject jObject = null;
		/**
		 * Must be set before execute, since onPostExecute calls it.
		 */
		public OnTokenRefreshResponseListener delegate = null;
		/**
		 * Access token from the refresh response. It must be assigned before getAuthAuthorities
		 * runs, because that method sends it as the Bearer credential.
		 */
		String token;
		/**
		 * Role text built from the authAuthorities array with ',' as delimiter. It is empty after
		 * a failed lookup that queued its own message, and stays null if the lookup threw.
		 */
		String authAuthorities;

		@Override
		protected void onPreExecute() {
		}

		@Override
		public Boolean doInBackground(String... params) {
			Boolean resultToReturn = false;
			HttpURLConnection urlConnection = null;
			// The client id and secret are joined as id:secret and Base64-encoded for HTTP Basic
			// auth. NO_WRAP keeps line breaks out of the header value.
			String clientAuthString = CLIENT_ID + ":" + CLIENT_SECRET;
            // params[0] is the token endpoint URL and params[1] the refresh token, in the order
            // passed to execute.
            String refreshToken = params[1];
			try {
				URL url = new URL(params[0]);
				byte[] authEncBytes = Base64.encode(clientAuthString.getBytes(), Base64.NO_WRAP);
				String authStringEnc = new String(authEncBytes);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
				urlConnection.setRequestProperty("cache-control", "no-cache");
				urlConnection.setRequestProperty("postman-token", POSTMAN_TOKEN);
				urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
				urlConnection.setRequestMethod("POST");
				String data = "refresh_token=" + refreshToken + "&client_id=" + CLIENT_ID + "&client_secret=" + CLIENT_SECRET + "&grant_type=refresh_token";
				OutputStream outputStream = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				writer.write(data);
				writer.flush();
				writer.close();
				outputStream.close();
				// getResponseCode sends the request and blocks until the status arrives. A network
				// failure surfaces as the IOException handled below.
				int HttpResult = urlConnection.getResponseCode();
				// Only a 200 response has a body to read and leads to the role check; every other
				// outcome queues a splash message.
				if (HttpResult == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = urlConnection.getInputStream();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					StringBuilder stringBuilder = new StringBuilder();
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						stringBuilder.append(line);
					}
					jObject = new JSONObject(stringBuilder.toString());
					token = jObject.getString("access_token");
					SharedPreferences userSettings = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor userEditor = userSettings.edit();
					// userName is read before the lookup because its 403 branch displays it.
					userName = userSettings.getString("userName", "");
					authAuthorities = getAuthAuthorities();
					if (authAuthorities != null && authAuthorities.contains("BASE_USER")) {
						// the user authenticated successful for the correct role, persist the results
						// that came back from the values above sessionInfo key-value store
						sessionEditor.putString("token", token);
						// expires_in is in seconds. For example, 3600 at clock time T stores T +
						// 3,600,000 ms, which checkTokenForExpiration later compares with the
						// clock. The 1000L keeps the product in long arithmetic.
						sessionEditor.putLong("expiresIn", System.currentTimeMillis() + jObject.getInt("expires_in") * 1000L);
						// The server's new refresh token replaces the old one for the next
						// refresh.
						sessionEditor.putString("tokenRefresh", jObject.getString("refresh_token"));
						sessionEditor.apply();
						// userInfo key-value store
						userEditor.putInt("userId", JSONId);
						userEditor.putString("userName", userName);
						userEditor.putString("fullName", JSONFullName);
						userEditor.putString("companyName", JSONCompanyName);
						userEditor.putString("officePhone", JSONOfficePhone);
						userEditor.apply();
						userEditor.commit();
						// This is the only assignment of true. Every other path returns false, and
						// the finally block clears both stores.
						resultToReturn = true;
					} else {
						// user authenticated successfully but does not have the right permissions
						SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
						sharedPreferencesUtils.clearPreferences("userInfo");
						sharedPreferencesUtils.clearPreferences("sessionInfo");
						// An empty result means the lookup has already queued its own message.
						if (!"".equals(authAuthorities)) {
							// A null result, left when the lookup threw, also reaches this
							// message.
							MainActivity.setMessageToShowOnSplash("SimpleMessageFragment", "You are not authorized for Aeropedia", "", -1);
						}
					}
				} else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED | HttpResult == HttpURLConnection.HTTP_BAD_REQUEST) {
					// Either a 400 or a 401 from the token endpoint shows the ERROR_401 message.
					MainActivity.setMessageToShowOnSplash("SimpleMessageFragment", context.getResources().getString(R.string.ERROR_401), "", -1);
				} else if (HttpResult == HttpURLConnection.HTTP_FORBIDDEN) {
					MainActivity.setMessageToShowOnSplash("SimpleMessageFragment", context.getResources().getString(R.string.ERROR_403), "", -1);
				} else if (HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
					MainActivity.setMessageToShowOnSplash("SimpleMessageFragment", context.getResources().getString(R.string.ERROR_503), "", -1);
				} else {
					MainActivity.setMessageToShowOnSplash("SimpleMessageFragment", context.getResources().getString(R.string.ERROR_OTHER), "", -1);
				}
			} catch (IOException e) {
				// Network and parse failures queue no splash message; only the log entry and the
				// cleared stores remain.
				Log.e("I/O Exception", e.getMessage());
				SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
				sharedPreferencesUtils.clearPreferences("userInfo");
				sharedPreferencesUtils.clearPreferences("sessionInfo");
			} catch (JSONException e) {
				Log.e("JSON Exception", e.getMessage());
				SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
				sharedPreferencesUtils.clearPreferences("userInfo");
				sharedPreferencesUtils.clearPreferences("sessionInfo");
			} finally {
				// Runs after every path, including the role-rejection branch and both catches, so
				// no partial session survives a false result.
				if (!resultToReturn) { // if it isn't true, it's false
					SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
					sharedPreferencesUtils.clearPreferences("userInfo");
					sharedPreferencesUtils.clearPreferences("sessionInfo");
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return resultToReturn;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// AsyncTask calls this on the main thread after doInBackground, so the listener may
			// update views.
			delegate.onTokenChecked(result);
		}

		/**
		 * Get a user's role. Requires the user token obtained earlier.
		 */
		private String getAuthAuthorities() {
			HttpURLConnection urlConnection = null;
			try {
				// BASE_URL is read again from the same string resource rather than from the static
				// field.
				URL url = new URL(context.getResources().getString(R.string.BASE_URL) + "/api/users?currentUser=true");
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("Authorization", "Bearer " + token);
				urlConnection.setRequestMethod("GET");
				int HttpResult = urlConnection.getResponseCode();
				if (HttpResult == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = urlConnection.getInputStream();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					StringBuilder stringBuilder = new StringBuilder();
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						stringBuilder.append(line);
					}
					JSONObject JSONUserObject = new JSONObject(stringBuilder.toString());
					// Only the first entry of the details array is used. An empty array throws
					// JSONException, which is caught below.
					JSONObject JSONUser = JSONUserObject.getJSONArray("details").getJSONObject(0);
					JSONId = JSONUser.getInt("id");
					// First and last name are joined by one space: "A" and "B" give "A B".
					JSONFullName = JSONUser.getString("firstName") + " " + JSONUser.getString("lastName");
					JSONCompanyName = JSONUser.getString("company");
					JSONOfficePhone = JSONUser.getString("officePhone");
					authAuthorities = StringUtils.parseJSONArrayToDelimitedString(JSONUser.getJSONArray("authAuthorities"), ',');
				} else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
					MainActivity.setMessageToShowOnSplash("SimpleMessageFragment", context.getResources().getString(R.string.ERROR_401), "", -1);
					// Each non-200 branch queues its own splash message and sets an empty string.
					// The empty string tells doInBackground not to add the not-authorized message.
					authAuthorities = "";
				} else if (HttpResult == HttpURLConnection.HTTP_FORBIDDEN) {
					// A 403 uses a different fragment and passes the stored userName instead of a
					// message text.
					MainActivity.setMessageToShowOnSplash("GetUserErrorFragment", "", userName, -1);
					authAuthorities = "";
				} else if (HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
					MainActivity.setMessageToShowOnSplash("SimpleMessageFragment", context.getResources().getString(R.string.ERROR_503), "", -1);
					authAuthorities = "";
				} else {
					MainActivity.setMessageToShowOnSplash("SimpleMessageFragment", context.getResources().getString(R.string.ERROR_OTHER), "", -1);
					authAuthorities = "";
				}
			} catch (MalformedURLException e) {
				// On any of these exceptions no message is queued and authAuthorities keeps its
				// earlier value, which is null on a new task.
				Log.e("Malformed URL Exception", e.getMessage());
			} catch (IOException e) {
				Log.e("I/O Exception", e.getMessage());
			} catch (JSONException e) {
				Log.e("JSON Exception", e.getMessage());
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			// The value is also left in the field, which doInBackground reassigns from this
			// return.
			return authAuthorities;
		}
	}
}
