package com.elrimex.aeropedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a session signed in on the server stand-in, and waiting for the app's
 * background requests.
 */
public final class TestSupport {
    /**
     * Must match the user the server signs in.
     */
    public static final String USER = "jane.pilot@example.com";
    public static final String PASSWORD = "aeropedia1";

    private TestSupport() {
    }

    /**
     * Signs the stand-in's active user in through its /oauth/token and stores the session as
     * LoginActivity does, past the version gate and the photo introduction.
     */
    public static void signIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Password grant with the app's client credentials sent as Basic authorization.
        HttpURLConnection conn = (HttpURLConnection) new URL(
                context.getString(R.string.BASE_URL) + "/oauth/token").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Basic " + context.getString(R.string.OAUTH_TOKEN));
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("grant_type=password&username=" + USER + "&password=" + PASSWORD)
                    .getBytes(StandardCharsets.UTF_8));
        }
        JSONObject token;
        try (InputStream in = conn.getInputStream()) {
            token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Stored as an absolute time: now plus expires_in seconds, so 3600 means one hour from
        // now.
        Calendar expires = Calendar.getInstance();
        expires.add(Calendar.SECOND, token.getInt("expires_in"));
        // commit() writes synchronously, so the session is stored before any activity under test
        // reads it.
        context.getSharedPreferences("sessionInfo", Context.MODE_PRIVATE).edit()
                .putString("token", token.getString("access_token"))
                .putString("tokenRefresh", token.getString("refresh_token"))
                .putLong("expiresIn", expires.getTimeInMillis()).commit();
        context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putInt("userId", 1).putString("userName", USER).putString("fullName", "Jane Pilot")
                .putString("companyName", "Air Alpha Leasing").putString("officePhone", "+1 555 0100").commit();
        context.getSharedPreferences("version", Context.MODE_PRIVATE).edit().putInt("versionCode", 19).commit();
        context.getSharedPreferences("aeropixModal", Context.MODE_PRIVATE).edit().putBoolean("wasSeen", true).commit();
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds, sleeping 50 ms between idles so background threads can post
        // their results.
        long end = System.currentTimeMillis() + 15000;
        // Idles once first, so a condition met by pending main-thread work returns without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with a timeout message rather than letting the test go on.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The intent of the activity the app started last; there must be one. */
    public static Intent next() {
        // getNextStartedActivity removes the intent, so each call sees the next start;
        // peekNextStartedActivity leaves it in place.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Starts the activity the app started last, which must be of the given class. */
    public static <T extends Activity> T startNext(Class<T> activityClass) {
        Intent intent = next();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The rows of a list as its adapter draws them: labelName, then labelQuantity if the row has one. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh row each time, so no recycled view carries stale
            // text.
            View row = list.getAdapter().getView(i, null, list);
            TextView quantity = row.findViewById(R.id.labelQuantity);
            rows.add(((TextView) row.findViewById(R.id.labelName)).getText()
                    + (quantity == null ? "" : " " + quantity.getText()));
        }
        return rows;
    }

    /** Taps the row whose labelName reads the given name. */
    public static void clickRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.labelName)).getText().toString().equals(name)) {
                // performItemClick calls the list's item click listener as a tap would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // The failure lists the rows that were there.
        throw new AssertionError("no row " + name + " in " + rows(list));
    }

    /** Clicks a view of the screen, which must handle the click. */
    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    public static int drawableId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The part numbers of a part number list, as its adapter draws them. */
    public static List<String> partRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.labelPartNumber)).getText().toString());
        }
        return rows;
    }

    /** Taps the row of a part number list that reads the given part number. */
    public static void clickPart(ListView list, String partNumber) {
        // Only the first row with that number is clicked.
        int position = partRows(list).indexOf(partNumber);
        assertTrue(partNumber + " not listed", position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The dialog the screen shows under the given tag, or null. */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }
}
