package com.elrimex.aeropedia.utils;

import android.content.Context;
import android.content.Intent;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.classes.KeyValuePair;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to encapsulate necessary logic for app sharing functionality.
 *
 */
public class ShareUtils {

    private ShareUtils() {
    }

    /**
     * Handles the actual 'share' itself using the arguments passed
     *
     * @param context        the context of the app
     * @param url            the url to share
     * @param shareEntityStr textual/string representation of the entity being shared
     */
    public static void share(Context context, String url, String shareEntityStr) {
        // Sends an already built link; no parameters are added here.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out " + shareEntityStr + " in Aeropedia!");
        sharingIntent.setType("text/plain");
        context.startActivity(sharingIntent);
    }

    /**
     * Handles the actual 'share' itself for user profile image uploads
     *
     * @param context the context of the app
     * @param userId  identifies the owner of the image uploads
     */
    public static void shareUserOperatorImageUploadsProfile(Context context, int userId) {
        // The user id goes into the query unchecked, so a value of 0 or below gives a link that
        // parseShareLinkParameters later rejects.
        String url = "https://" + context.getResources().getString(R.string.SHARE_BASE_URL) +
                "?view=userImageProfile" +
                "&userId=" + userId;
        share(context, url, "this user's images");
    }

    /**
     * Handles a share of Aeropedia in general
     *
     * @param context the context of the app
     */
    public static void shareAeropedia(Context context) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                context.getResources().getString(R.string.SHARE_BASE_URL));
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out Aeropedia!");
        sharingIntent.setType("text/plain");
        // This flag is what allows starting the chooser from a non-Activity context such as the
        // application context.
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sharingIntent);
    }

    /**
     * Handles the actual 'share' itself
     *
     * @param context        the context of the app
     * @param view           the view being shared
     * @param shareEntityStr textual/string representation of the entity being shared
     * @param urlParams      0-n number of parameters to be passed along with the app link
     *                       (can be of any entity being used to show the view)
     */
    public static void share(Context context, String view, String shareEntityStr, KeyValuePair... urlParams) {
        String url = "https://" + context.getResources().getString(R.string.SHARE_BASE_URL) +
                "?view=" + view;
        for (KeyValuePair param : urlParams) {
            // Keys and values are appended as given, with no URL encoding, so a value holding '&'
            // or '=' breaks the pairing when parsed.
            url += "&" + param.getKey() + "=" + param.getValue();
        }

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out " + shareEntityStr + " in Aeropedia!");
        sharingIntent.setType("text/plain");
        context.startActivity(sharingIntent);
    }

    /**
     * Extracts and returns the designated parameter value from the url
     *
     * @param parameterKey identifies the parameter to retrieve
     * @param url          source with parameter values to search/extract
     * @return possible parameter value of the designated parameter from the given url
     */
    public static String getParameterValue(String parameterKey, String url) {
        // Only keys preceded by '&' are found, so the first parameter after '?' always yields "".
        // Example: for "...?view=a&userId=5&x=1" and key userId, the text after "&userId=" is
        // "5&x=1", and cutting at the next '&' gives "5".
        if(url.contains("&"+parameterKey+"=")) {
            // get substring only including parameters and values in the url
            url = url.substring(url.indexOf("&" + parameterKey + "=") + parameterKey.length() + 2, url.length());

            // subtract any possible following parameters from the url string
            String possibleTrailingParams = "";
            if (url.contains("&")) {
                int first_ampersand = url.indexOf('&');
                possibleTrailingParams = url.substring(first_ampersand, url.length());
                url = url.substring(0, url.length() - possibleTrailingParams.length());
            }
        }
        else {
            // An absent key gives an empty string, never null.
            url = "";
        }

        return url;
    }

    /**
     * Parses a share link into a hashmap consisting of the different parameter key-value-pairs
     *
     * @param context   used to resolve hard-coded url domain link
     * @param share_url the link from a share
     * @return hashmap of the parameters used for the intent
     */
    public static HashMap<String, String> parseShareLinkParameters(Context context, String share_url) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        String string = share_url;

        // A null link throws here.
        string = string.trim();

        // a link without a query string carries no parameters
        if (string.indexOf("?") == -1) {
            // No '?' means no query at all, so null is returned, not an empty map.
            return null;
        }

        // grab possible url base
        String url_domain = string.substring(0, string.indexOf("?"));
        String possible_base_url_1 = "https://" + context.getResources().getString(R.string.SHARE_BASE_URL);
        String possible_base_url_2 = "https://" + context.getResources().getString(R.string.SHARE_BASE_URL_ALT);

        // any link not from our site will return 'null'
        if (!(url_domain.equals(possible_base_url_1) || url_domain.equals(possible_base_url_2))) {
            parameters = null;
        }
        else {

            // leave base url behind
            string = string.substring(string.indexOf("?") + 1) + "&";

            int seperator_idx = (string.indexOf("&"));

            // parse possible parameters
            while (seperator_idx != -1) {
                String possible_param = string.substring(0, seperator_idx);
                // Only the first '=' splits, so in "a=b=c" the value is "b=c".
                int i = possible_param.indexOf("=");

                // is there a matching param pair?
                if (i == -1) {
                    // Any pair without '=' makes the whole link invalid, and a query ending in
                    // "&&" fails here on its empty segment.
                    parameters = null;
                    break;
                }
                String param_key = possible_param.substring(0, i);
                String param_value = possible_param.substring(i + 1);

                // possible param failed a check and is not in the correct format; url is irrelevant
                if (!checkValidityOfParameterPair(param_key, param_value)) {
                    parameters = null;
                    break;
                }

                // A repeated key keeps its last value.
                parameters.put(param_key, param_value);

                // move on to the 'next'
                string = string.substring(possible_param.length() + 1);
                seperator_idx = (string.indexOf("&"));
            }

            // On a full pass every pair has been consumed and "" remains.
            if (!string.equals("")) {
                parameters = null;
            }
        }
        return parameters;
    }

    /**
     * Gives the ablilty to share the show image modal from anywhere with only one method
     *
     * @param context        used to resolve hard-coded url domain link
     * @param companyImageId identifies the image to share; left out of the link when 0
     */
    public static void shareOperatorImageProfile(Context context, int companyImageId) {
        String url = "https://" + context.getResources().getString(R.string.SHARE_BASE_URL) +
                "?view=companyImageModal";

        // An id of 0 leaves the parameter out, so the link opens the modal with no image chosen.
        if(companyImageId != 0) {
            url += "&companyImageId=" + companyImageId;
        }

        share(context, url, "this image");
    }

    /**
     * Used to check for a valid share parameter and its value.
     *
     * @param key   key to be checked
     * @param value value to be checked
     * @return whether the key is known and its value has the expected format
     */
    private static boolean checkValidityOfParameterPair(String key, String value) {
        boolean valid = false;
        ArrayList<String> positiveIntegerParams = new ArrayList<>();
        positiveIntegerParams.add("aircraftFamilyId");
        positiveIntegerParams.add("aircraftClassId");
        positiveIntegerParams.add("aircraftVariantId");
        positiveIntegerParams.add("worldRegionId");
        positiveIntegerParams.add("operatorId");
        positiveIntegerParams.add("engineTypeId");
        positiveIntegerParams.add("engineVariantId");
        positiveIntegerParams.add("partDescriptionId");
        positiveIntegerParams.add("enginePartId");
        positiveIntegerParams.add("userId");
        positiveIntegerParams.add("companyImageId");

        ArrayList<String> stringParams = new ArrayList<>();
        stringParams.add("view");

        // "view" takes any value, even an empty one.
        if (stringParams.contains(key)) {
            valid = true;
        }
        else if (positiveIntegerParams.contains(key)) {
            // Only positive decimal numbers with no leading zero that fit an int pass: "12"
            // passes, while "0", "012", "-3" and "99999999999" fail. Keys in neither list always
            // fail.
            try {
                valid = value.matches("^[1-9][0-9]*$") && Integer.parseInt(value) > 0;
            } catch (NumberFormatException e) {
                valid = false;
            }
        }

        return valid;
    }

}
