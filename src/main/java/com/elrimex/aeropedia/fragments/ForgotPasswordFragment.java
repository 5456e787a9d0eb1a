/*
 * Submit trims and lower-cases the typed address, then takes one of three paths. An invalid
 * address shows a message through MainActivity, and a missing connection adds
 * NoConnectionFragment. Otherwise AsyncForgotPassword posts the address. The task stores the
 * status in its own field and calls forgotPasswordProcessingDone, which reads that field through
 * asyncForgotPassword, shows the message and dismisses. The Context captured in onAttach serves
 * both the connection check and the message.
 */
package com.elrimex.aeropedia.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.activities.MainActivity;
import com.elrimex.aeropedia.interfaces.ForgotPasswordDelegate;
import com.elrimex.aeropedia.utils.EmailUtils;
import com.elrimex.aeropedia.utils.HttpUtils;
import com.elrimex.aeropedia.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog asking for the e-mail address of an account whose password is forgotten. The request
 * is sent without a token, since nobody is logged in; when it is done the outcome is shown as a
 * message and the dialog closes.
 */
public class ForgotPasswordFragment extends DialogFragment implements ForgotPasswordDelegate {
    private EditText textboxEmail;
    /**
     * Kept so forgotPasswordProcessingDone can read the status the task stored.
     */
    private AsyncForgotPassword asyncForgotPassword;
    /**
     * Set in onAttach; the connection check and the status message use it instead of calling
     * getContext().
     */
    private Context context;

    /**
     * Empty public constructor, which the system needs to recreate the fragment.
     */
    public ForgotPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        textboxEmail = view.findViewById(R.id.textboxEmail);

        Button buttonSubmit = view.findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding spaces and upper case are removed before the address is checked and
                // sent.
                String email = textboxEmail.getText().toString().trim().toLowerCase();
                if (!EmailUtils.checkIfEmailIsValid(email)) {
                    MainActivity.showMessageDialogInMainThread("Please enter a valid email address.");
                } else if (!NetworkUtils.haveConnection(context)) {
                    NoConnectionFragment noConnectionFragment = NoConnectionFragment.newInstance();
                    // Adds the dialog at once, and does not throw if the activity's state has
                    // already been saved.
                    getActivity().getSupportFragmentManager().beginTransaction().add(noConnectionFragment, "fragment_no_connection").commitNowAllowingStateLoss();
                } else {
                    asyncForgotPassword = new AsyncForgotPassword();
                    // The fragment is the delegate, so the finished task calls back into this
                    // instance.
                    asyncForgotPassword.delegate = ForgotPasswordFragment.this;
                    asyncForgotPassword.execute(getString(R.string.BASE_URL) + "/api/users/forgotpassword", email);
                }
            }
        });

        Button buttonCancel = view.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void forgotPasswordProcessingDone() {
        // onPostExecute sets status before calling back, so this reads the current result; 0 means
        // the body could not be built or postJson gave 0.
        HttpUtils.showStatusMessage(context, asyncForgotPassword.status,
                "We've sent you an email with instructions to reset your password.");
        // The allowing-state-loss variant still dismisses if the host's state was saved while the
        // request ran.
        dismissAllowingStateLoss();
    }

    /**
     * Posts {"email": ...} and keeps the body's status (0 when there is none) for the delegate.
     * Params must be, in order: URL, e-mail address.
     */
    public static class AsyncForgotPassword extends AsyncTask<String, Void, Integer> {
        public ForgotPasswordDelegate delegate = null;
        int status = 0;

        @Override
        public Integer doInBackground(String... params) {
            try {
                // A null token sends the request without a bearer token. JSONObject escapes the
                // address when it builds the body.
                return HttpUtils.postJson(params[0], null, new JSONObject().put("email", params[1]).toString());
            } catch (JSONException e) {
                Log.e("JSON Exception", String.valueOf(e.getMessage()));
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Stored before the callback so forgotPasswordProcessingDone sees this result.
            status = result;
            // delegate must be set before execute; onPostExecute runs on the main thread, so the
            // callback can touch the UI.
            delegate.forgotPasswordProcessingDone();
        }
    }
}
