/*
 * Holds static string helpers: one upper-cases a leading letter, the other flattens a JSON array
 * into one delimited string.
 */
package com.elrimex.aeropedia.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public final class StringUtils {
    private StringUtils() {
    }

    public static String capitalizeFirstLetter(String string) {
        String capitalized = "";

        // Empty input and strings whose first char is not a letter come back unchanged, e.g.
        // "9lives" stays as is while "abc" becomes "Abc".
        if (string.length() == 0 || string.trim() == "" ||
                !Character.isAlphabetic(string.substring(0, 1).toCharArray()[0])) {
            capitalized = string;
        } else {
            capitalized = string.substring(0, 1).toUpperCase() + string.substring(1);
        }

        return capitalized;
    }

    public static String parseJSONArrayToDelimitedString(JSONArray jsonArray, char delimiter) {
        String jsonArrayToString = "";
        try {
            if(jsonArray != null && jsonArray.length() != 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is followed by the delimiter, so ["a","b"] with ',' gives
                    // "a,b,"; a null or empty array, or a JSONException, gives "".
                    builder.append(jsonArray.getString(i)).append(delimiter);
                }
                jsonArrayToString = builder.toString();
            }
        } catch (JSONException e) {
            Log.e("JSON Exception", e.getMessage());
        }
        return jsonArrayToString;
    }
}
