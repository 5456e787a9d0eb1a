/*
 * Records a user action on the server: logUserActivity reads the session token and user id from
 * preferences and hands them to a background task that POSTs a JSON body to the activities
 * endpoint. The task runs off the main thread, so the caller returns at once and gets no result
 * back.
 */
package com.elrimex.aeropedia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.elrimex.aeropedia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivityLogUtils {

    private UserActivityLogUtils() {
    }

    public static void logUserActivity(Context context, String activityTypeSourceKey) {
        String urlBase = context.getResources().getString(R.string.BASE_URL);
        SharedPreferences preferences = context.getSharedPreferences("sessionInfo", Context.MODE_PRIVATE);
        SharedPreferences preferencesUser = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Missing values fall back to an empty token and a user id of 0; the id is passed as a
        // string because AsyncTask params share one type, and it is parsed back in the task.
        final String token = preferences.getString("token", "");
        final String userId = Integer.toString(preferencesUser.getInt("userId", 0));

        AsyncPostUserActivity asyncPostUserActivity = new AsyncPostUserActivity();
        // Argument order matters: doInBackground reads url, token, user id and activity key from
        // positions 0 to 3.
        asyncPostUserActivity.execute(urlBase + "/api/users/activities", token, userId, activityTypeSourceKey);
    }

    public static class AsyncPostUserActivity extends AsyncTask<String, Void, JSONObject> {
        JSONObject jObject;
        String token;
        HttpURLConnection conn;

        @Override
        public JSONObject doInBackground(String... params) {
            try {
                String urlString = params[0];
                token = params[1];
                int userId = Integer.parseInt(params[2]);
                String activityTypeSourceKey = params[3];

                URL url = new URL(urlString);
                // 1. create HttpURLConnection
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + token);
                // The body holds the user id as a number and the key as a string, e.g.
                // {"userId":5,"activityTypeSourceKey":...}.
                String jsonInputString = new JSONObject()
                        .put("userId", userId)
                        .put("activityTypeSourceKey", activityTypeSourceKey)
                        .toString();

                // 2. send JSON body
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(jsonInputString);
                out.flush();
                out.close();

                // 3. parse JSON data
                InputStream in = conn.getInputStream();

                // Lines of the response are joined without separators before being parsed as one
                // JSON object.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder data = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    data.append(line);
                }

                jObject = new JSONObject(data.toString());

            } catch (MalformedURLException e) {
                Log.e("Malformed URL Exception", e.getMessage());
            } catch (IOException e) {
                Log.e("I/O Exception", e.getMessage());
            } catch (JSONException e) {
                Log.e("JSON Exception", e.getMessage());
            } finally {
                // Disconnect runs on success and after each caught failure; on a failure jObject
                // is never assigned, so null is returned.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return jObject;
        }

        @Override
        protected void onPostExecute(JSONObject jObject) {

        }

        @Override
        protected void onPreExecute() {
        }
    }
}
