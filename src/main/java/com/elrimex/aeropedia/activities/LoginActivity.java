/*
 * Signs a user in: the submit button reads the email and password and, when the network is
 * reachable, runs an AsyncLogin task against the token endpoint under the BASE_URL resource. The
 * task first posts a password grant to get access and refresh tokens, then uses the access token
 * to fetch the current user. Only if that user's authorities include BASE_USER does it store the
 * session and user details in shared preferences and open TitleActivity. Failures show a dialog
 * through the base class's static helpers or are only logged, and a login that ends without a
 * token wipes both preference files. The screen reuses the drawer layout and toolbar from
 * MainActivity but keeps the drawer shut.
 */
package com.elrimex.aeropedia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.fragments.ForgotPasswordFragment;
import com.elrimex.aeropedia.fragments.GetUserErrorFragment;
import com.elrimex.aeropedia.fragments.NoConnectionFragment;
import com.elrimex.aeropedia.utils.NetworkUtils;
import com.elrimex.aeropedia.utils.SharedPreferencesUtils;
import com.elrimex.aeropedia.utils.StringUtils;
import com.elrimex.aeropedia.utils.ToolbarUtils;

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
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MainActivity {
    /**
     * Copied from the text boxes on each submit, then read by the background task when it builds
     * the form body and when it stores the user name.
     */
    private String userName;
    private String password;
    private EditText textboxEmail;
    private EditText textboxPassword;

    /**
     * Points at this activity; used for the connection check and by SharedPreferencesUtils inside
     * the background task.
     */
    Context context;
    /**
     * The intent that launched this screen; its returnActivityLogin extra names the back arrow's
     * target, and the same object is reused to go there.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        DrawerLayout layout = findViewById(R.id.drawer_layout);
        // Locked closed, so the drawer can't be swiped open on this screen.
        layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LinearLayout footerShare = findViewById(R.id.footerShare);
        footerShare.setVisibility(View.GONE);
        context = this;
        intent = this.getIntent();
        // Must come after the intent assignment above, since setupToolbar reads the return class
        // from it.
        setupToolbar();
        textboxEmail = findViewById(R.id.textboxEmail);
        textboxPassword = findViewById(R.id.textboxPassword);
        final TextView labelForgotPassword = findViewById(R.id.labelForgotPassword);
        labelForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
                // commitNowAllowingStateLoss adds the dialog synchronously and does not throw if
                // the activity state was already saved.
                getSupportFragmentManager().beginTransaction().add(forgotPasswordFragment, "fragment_forgot_password").commitNowAllowingStateLoss();
            }
        });
        final Button buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is trimmed but the password is taken exactly as typed, so spaces
                // around a password are sent too.
                userName = textboxEmail.getText().toString().trim();
                password = textboxPassword.getText().toString();
                if (NetworkUtils.haveConnection(context)) {
                    // A new task instance on each click, since an AsyncTask can only be executed
                    // once; the token URL is BASE_URL with /oauth/token appended.
                    new AsyncLogin().execute(getResources().getString(R.string.BASE_URL) + "/oauth/token");
                } else {
                    NoConnectionFragment noConnectionFragment = NoConnectionFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().add(noConnectionFragment, "fragment_no_connection").commitNowAllowingStateLoss();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void setupToolbar() {
        findViewById(R.id.toolbar);
        // The Serializable extra holds the activity class to return to.
        final Class returnClass = (Class)intent.getSerializableExtra("returnActivityLogin");
        // Only the back arrow is shown; the title text is looked up from this class's name and
        // drawn at 20 scaled pixels.
        setupToolbarBase(View.GONE, View.VISIBLE, View.GONE, ToolbarUtils.getActivityTitleText(getClass().toString()), 20);
        ImageView buttonArrowBack = findViewById(R.id.buttonArrowBack);
        buttonArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retargets the launching intent instead of building a new one, so any extras it
                // carried go along to the return screen.
                intent.setClass(getBaseContext(), returnClass);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs the two-request login off the UI thread; its fields carry the token data set by
     * getToken and the user data set by getAuthAuthorities back to doInBackground, which writes
     * them out.
     */
    private class AsyncLogin extends AsyncTask<String, Void, String> {
        private String token = "";
        private String tokenRefresh = "";
        private String authAuthorities = "";
        /**
         * An absolute expiry time in epoch milliseconds, not a duration; getToken computes it.
         */
        private long expiresIn = 0l;
        private HttpURLConnection conn;
        /**
         * Filled only by getAuthAuthorities on HTTP 200. The userInfo commit relies on that call
         * having run first.
         */
        private int JSONId;
        private String JSONFullName;
        private String JSONCompanyName;
        private String JSONOfficePhone;

        @Override
        protected void onPreExecute() {

        }

        @Override
        public String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                // The token connection is held in the conn field, so the finally block disconnects
                // it unless getAuthAuthorities has opened, and already disconnected, its own.
                conn = getConnection(url);
                // getResponseCode completes the request whose form body getConnection already
                // wrote, and waits for the status.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    token = getToken(conn);
                    // Runs only after getToken has filled the token field, because the user
                    // request sends it as a Bearer credential.
                    authAuthorities = getAuthAuthorities();
                    if (!authAuthorities.equals("")) {
                        // A substring test on the comma-joined list, so any authority whose text
                        // contains BASE_USER passes.
                        if (authAuthorities.contains("BASE_USER")) {
                            // sessionInfo holds the tokens and expiry; userInfo below holds the
                            // profile fields from getAuthAuthorities plus the typed user name.
                            SharedPreferences sharedPreferences = getSharedPreferences("sessionInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("token", token);
                            editor.putString("tokenRefresh", tokenRefresh);
                            editor.putString("authAuthorities", authAuthorities);
                            editor.putLong("expiresIn", expiresIn);
                            editor.apply();
                            editor.commit();
                            SharedPreferences sharedPreferencesUser = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorUser = sharedPreferencesUser.edit();
                            editorUser.putInt("userId", JSONId);
                            editorUser.putString("userName", userName);
                            editorUser.putString("fullName", JSONFullName);
                            editorUser.putString("companyName", JSONCompanyName);
                            editorUser.putString("officePhone", JSONOfficePhone);
                            editorUser.apply();
                            editorUser.commit();
                            Intent intent = new Intent(getBaseContext(), TitleActivity.class);
                            startActivity(intent);
                        } else {
                            // User is not authorized for this application
                            SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(context);
                            preferencesUtils.clearPreferences("userInfo");
                            preferencesUtils.clearPreferences("sessionInfo");
                            showMessageDialogInMainThread("You are not authorized for Aeropedia.");
                        }
                    }
                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    showMessageDialogInMainThread("Invalid username or password.  Please try again.");
                } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    showMessageDialogInMainThread(getResources().getString(R.string.ERROR_403));
                } else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    showMessageDialogInMainThread(getResources().getString(R.string.ERROR_503));
                } else {
                    showMessageDialogInMainThread(getResources().getString(R.string.ERROR_OTHER));
                }
            } catch (MalformedURLException e) {
                showMessageDialogInMainThread(getResources().getString(R.string.ERROR_OTHER));
                Log.e("Malformed URL Exception", e.getMessage());
            } catch (IOException e) {
                showMessageDialogInMainThread(getResources().getString(R.string.ERROR_OTHER));
                Log.e("I/O Exception", e.getMessage());
            } finally {
                // The token stays empty when the token request did not return 200 or its body
                // lacked access_token, so any earlier session and user data is removed; a failure
                // in the user request leaves both files as they were, since the token is set by
                // then.
                if (token.equals("")) {
                    SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(context);
                    preferencesUtils.clearPreferences("userInfo");
                    preferencesUtils.clearPreferences("sessionInfo");
                }
                if (conn != null) conn.disconnect();
            }
            // The result goes to onPostExecute, which does nothing with it; every outcome is
            // handled inside this method.
            return token;
        }

        @Override
        protected void onPostExecute(String token) {

        }

        /**
         * Opens the token connection and sends the form. Headers and method are set before
         * getOutputStream because that call connects, after which they can't be changed. An
         * IOException is only logged and the connection object is still returned.
         */
        private HttpURLConnection getConnection(URL url) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection)url.openConnection();
                // Basic client credentials come from the OAUTH_TOKEN string resource.
                conn.setRequestProperty("Authorization", "Basic " + getResources().getString(R.string.OAUTH_TOKEN));
                conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
                conn.setRequestMethod("POST");
                String formBody = "grant_type=password&username=" + URLEncoder.encode(userName, "UTF-8")
                        + "&password=" + URLEncoder.encode(password, "UTF-8");
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(formBody);
                writer.flush();
                writer.close();
                os.close();
            } catch (IOException e) {
                Log.e("I/O Exception", e.getMessage());
            }
            return conn;
        }

        /**
         * Reads the whole body into one string, then sets the token, tokenRefresh and expiresIn
         * fields as side effects. I/O or JSON errors are logged and leave any field not yet
         * reached unchanged, so token stays empty if access_token is missing.
         */
        private String getToken(HttpURLConnection conn) {
            try {
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null;) {
                    sb.append(line);
                }
                JSONObject JSONToken = new JSONObject(sb.toString());
                token = JSONToken.getString("access_token");
                tokenRefresh = JSONToken.getString("refresh_token");
                Calendar cal = Calendar.getInstance();
                // The expires_in seconds are added to the current time, e.g. 3600 at 10:00:00
                // gives 11:00:00, kept as epoch milliseconds.
                cal.add(Calendar.SECOND, JSONToken.getInt("expires_in"));
                expiresIn = cal.getTimeInMillis();
                in.close();
            } catch (IOException e) {
                Log.e("I/O Exception", e.getMessage());
            } catch (JSONException e) {
                Log.e("JSON Exception", e.getMessage());
            }
            return token;
        }

        /**
         * Fetches the signed-in user with the Bearer token and fills the JSON fields and
         * authAuthorities. A non-200 code shows a dialog and returns empty, while URL and I/O
         * errors are only logged and return the field's earlier value, which is still empty here.
         */
        private String getAuthAuthorities() {
            try {
                conn = (HttpURLConnection)new URL(getResources().getString(R.string.BASE_URL) + "/api/users?currentUser=true&isLogin=true").openConnection();
                conn.setRequestProperty("Authorization", "Bearer " + token);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Origin", "com.elrimex.aeropedia");
                conn.setRequestMethod("GET");
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    for (String line = null; (line = reader.readLine()) != null;) {
                        sb.append(line);
                    }
                    JSONObject JSONUserObject = new JSONObject(sb.toString());
                    // Only the first entry of the details array is read.
                    JSONObject JSONUser = JSONUserObject.getJSONArray("details").getJSONObject(0);
                    JSONId = JSONUser.getInt("id");
                    // First and last name joined by one space, e.g. A and B give A B.
                    JSONFullName = JSONUser.getString("firstName") + " " + JSONUser.getString("lastName");
                    JSONCompanyName = JSONUser.getString("company");
                    JSONOfficePhone = JSONUser.getString("officePhone");
                    authAuthorities = StringUtils.parseJSONArrayToDelimitedString(JSONUser.getJSONArray("authAuthorities"), ',');
                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    showMessageDialogInMainThread(getResources().getString(R.string.ERROR_401));
                    authAuthorities = "";
                } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    // A 403 here opens a dialog fragment given the typed user name rather than a
                    // plain message.
                    showGetUserErrorDialogInMainThread(userName);
                    authAuthorities = "";
                } else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    showMessageDialogInMainThread(getResources().getString(R.string.ERROR_503));
                    authAuthorities = "";
                } else {
                    showMessageDialogInMainThread(getResources().getString(R.string.ERROR_OTHER));
                    authAuthorities = "";
                }
            } catch (MalformedURLException e) {
                Log.e("Malformed URL Exception", e.getMessage());
            } catch (IOException e) {
                Log.e("I/O Exception", e.getMessage());
            } catch (JSONException e) {
                // A user body without its fields or details fails the login like any other error.
                showMessageDialogInMainThread(getResources().getString(R.string.ERROR_OTHER));
                Log.e("JSON Exception", e.getMessage());
            } finally {
                if (conn != null) conn.disconnect();
            }
            return authAuthorities;
        }
    }

    /**
     * Posts to this activity's UI thread, not to the static mainActivity; commitAllowingStateLoss
     * queues the add rather than running it at once.
     */
    private void showGetUserErrorDialogInMainThread(final String userName) {
        LoginActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetUserErrorFragment getUserErrorFragment = GetUserErrorFragment.newInstance(userName);
                getSupportFragmentManager().beginTransaction().add(getUserErrorFragment, "fragment_get_user_error").commitAllowingStateLoss();
            }
        });
    }
}
