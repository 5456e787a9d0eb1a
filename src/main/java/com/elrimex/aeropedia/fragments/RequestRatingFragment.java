package com.elrimex.aeropedia.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.elrimex.aeropedia.R;

/**
 * Dialog asking for a rating. TitleActivity marks the request as shown for this update when it
 * shows the dialog, so either button only closes it (Rate opens the store page first).
 */
public class RequestRatingFragment extends DialogFragment {

    /**
     * Empty public constructor, needed so the system can recreate the fragment.
     */
    public RequestRatingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_rating, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button buttonRate = view.findViewById(R.id.buttonRate);
        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store page of this app itself, found by its own package name, in a new
                // task.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
                startActivity(intent);
                // Dismissed after starting the store page; nothing is recorded here, whichever
                // button is used.
                dismiss();
            }
        });

        Button buttonNotNow = view.findViewById(R.id.buttonNotNow);
        buttonNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
