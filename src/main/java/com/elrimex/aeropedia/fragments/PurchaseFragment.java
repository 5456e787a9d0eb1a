/*
 * Buy casts the host activity to OnLLPAccessPurchaseButtonClickedListener, dismisses the dialog
 * and then calls the listener; Cancel only dismisses. The dialog holds no state and takes no
 * arguments.
 */
package com.elrimex.aeropedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.interfaces.OnLLPAccessPurchaseButtonClickedListener;

/**
 * Dialog explaining LLP access. Buy hands over to the host, which must implement
 * OnLLPAccessPurchaseButtonClickedListener and starts the billing flow.
 */
public class PurchaseFragment extends DialogFragment {

    public static PurchaseFragment newInstance() {
        return new PurchaseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button buttonBuy = view.findViewById(R.id.buttonBuy);
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast is done before dismiss, while getActivity() still returns the host; a
                // host without the interface makes it throw ClassCastException.
                OnLLPAccessPurchaseButtonClickedListener listener = (OnLLPAccessPurchaseButtonClickedListener) getActivity();
                dismiss();
                // Called after dismiss, so the dialog is already closing when the host's handler
                // runs.
                listener.onLLPAccessPurchaseButtonClicked();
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
}
