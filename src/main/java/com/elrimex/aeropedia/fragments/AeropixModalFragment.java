package com.elrimex.aeropedia.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.elrimex.aeropedia.R;

import java.util.concurrent.Callable;

/**
 * Dialog introducing the operator photos. The action button runs the Callable given by the host;
 * the close button only dismisses.
 */
public class AeropixModalFragment extends DialogFragment {
    /**
     * Kept in an instance field, since a Callable cannot go into a Bundle; it is null if the
     * system recreates the fragment, and the action button then only dismisses.
     */
    private Callable<Void> onAction;

    /**
     * The Callable cannot go into the arguments, so this factory is the only way to supply it.
     */
    public static AeropixModalFragment newInstance(Callable<Void> onAction) {
        AeropixModalFragment aeropixModalFragment = new AeropixModalFragment();
        aeropixModalFragment.onAction = onAction;

        return aeropixModalFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aeropix_modal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button buttonSeeOperators = view.findViewById(R.id.buttonSeeOperators);
        buttonSeeOperators.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first, so the dialog is gone whatever the action does or throws.
                dismiss();
                if (onAction != null) {
                    try {
                        onAction.call();
                    } catch (Exception e) {
                        Log.e("Aeropix action", String.valueOf(e.getMessage()));
                    }
                }
            }
        });

        Button buttonClose = view.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
