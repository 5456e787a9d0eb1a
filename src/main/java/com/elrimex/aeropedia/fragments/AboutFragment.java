/*
 * Fills a dialog each time its view is created: the app label and version are looked up through
 * the PackageManager, three buttons are wired through setLink to open URLs held in string
 * resources, and a close button dismisses. Nothing is stored between calls; every value is read
 * fresh when the view is built.
 */
package com.elrimex.aeropedia.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elrimex.aeropedia.R;

/**
 * Dialog showing the app's name and version, as the package manager reports them, with links to
 * the maker's website, terms and conditions and privacy policy.
 */
public class AboutFragment extends DialogFragment {

    /**
     * Takes no arguments and sets no Bundle, since the dialog holds no state of its own.
     */
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The same PackageManager serves both the label lookup and the version lookup below.
        PackageManager packageManager = getContext().getPackageManager();
        TextView labelAppName = view.findViewById(R.id.labelAppName);
        labelAppName.setText(getContext().getApplicationInfo().loadLabel(packageManager));

        TextView labelVersion = view.findViewById(R.id.labelVersion);
        try {
            // Flags of 0 ask for no extra package data; only versionName is read, so a versionName
            // of X is shown as "Version X".
            String versionName = packageManager.getPackageInfo(getContext().getPackageName(), 0).versionName;
            labelVersion.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the label is cleared, so no layout
            // placeholder text is left showing.
            labelVersion.setText("");
        }

        setLink(view, R.id.buttonWebsite, R.string.ELRIMEX_URL);
        setLink(view, R.id.buttonTermsAndConditions, R.string.ELRIMEX_TERMS_AND_CONDITIONS_URL);
        setLink(view, R.id.buttonPrivacyPolicy, R.string.ELRIMEX_PRIVACY_POLICY_URL);

        Button buttonClose = view.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Makes the button open the URL held by the string resource.
     */
    private void setLink(View view, int buttonId, final int urlStringId) {
        Button button = view.findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read with getString at click time, not when the listener is set, so
                // the fragment must still be attached when the button is tapped.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlStringId))));
            }
        });
    }
}
