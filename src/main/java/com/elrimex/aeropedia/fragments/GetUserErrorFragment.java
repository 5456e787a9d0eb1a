/*
 * newInstance stores the user name in the arguments Bundle, and onViewCreated reads it back to
 * build the message, so the name survives recreation of the fragment. OK only dismisses.
 */
package com.elrimex.aeropedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elrimex.aeropedia.R;

/**
 * Dialog shown when the server answers 403 to the user lookup after a login or token refresh,
 * as it does for an account that is not activated yet.
 */
public class GetUserErrorFragment extends DialogFragment {

    public static GetUserErrorFragment newInstance(String userName) {
        GetUserErrorFragment getUserErrorFragment = new GetUserErrorFragment();
        Bundle arguments = new Bundle();
        arguments.putString("userName", userName);
        getUserErrorFragment.setArguments(arguments);

        return getUserErrorFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_get_user_error, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView labelMessage = view.findViewById(R.id.labelMessage);
        // The name is inserted as given, and the two sentences are joined with two spaces, as in
        // the app's other messages.
        labelMessage.setText("The account of " + getArguments().getString("userName") + " could not be loaded."
                + "  If you have just signed up, please activate your account with the link in the email we sent you, then log in again.");

        Button buttonOk = view.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
