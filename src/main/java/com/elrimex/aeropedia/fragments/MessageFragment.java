/*
 * newInstance stores the message and the caller's request code in the arguments Bundle.
 * onViewCreated shows the message, and OK dismisses the dialog and passes that code back to the
 * host activity, so the host can tell which screen the message came from.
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
import com.elrimex.aeropedia.interfaces.OnDialogFragmentClosedListener;

/**
 * Dialog showing one message whose OK button reports the closing to the host, which must
 * implement OnDialogFragmentClosedListener. It cannot be cancelled, so OK is the only way out and
 * the host always hears of it.
 */
public class MessageFragment extends DialogFragment {

    /**
     * originatingScreenRequestCode is any int the caller picks; it is returned unchanged to the
     * host.
     */
    public static MessageFragment newInstance(String message, int originatingScreenRequestCode) {
        MessageFragment messageFragment = new MessageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        arguments.putInt("originatingScreenRequestCode", originatingScreenRequestCode);
        messageFragment.setArguments(arguments);
        messageFragment.setCancelable(false);

        return messageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView labelMessage = view.findViewById(R.id.labelMessage);
        labelMessage.setText(getArguments().getString("message"));

        Button buttonOk = view.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is taken before dismiss, while getActivity() still returns the
                // host; a host that does not implement the interface makes this cast throw
                // ClassCastException.
                OnDialogFragmentClosedListener listener = (OnDialogFragmentClosedListener) getActivity();
                dismiss();
                // The arguments Bundle belongs to the fragment object, so it is still readable
                // after dismiss.
                listener.onDialogFragmentClosed(getArguments().getInt("originatingScreenRequestCode"));
            }
        });
    }
}
