/*
 * A plain dialog whose single OK button dismisses it. It keeps no state and newInstance sets no
 * arguments, so any screen can create and add it, as ForgotPasswordFragment does.
 */
package com.elrimex.aeropedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.elrimex.aeropedia.R;

/**
 * Dialog saying that the device has no internet connection.
 */
public class NoConnectionFragment extends DialogFragment {

    public static NoConnectionFragment newInstance() {
        return new NoConnectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_connection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // OK is the only button, and dismissing is all it does.
        Button buttonOk = view.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
