/*
 * newInstance stores the eight values under KEYS. onViewCreated walks KEYS and LABELS together to
 * list the non-null values and reads the contact fields from the "userInfo" preferences. Submit
 * builds the JSON body from the same keys plus contact details, message and calling-screen name.
 * AsyncSubmitOffer posts it with the session token, shows the status message through the
 * application context, and dismisses the dialog only on status 200. KEYS, LABELS and the
 * newInstance parameters must keep the same order and length.
 */
package com.elrimex.aeropedia.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.utils.HttpUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog offering a part, engine or aircraft for sale. It shows whichever of the eight values the
 * calling screen passed (the others are null) and the user's contact details, and Submit sends
 * them with the user's message and the calling screen. On success the dialog closes; on an
 * error it stays open so the message is not lost.
 */
public class OfferForSaleFragment extends DialogFragment {
    /** Argument keys, in newInstance order; they are also the keys of the posted JSON. */
    private static final String[] KEYS = {"partNumber", "partDescription", "engineTypeName", "engineVariantName",
            "listPrice", "lifeLimit", "catalogDate", "aircraftVariantName"};
    /**
     * Captions index for index with KEYS: LABELS[i] labels the value stored under KEYS[i].
     */
    private static final String[] LABELS = {"Part Number", "Description", "Engine Type", "Engine Variant",
            "List Price", "Life Limit", "Catalog Date", "Aircraft Variant"};

    /**
     * Read only when Submit is pressed, so the text typed up to that moment is what gets sent.
     */
    private EditText textboxMessage;

    public static OfferForSaleFragment newInstance(String partNumber, String partDescription, String engineTypeName,
                                                   String engineVariantName, String listPrice, String lifeLimit,
                                                   String catalogDate, String aircraftVariantName) {
        OfferForSaleFragment offerForSaleFragment = new OfferForSaleFragment();
        // Lists the parameters in KEYS order; the loop below relies on both arrays having eight
        // entries.
        String[] values = {partNumber, partDescription, engineTypeName, engineVariantName,
                listPrice, lifeLimit, catalogDate, aircraftVariantName};
        Bundle arguments = new Bundle();
        for (int i = 0; i < KEYS.length; i++) {
            // Nulls are stored too, so an absent value reads back as null and is skipped in the
            // details text.
            arguments.putString(KEYS[i], values[i]);
        }
        offerForSaleFragment.setArguments(arguments);

        return offerForSaleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offer_for_sale, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        StringBuilder details = new StringBuilder();
        for (int i = 0; i < KEYS.length; i++) {
            if (arguments.getString(KEYS[i]) != null) {
                // A newline goes only between entries; with only partNumber "A1" and listPrice
                // "100" set, the text is "Part Number: A1\nList Price: 100".
                if (details.length() > 0) {
                    details.append("\n");
                }
                details.append(LABELS[i]).append(": ").append(arguments.getString(KEYS[i]));
            }
        }
        TextView labelDetails = view.findViewById(R.id.labelDetails);
        labelDetails.setText(details.toString());

        SharedPreferences userInfo = getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // A missing preference gives "", so the contact label shows an empty line rather than
        // "null".
        final String fullName = userInfo.getString("fullName", "");
        final String companyName = userInfo.getString("companyName", "");
        final String officePhone = userInfo.getString("officePhone", "");
        TextView labelContact = view.findViewById(R.id.labelContact);
        // These final values are captured by the Submit listener, so the contact details sent are
        // the ones shown.
        labelContact.setText(fullName + "\n" + companyName + "\n" + officePhone);

        textboxMessage = view.findViewById(R.id.textboxMessage);

        Button buttonSubmit = view.findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calling screen is put on the host's intent just before this dialog is added.
                Serializable callingActivity = getActivity().getIntent().getSerializableExtra("callingActivityOfferForSaleFragment");
                // Falls back to "" when no token is stored.
                String token = getContext().getSharedPreferences("sessionInfo", Context.MODE_PRIVATE).getString("token", "");
                try {
                    JSONObject offer = new JSONObject();
                    for (String key : KEYS) {
                        // JSONObject.put with a null value removes the key, so absent values are
                        // left out of the body instead of being sent as null.
                        offer.put(key, arguments.getString(key));
                    }
                    offer.put("fullName", fullName);
                    offer.put("companyName", companyName);
                    offer.put("officePhone", officePhone);
                    offer.put("message", textboxMessage.getText().toString());
                    // Anything other than a Class, including a missing extra, leaves
                    // "callingActivity" out; for a class a.b.C only "C" is sent.
                    if (callingActivity instanceof Class) {
                        offer.put("callingActivity", ((Class<?>) callingActivity).getSimpleName());
                    }
                    AsyncSubmitOffer asyncSubmitOffer = new AsyncSubmitOffer();
                    // The application context can still show the message after the fragment has
                    // gone, and the fragment itself is kept so it can be dismissed on success.
                    asyncSubmitOffer.context = getContext().getApplicationContext();
                    asyncSubmitOffer.fragment = OfferForSaleFragment.this;
                    asyncSubmitOffer.execute(getString(R.string.BASE_URL) + "/api/aeropedia/offers", token, offer.toString());
                } catch (JSONException e) {
                    Log.e("JSON Exception", String.valueOf(e.getMessage()));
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

    /**
     * Posts the offer and reports the body's status; a 200 also closes the dialog. Params must be,
     * in order: URL, bearer token, JSON body.
     */
    public static class AsyncSubmitOffer extends AsyncTask<String, Void, Integer> {
        /**
         * Both fields must be set before execute; onPostExecute uses them without checks.
         */
        Context context;
        OfferForSaleFragment fragment;

        @Override
        public Integer doInBackground(String... params) {
            // Returns whatever status postJson yields, unchanged.
            return HttpUtils.postJson(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Integer status) {
            HttpUtils.showStatusMessage(context, status, "Thank you!  Your offer has been sent.");
            // Any other status, including 0, leaves the dialog open with the typed message intact.
            if (status == 200) {
                // Allows state loss, since the response may arrive after the host's state has been
                // saved.
                fragment.dismissAllowingStateLoss();
            }
        }
    }
}
