/*
 * Runs a sign-up form: on create it checks for a network connection, then starts two background
 * GET tasks that fill the country and department spinners, each with a hint row at position 0. The
 * submit handler validates the text fields, both spinners and the email, and only then copies the
 * values into an AsyncSignUp task that posts them as JSON. Each task holds a weak reference to the
 * activity and writes into its list fields on the main thread, so sortedCountryIdNameArray exists
 * only after the country task succeeds. Replies carry a status field in the JSON body: 200
 * continues, 401, 403 and 503 map to string resources, and anything else, including no reply, maps
 * to a generic error. Without a connection, or when the country list fails, the user is sent to
 * SplashActivity instead.
 */
package com.elrimex.aeropedia.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.adapters.CountrySpinnerArrayAdapter;
import com.elrimex.aeropedia.adapters.SimpleSpinnerArrayAdapter;
import com.elrimex.aeropedia.classes.CountryIdNamePair;
import com.elrimex.aeropedia.utils.AlphanumComparator;
import com.elrimex.aeropedia.utils.EmailUtils;
import com.elrimex.aeropedia.utils.NetworkUtils;
import com.elrimex.aeropedia.utils.ToolbarUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on MainActivity for setupToolbarBase, showMessageDialogInMainThread and
 * setMessageToShowOnSplash; the nested tasks reach this activity's package-private fields
 * directly.
 */
public class SignupActivity extends MainActivity {

