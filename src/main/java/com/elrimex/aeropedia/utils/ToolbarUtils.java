/*
 * Provides toolbar helpers: one turns an activity class name into its title text through a fixed
 * lookup table, the other reveals the logo header views of a given activity.
 */
package com.elrimex.aeropedia.utils;

import android.app.Activity;
import android.view.View;

import com.elrimex.aeropedia.R;

import java.util.HashMap;

public class ToolbarUtils {

    public static String getActivityTitleText(String sourceActivity) {
        // Expects Class.toString() output, e.g. "class
        // com.elrimex.aeropedia.activities.LoginActivity", which leaves "Login" and maps to
        // "Log In".
        sourceActivity = sourceActivity.replace("class com.elrimex.aeropedia.activities.", "");
        // Removing "Activity" takes out every occurrence, not just the suffix; a name absent from
        // the table below yields an empty title.
        sourceActivity = sourceActivity.replace("Activity", "");

        HashMap<String, String> dictionary = new HashMap<>();
        dictionary.put("Title", "Aeropedia");
        dictionary.put("Login", "Log In");
        dictionary.put("Signup", "Sign Up");

        dictionary.put("OperatorList", "Operators");
        dictionary.put("AircraftSearch", "Aircraft");
        dictionary.put("AircraftFamilyList", "Aircraft Family");
        dictionary.put("OperatorAircraftVariantsEngineTypes", "Operator");
        dictionary.put("AircraftVariantDetailsEngineTypes", "Aircraft");
        dictionary.put("EngineTypeEngineVariantsAircraftVariants", "Engines");
        // This entry gives an empty title, the same result as an unknown name.
        dictionary.put("EngineVariantParts", "");

        dictionary.put("WorldRegionList", "World Region");
        dictionary.put("AircraftClassList", "Aircraft Class");
        dictionary.put("AircraftVariantList", "Aircraft Variant");
        dictionary.put("PartDetails", "Parts");

        dictionary.put("OperatorSearch", "Operators");
        dictionary.put("EngineSearch", "Engines");
        dictionary.put("EngineTypeList", "Engine Type");
        dictionary.put("EngineVariantList", "Engine Variant");
        dictionary.put("PartSearch", "Parts");
        dictionary.put("PartNumberList", "Parts");
        dictionary.put("UserOperatorImageUploads", "Profile");

        // containsKey guards against get returning null, so callers always receive a non-null
        // string.
        return dictionary.containsKey(sourceActivity) ? dictionary.get(sourceActivity) : "";
    }

    public static void showElrimexLogoHeader(Activity activity) {
        // findViewById returns null when the activity's layout lacks these ids, so the layout must
        // include both views before this is called.
        View logoElrimex = activity.findViewById(R.id.logoElrimexTop);
        logoElrimex.setVisibility(View.VISIBLE);
        View elrimexHeaderExtra = activity.findViewById(R.id.elrimexHeaderBottomRow);
        elrimexHeaderExtra.setVisibility(View.VISIBLE);
    }
}
