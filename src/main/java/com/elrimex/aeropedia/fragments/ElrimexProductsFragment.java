package com.elrimex.aeropedia.fragments;

import android.content.Context;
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
 * Dialog listing the maker's other apps and website. An app opens as the drawer rows open it: its
 * launch intent when installed, otherwise its market page.
 */
public class ElrimexProductsFragment extends DialogFragment {

    public static ElrimexProductsFragment newInstance() {
        return new ElrimexProductsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_elrimex_products, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button buttonCycleValue = view.findViewById(R.id.buttonCycleValue);
        buttonCycleValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp(getString(R.string.CALC_APP_PACKAGE));
            }
        });

        Button buttonEngineManager = view.findViewById(R.id.buttonEngineManager);
        buttonEngineManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp(getString(R.string.EM_APP_PACKAGE));
            }
        });

        Button buttonWebsite = view.findViewById(R.id.buttonWebsite);
        buttonWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ELRIMEX_URL))));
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

    private void openApp(String packageName) {
        Context context = getContext();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; that null is what selects the store branch.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            // The store page is opened in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        // Both branches end in this single call through the fragment's context.
        context.startActivity(intent);
    }
}