    /**
     * The activity itself, kept in a field so the tasks can build adapters through their weak
     * reference.
     */
    Context              context;
    /**
     * The starting intent, which setupToolbar reads for the return class and later reuses for back
     * navigation.
     */
    Intent               intent;
    /**
     * Server-order countries; the country task appends here, but the spinner is switched to the
     * sorted list once data arrives, so this list only backs the spinner while it is still empty.
     */
    ArrayList<CountryIdNamePair> countryIdNameArray;
    /**
     * Hint pair (0, "Country") followed by the sorted countries, so list index equals spinner
     * position; null until the country task succeeds.
     */
    ArrayList<CountryIdNamePair> sortedCountryIdNameArray;
    /**
     * Starts with the hint "Department" at index 0 and the department task appends names after it,
     * so the server's i-th department sits at row i+1.
     */
    ArrayList<String>    departmentNameArray;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_signup);

        DrawerLayout drawer = findViewById (R.id.drawer_layout);
        // Locks the inherited navigation drawer closed so it cannot be swiped open over the form.
        drawer.setDrawerLockMode (DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        LinearLayout layoutFooterShare = findViewById (R.id.footerShare);
        layoutFooterShare.setVisibility (View.GONE);

        // Keeps the keyboard hidden when the screen opens, even if the first field takes focus.
        getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        context = this;

        intent = getIntent ();
        // Must run after intent is assigned, since it reads the return class from it.
        setupToolbar ();

        if (NetworkUtils.haveConnection (context)) {
            final EditText  textboxFirstName     = findViewById (R.id.textboxFirstName);
            final EditText  textboxLastName      = findViewById (R.id.textboxLastName);
            final EditText  textboxEmail         = findViewById (R.id.textboxEmail);
            final EditText  textboxJobTitle      = findViewById (R.id.textboxJobTitle);
            final EditText  textboxOfficePhone   = findViewById (R.id.textboxPhone);
            final EditText  textboxCompanyName   = findViewById (R.id.textboxCompanyName);
            final Spinner   spinnerCountry       = findViewById (R.id.spinnerCountry);
            final Spinner   spinnerDepartment    = findViewById (R.id.spinnerDepartment);

            countryIdNameArray = new ArrayList<> ();
            // The spinner starts on an empty list, so its selected position is -1 until the
            // country task swaps in a loaded adapter.
            CountrySpinnerArrayAdapter arrayAdapterCountry = new CountrySpinnerArrayAdapter (context, countryIdNameArray);
            spinnerCountry.setAdapter (arrayAdapterCountry);

            departmentNameArray = new ArrayList<> ();
            departmentNameArray.add ("Department");
            SimpleSpinnerArrayAdapter arrayAdapterDepartment = new SimpleSpinnerArrayAdapter (context, departmentNameArray);
            spinnerDepartment.setAdapter (arrayAdapterDepartment);

            // execute() queues both tasks on AsyncTask's shared serial executor, so the country
            // request finishes before the department request starts; the form stays usable
            // meanwhile.
            AsyncGetCountries getCountries = new AsyncGetCountries ();
            // Set before execute, because onPreExecute and onPostExecute dereference it.
            getCountries.signUpActivity = new WeakReference<> (this);
            getCountries.execute (getResources ().getString (R.string.BASE_URL) + "/api/countries?getAll=true");

            AsyncGetDepartments getDepartments = new AsyncGetDepartments ();
            getDepartments.signUpActivity = new WeakReference<> (this);
            getDepartments.execute (getResources ().getString (R.string.BASE_URL) + "/api/enum/departments");

            // Email gets the same hide-keyboard behaviour; spinners get theirs from the touch
            // listeners the tasks install.
            setupTextboxOnFocusChangeListeners (textboxFirstName, textboxLastName, textboxEmail, textboxJobTitle, textboxOfficePhone, textboxCompanyName);

            Button buttonSubmit = findViewById (R.id.buttonSubmit);

            buttonSubmit.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    // A fresh task per click, since an AsyncTask instance can be executed only
                    // once; a failed attempt can therefore be resubmitted.
                    AsyncSignUp signUp = new AsyncSignUp ();
                    signUp.signUpActivity = new WeakReference<> (SignupActivity.this);

                    // Email is left out here because EmailUtils checks it below with its own red
                    // or gray marking.
                    boolean someFieldIsEmpty = checkTextboxesForBlank (textboxFirstName, textboxLastName, textboxJobTitle, textboxOfficePhone, textboxCompanyName);

                    boolean inputError = false;

                    // Index 0 on both spinners is a hint row ("Country" or "Department"), not a
                    // choice. Leaving it selected counts as an input error, as does -1, the
                    // position of a spinner whose list has not loaded yet.
                    if (spinnerCountry.getSelectedItemPosition () <= 0) {
                        spinnerCountry.setBackground (getResources ().getDrawable (R.drawable.textbox_rounded_bordered_red));
                        inputError = true;
                    } else {
                        spinnerCountry.setBackground (getResources ().getDrawable (R.drawable.textbox_rounded_bordered_gray_dark));
                    }

                    if (spinnerDepartment.getSelectedItemPosition () <= 0) {
                        spinnerDepartment.setBackground (getResources ().getDrawable (R.drawable.textbox_rounded_bordered_red));
                        inputError = true;
                    } else {
                        spinnerDepartment.setBackground (getResources ().getDrawable (R.drawable.textbox_rounded_bordered_gray_dark));
                    }

                    // The address is validated trimmed and lowercased, but what is sent is only
                    // trimmed, keeping the user's casing.
                    if (! EmailUtils.checkIfEmailIsValid (textboxEmail.getText ().toString ().trim ().toLowerCase ())) {
                        textboxEmail.setBackground (getResources ().getDrawable (R.drawable.textbox_rounded_bordered_red));
                        inputError = true;
                    } else {
                        textboxEmail.setBackground (getResources ().getDrawable (R.drawable.textbox_rounded_bordered_gray_dark));
                    }

                    // Both flags are computed in full before this test, so every faulty field has
                    // already been painted red, not just the first one.
                    if (inputError || someFieldIsEmpty) {
                        MainActivity.showMessageDialogInMainThread ("All fields are required.  Ensure that the email address is correct.");

                    } else {
                        // Values are copied on the main thread before execute, because
                        // doInBackground reads these fields off the UI thread.
                        signUp.firstName       = textboxFirstName.getText ().toString ().trim ();
                        signUp.lastName        = textboxLastName.getText ().toString ().trim ();
                        signUp.email           = textboxEmail.getText ().toString ().trim ();
                        signUp.title           = textboxJobTitle.getText ().toString ().trim ();
                        signUp.officePhone     = textboxOfficePhone.getText ().toString ().trim ();
                        // Position 0 of the country spinner is the "Country" hint, and validation
                        // has already rejected positions 0 and -1. So this index always lands on a
                        // real entry of sortedCountryIdNameArray, the list the spinner's adapter
                        // was replaced with after loading.
                        signUp.countryId       = sortedCountryIdNameArray.get (spinnerCountry.getSelectedItemPosition ()).getId ();
                        // The department list stores only names, so the value sent is whatever id
                        // the department adapter reports for the selected row.
                        signUp.departmentId    = spinnerDepartment.getSelectedItemId ();
                        signUp.company         = textboxCompanyName.getText ().toString ().trim ();
                        // The note carries the country name from the same sorted pair that
                        // supplied countryId.
                        signUp.note            = sortedCountryIdNameArray.get (spinnerCountry.getSelectedItemPosition ()).getName ();

                        signUp.execute (getResources ().getString (R.string.BASE_URL) + "/api/users/mobilesignup");
                    }
                }
            });

            TextView linkTermsAndConditions = findViewById (R.id.linkTermsAndConditions);

            linkTermsAndConditions.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    // Opens the terms page in whatever app handles ACTION_VIEW for that URL.
                    Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (getResources ().getString (R.string.ELRIMEX_TERMS_AND_CONDITIONS_URL)));

                    startActivity (intent);
                }
            });

            TextView linkPrivacyPolicy = findViewById (R.id.linkPrivacyPolicy);

            linkPrivacyPolicy.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    // Same as the terms link, for the privacy policy URL.
                    Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (getResources ().getString (R.string.ELRIMEX_PRIVACY_POLICY_URL)));

                    startActivity (intent);
                }
            });

        } else {
            // With no connection none of the form's listeners are set up; the NoConnectionFragment
            // name is handed on and SplashActivity is started.
            setMessageToShowOnSplash ("NoConnectionFragment", "", "", -1);
            Intent intent = new Intent (context, SplashActivity.class);
            context.startActivity (intent);
        }
    }

    @Override
    protected void onPostCreate (Bundle savedInstanceState) {
        super.onPostCreate (savedInstanceState);
    }

    /**
     * Every given field gets a listener that hides the keyboard when it loses focus; one
     * InputMethodManager is shared by all of them.
     */
    private void setupTextboxOnFocusChangeListeners (EditText... textboxes) {
        final InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);

        for (EditText textbox : textboxes) {
            textbox.setOnFocusChangeListener (new View.OnFocusChangeListener () {
                @Override
                public void onFocusChange (View v, boolean hasFocus) {
                    if (! hasFocus) {
                        imm.hideSoftInputFromWindow (v.getWindowToken (), 0);
                    }
                }
            });
        }
    }

    /**
     * Returns true if any field is empty or whitespace only; the loop never stops early, so each
     * field is repainted red or gray on every call. With no arguments it returns false.
     */
    private boolean checkTextboxesForBlank (EditText... textboxes) {
        boolean hasBlank = false;

        for (EditText textbox : textboxes) {
            if (textbox.getText ().toString ().trim ().equals ("")) {
                textbox.setBackground (getResources ().getDrawable (R.drawable.textbox_rounded_bordered_red));
                hasBlank = true;
            } else {
                textbox.setBackground (getResources ().getDrawable (R.drawable.textbox_rounded_bordered_gray_dark));
            }
        }

        return hasBlank;
    }

    private void setupToolbar () {
        // Read once at setup; the back arrow below uses this value.
        final Class returnClass = (Class) intent.getSerializableExtra ("returnActivitySignup");
        setupToolbarBase (View.GONE, View.VISIBLE, View.GONE, ToolbarUtils.getActivityTitleText (this.getClass ().toString ()), 20);

        ImageView buttonArrowBack = findViewById (R.id.buttonArrowBack);
        buttonArrowBack.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Reuses the incoming intent pointed at the supplied class, so any extras it
                // arrived with travel back too.
                intent.setClass (getBaseContext (), returnClass);
                startActivity (intent);
            }
        });
    }


    /**
     * Static nested task holding only a weak reference, so a pending request does not keep the
     * activity reachable; it fetches the full country list and fills the country spinner.
     */
    public static class AsyncGetCountries extends AsyncTask<String, Void, JSONObject> {

        WeakReference<SignupActivity> signUpActivity;
        HttpURLConnection                     conn;
        /**
         * Stays null when any exception is caught, which onPostExecute treats as status 0.
         */
        JSONObject                            jObject = null;

        @Override
        protected void onPreExecute () {
        }

        @Override
        public JSONObject doInBackground (String ... urls) {
            try {
                URL url = new URL (urls[0]);
                conn = (HttpURLConnection) url.openConnection ();
                conn.setRequestProperty ("Content-Type", "application/json");
                conn.setRequestMethod ("GET");

                // For an HTTP error response getInputStream throws IOException, which is caught
                // below, leaving jObject null.
                InputStream inputStream = conn.getInputStream ();
                BufferedReader bufferedReader = new BufferedReader (new InputStreamReader (inputStream));
                StringBuilder stringBuilder = new StringBuilder ();
                String line;
                // readLine drops line breaks; the lines are joined unchanged, which JSON parsing
                // tolerates.
                while ((line = bufferedReader.readLine ()) != null) {
                    stringBuilder.append (line);
                }

                jObject = new JSONObject (stringBuilder.toString ());

            } catch (MalformedURLException ex) {
                Log.e ("Malformed URL Exception", ex.getMessage ());
            } catch (IOException ex) {
                Log.e ("I/O Exception", ex.getMessage ());
            } catch (JSONException ex) {
                Log.e ("JSON Exception", ex.getMessage ());
            } finally {
                // conn is null only if openConnection was never reached; otherwise the connection
                // is released on every path.
                if (conn != null) {
                    conn.disconnect ();
                }
            }

            return jObject;
        }

        @Override
        protected void onPostExecute (JSONObject json) {
            // Only a non-empty country list sets this; every other outcome, including a
            // JSONException, ends in SplashActivity below.
            boolean haveData = false;
            try {
                // A missing reply or missing status leaves 0, which falls through to the
                // ERROR_OTHER branch.
                int status = 0;

                if (json != null && ! json.isNull ("status")) {
                    status = json.getInt ("status");
                }

                if (status == 200) {
                    // getJSONArray throws if details is absent; the catch below logs it and
                    // haveData stays false.
                    JSONArray jArray = json.getJSONArray ("details");

                    if (jArray.length () > 0) {
                        haveData = true;

                        Spinner spinnerCountry = signUpActivity.get ().findViewById (R.id.spinnerCountry);
                        ArrayList<CountryIdNamePair> idNameArray = new ArrayList<> ();

                        for (int i = 0; i < jArray.length (); i++) {
                            // optJSONObject returns null for a non-object element, and getInt
                            // throws if id is missing or not numeric.
                            JSONObject oneObject = jArray.optJSONObject (i);
                            String name = oneObject.isNull ("name") ? "" : oneObject.getString ("name");
                            int id = oneObject.getInt ("id");
                            // Also appended to the unsorted list, which stays in server order.
                            signUpActivity.get ().countryIdNameArray.add (new CountryIdNamePair (id, name));
                            idNameArray.add (new CountryIdNamePair (id, name));
                        }

                        // Sorted before the hint is added, so the hint always stays at position 0.
                        // Example: two countries from the server give three rows, the hint at 0
                        // and the countries at 1 and 2.
                        Collections.sort (idNameArray, new AlphanumComparator ());

                        signUpActivity.get ().sortedCountryIdNameArray = new ArrayList<> ();
                        // Id 0 marks the hint; validation rejects position 0, so this pair is
                        // never submitted.
                        signUpActivity.get ().sortedCountryIdNameArray.add (new CountryIdNamePair (0, "Country"));
                        signUpActivity.get ().sortedCountryIdNameArray.addAll (idNameArray);

                        // Custom ArrayAdapter with hint first in pulldown
                        CountrySpinnerArrayAdapter arrayAdapter = new CountrySpinnerArrayAdapter (signUpActivity.get ().context, signUpActivity.get ().sortedCountryIdNameArray);
                        spinnerCountry.setAdapter (arrayAdapter);

                        // Hides the keyboard when the spinner is touched; returning false leaves
                        // the touch to the spinner's own handling, so its list still opens.
                        spinnerCountry.setOnTouchListener (new View.OnTouchListener () {
                            @Override
                            public boolean onTouch (View v, MotionEvent m) {
                                InputMethodManager imm = (InputMethodManager) signUpActivity.get ().getSystemService (Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow (v.getWindowToken (), 0);
                                v.performClick ();
                                return false;
                            }
                        });

                        haveData = true;

                    } else {
                        // An empty list counts as a failure: the message is handed to the splash
                        // screen, which is opened below.
                        MainActivity.setMessageToShowOnSplash ("SimpleMessageFragment", "There was a problem loading this page.  Please try again later.", "", 0);
                    }

                } else if (status == 401) {
                    MainActivity.setMessageToShowOnSplash ("SimpleMessageFragment", signUpActivity.get ().getResources ().getString (R.string.ERROR_401), "", 0);

                } else if (status == 403) {
                    MainActivity.setMessageToShowOnSplash ("SimpleMessageFragment", signUpActivity.get ().getResources ().getString (R.string.ERROR_403), "", 0);

                } else if (status == 503) {
                    MainActivity.setMessageToShowOnSplash ("SimpleMessageFragment", signUpActivity.get ().getResources ().getString (R.string.ERROR_503), "", 0);

                } else {
                    MainActivity.setMessageToShowOnSplash ("SimpleMessageFragment", signUpActivity.get ().getResources ().getString (R.string.ERROR_OTHER), "", 0);
                }

            } catch (JSONException e) {
                Log.e ("JSON Exception", e.getMessage ());
            }

            // Reached after every branch, so success and all failures are decided by this one
            // flag.
            if (! haveData) {
                Intent intent = new Intent (signUpActivity.get ().getBaseContext (), SplashActivity.class);
                signUpActivity.get ().startActivity (intent);
            }
        }
    }


    /**
     * Same request as AsyncGetCountries against the departments endpoint, but on failure it only
     * hands a message to setMessageToShowOnSplash and never opens SplashActivity, so the form
     * stays up with just the hint row.
     */
    public static class AsyncGetDepartments extends AsyncTask<String, Void, JSONObject> {

        WeakReference<SignupActivity> signUpActivity;
        HttpURLConnection                     conn;
        JSONObject                            jObject = null;

        @Override
        protected void onPreExecute () {
        }

        @Override
        public JSONObject doInBackground (String ... urls) {
            try {
                URL url = new URL (urls[0]);
                conn = (HttpURLConnection) url.openConnection ();
                conn.setRequestProperty ("Content-Type", "application/json");
                conn.setRequestMethod ("GET");

                InputStream inputStream = conn.getInputStream ();
                BufferedReader bufferedReader = new BufferedReader (new InputStreamReader (inputStream));
                StringBuilder stringBuilder = new StringBuilder ();
                String line;
                while ((line = bufferedReader.readLine ()) != null) {
                    stringBuilder.append (line);
                }

                jObject = new JSONObject (stringBuilder.toString ());

            } catch (MalformedURLException ex) {
                Log.e ("Malformed URL Exception", ex.getMessage ());
            } catch (IOException ex) {
                Log.e ("I/O Exception", ex.getMessage ());
            } catch (JSONException ex) {
                Log.e ("JSON Exception", ex.getMessage ());
            } finally {
                if (conn != null) {
                    conn.disconnect ();
                }
            }

            // Null on any caught exception, including an HTTP error status surfacing as
            // IOException.
            return jObject;
        }

        @Override
        protected void onPostExecute (JSONObject json) {
            try {
                int status = 0;

                // A null reply or absent status leaves 0 and the ERROR_OTHER message.
                if (json != null && ! json.isNull ("status")) {
                    status = json.getInt ("status");
                }

                if (status == 200) {
                    JSONArray jArray = json.getJSONArray ("details");

                    if (jArray.length () > 0) {
                        Spinner spinnerDepartment = signUpActivity.get ().findViewById (R.id.spinnerDepartment);

                        for (int i = 0; i < jArray.length (); i++) {
                            JSONObject oneObject = jArray.optJSONObject (i);
                            // A null name still adds an empty row, so rows stay aligned with the
                            // server's order.
                            String name = oneObject.isNull ("name") ? "" : oneObject.getString ("name");
                            signUpActivity.get ().departmentNameArray.add (name);
                        }

                        // Custom ArrayAdapter with hint first in pulldown
                        SimpleSpinnerArrayAdapter arrayAdapter = new SimpleSpinnerArrayAdapter (signUpActivity.get ().context, signUpActivity.get ().departmentNameArray);
                        spinnerDepartment.setAdapter (arrayAdapter);

                        spinnerDepartment.setOnTouchListener (new View.OnTouchListener () {
                            @Override
                            public boolean onTouch (View v, MotionEvent m) {
                                InputMethodManager imm = (InputMethodManager) signUpActivity.get ().getSystemService (Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow (v.getWindowToken (), 0);
                                v.performClick ();
                                return false;
                            }
                        });

                    } else {
                        MainActivity.setMessageToShowOnSplash ("SimpleMessageFragment", "There was a problem loading this page.", "", 0);
                    }

                } else if (status == 401) {
                    MainActivity.setMessageToShowOnSplash ("SimpleMessageFragment", signUpActivity.get ().getResources ().getString (R.string.ERROR_401), "", 0);

                } else if (status == 403) {
                    MainActivity.setMessageToShowOnSplash ("SimpleMessageFragment", signUpActivity.get ().getResources ().getString (R.string.ERROR_403), "", 0);

                } else if (status == 503) {
                    MainActivity.setMessageToShowOnSplash ("SimpleMessageFragment", signUpActivity.get ().getResources ().getString (R.string.ERROR_503), "", 0);

                } else {
                    MainActivity.setMessageToShowOnSplash ("SimpleMessageFragment", signUpActivity.get ().getResources ().getString (R.string.ERROR_OTHER), "", 0);
                }

            } catch (JSONException e) {
                Log.e ("JSON Exception", e.getMessage ());
            }
        }
    }


    /**
     * Posts the sign-up form; the click handler fills the value fields before execute, and the
     * reply decides between the splash screen and an error dialog.
     */
    public static class AsyncSignUp extends AsyncTask <String, Void, JSONObject> {

        WeakReference<SignupActivity>   signUpActivity;
        HttpURLConnection                       conn;
        JSONObject                              jObject;
        String                                  firstName;
        String                                  lastName;
        String                                  email;
        String                                  token;
        String                                  title;
        String                                  officePhone;
        long                                    countryId;
        long                                    departmentId;
        String                                  company;
        String                                  note;
        ProgressDialog                          progressDialog;

        @Override
        protected void onPreExecute () {
            // Runs on the main thread before the request, so the dialog is visible for the whole
            // round trip.
            progressDialog = new ProgressDialog (signUpActivity.get ());
            progressDialog.setTitle ("Loading");
            progressDialog.setMessage ("Please wait.");
            progressDialog.show ();
        }

        @Override
        public JSONObject doInBackground (String... urls) {
            try {
                URL url = new URL (urls[0]);
                conn = (HttpURLConnection) url.openConnection ();

                // POST with a JSON body; the Content-Type header tells the server how to read the
                // payload written below.
                conn.setRequestMethod ("POST");
                conn.setRequestProperty ("Content-Type", "application/json");

                JSONObject payloadObject = new JSONObject ();
                payloadObject.put ("firstName", firstName);
                payloadObject.put ("lastName", lastName);
                payloadObject.put ("email", email);
                payloadObject.put ("title", title);
                payloadObject.put ("officePhone", officePhone);
                // Both ids are sent as strings, not numbers.
                payloadObject.put ("countryId", String.valueOf (countryId));
                payloadObject.put ("company", company);
                payloadObject.put ("note", note);
                payloadObject.put ("departmentId", String.valueOf (departmentId));
                // A fixed label added to every request, naming where the sign-up came from.
                payloadObject.put ("userDataSourceLocation", "Aeropedia Android");
                String payload = payloadObject.toString ();

                // The body must be written and closed before getInputStream, which completes the
                // request and reads the reply.
                OutputStreamWriter wr = new OutputStreamWriter (conn.getOutputStream ());
                wr.write (payload);
                wr.flush ();
                wr.close ();

                InputStream inputStream = conn.getInputStream ();
                BufferedReader bufferedReader = new BufferedReader (new InputStreamReader (inputStream));

                StringBuilder stringBuilder = new StringBuilder ();
                String line;
                while ((line = bufferedReader.readLine ()) != null) {
                    stringBuilder.append (line);
                }

                jObject = new JSONObject (stringBuilder.toString ());

            } catch (MalformedURLException ex) {
                Log.e ("Malformed URL Exception", ex.getMessage ());
            } catch (IOException ex) {
                Log.e ("I/O Exception", ex.getMessage ());
            } catch (JSONException ex) {
                Log.e ("JSON Exception", ex.getMessage ());
            } finally {
                if (conn != null) {
                    conn.disconnect ();
                }
            }

            return jObject;
        }

        @Override
        protected void onPostExecute (JSONObject json) {
            // A screen left while the request ran has taken its dialog with it, and there is
            // nothing left to show the result on.
            if (signUpActivity.get () == null || signUpActivity.get ().isDestroyed ()) {
                return;
            }
            // Closed before the status is inspected, so every outcome that reaches here leaves the
            // dialog dismissed.
            progressDialog.cancel ();

            try {
                // As in the other tasks, no reply or no status gives 0 and the ERROR_OTHER branch.
                int status = 0;

                if (json != null && ! json.isNull ("status")) {
                    status = json.getInt ("status");
                }

                if (status == 200) {
                    // Only success leaves the form: the thank-you text is handed to the splash
                    // screen, which is opened next.
                    MainActivity.setMessageToShowOnSplash ("SimpleMessageFragment", "Thank you for signing up!\n\nWe've sent you an email to activate your account.", "", -1);
                    Intent intent = new Intent (signUpActivity.get (), SplashActivity.class);
                    signUpActivity.get ().startActivity (intent);

                } else if (status == 401) {
                    // Failures show a dialog and keep the user on the form with the entries
                    // intact, so a new click builds a new task.
                    MainActivity.showMessageDialogInMainThread (signUpActivity.get ().getResources ().getString (R.string.ERROR_401));

                } else if (status == 403) {
                    MainActivity.showMessageDialogInMainThread (signUpActivity.get ().getResources ().getString (R.string.ERROR_403));

                } else if (status == 503) {
                    MainActivity.showMessageDialogInMainThread (signUpActivity.get ().getResources ().getString (R.string.ERROR_503));

                } else {
                    MainActivity.showMessageDialogInMainThread (signUpActivity.get ().getResources ().getString (R.string.ERROR_OTHER));
                }

            } catch (JSONException e) {
                // Only getInt on a non-numeric status can throw here; the dialog is already
                // closed, so the form simply stays as it was.
                Log.e ("JSON Exception", e.getMessage ());
            }
        }
    }
}
