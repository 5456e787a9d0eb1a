/*
 * Wraps a Context so callers can wipe a named private preferences file by name.
 */
package com.elrimex.aeropedia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesUtils {
    private Context context;

    public SharedPreferencesUtils(Context context) {
        this.context = context;
    }

    public void clearPreferences(String sharedPrefName) {
        SharedPreferences preferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();

        // clear() drops every key of that file once the edit is written by apply() and commit().
        sharedPreferencesEditor.clear();
        sharedPreferencesEditor.apply();
        sharedPreferencesEditor.commit();
    }
}
