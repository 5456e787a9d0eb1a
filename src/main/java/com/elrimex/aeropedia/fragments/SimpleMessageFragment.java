/*
 * newInstance puts the message into the fragment's arguments under the key "message", and
 * onViewCreated reads it back into labelMessage, so the text is restored whenever the framework
 * re-creates the dialog; onCreateView only inflates the layout.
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
 * Dialog showing one message with an OK button that closes it. It reports nothing to its host,
 * so any activity can show it.
 */
public class SimpleMessageFragment extends DialogFragment {

    public static SimpleMessageFragment newInstance(String message) {
        SimpleMessageFragment simpleMessageFragment = new SimpleMessageFragment();
        Bundle arguments = new Bundle();
        // This key has to match the one read in onViewCreated.
        arguments.putString("message", message);
        simpleMessageFragment.setArguments(arguments);

        return simpleMessageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment machinery.
        return inflater.inflate(R.layout.fragment_simple_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView labelMessage = view.findViewById(R.id.labelMessage);
        // Arguments exist only when the fragment was built through newInstance, so create it that
        // way.
        labelMessage.setText(getArguments().getString("message"));

        Button buttonOk = view.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
