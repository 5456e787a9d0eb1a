/*
 * postJson sends one blocking JSON POST, optionally authorised with a Bearer token, and reduces
 * the reply to the integer in its "status" field. showStatusMessage turns such a number into a
 * dialog text and hands it to MainActivity.showMessageDialogInMainThread. A request is therefore a
 * call to postJson followed by a call to showStatusMessage with the returned value. Because
 * postJson does network I/O, Android does not allow it on the main thread.
 */
package com.elrimex.aeropedia.utils;

import android.content.Context;
import android.util.Log;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The JSON POST and the outcome message that the fragments' requests share.
 */
public final class HttpUtils
{
    private HttpUtils()
    {
    }

    /**
     * Posts a JSON body, with the Bearer token unless it is null, and returns the body's "status",
     * or 0 when the request fails or the body has none.
     */
    public static int postJson(String url, String token, String body)
    {
        // Stays 0 unless a reply parses and has a non-null status, so every caught exception below
        // returns 0.
        int status = 0;
        try {
            StringBuilder response = new StringBuilder();
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // With a null token no Authorization header is sent at all.
            if (token != null) {
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            }
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(body);
            writer.flush();
            writer.close();
            // HttpURLConnection.getInputStream throws for HTTP codes of 400 and above, so those
            // replies land in the IOException branch and give 0. The result comes from the JSON
            // body, not from the HTTP response code.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            JSONObject result = new JSONObject(response.toString());
            // isNull is true both for a missing key and for JSON null. optInt also converts
            // numeric strings: "status":"401" gives 401, while "status":"abc" gives 0.
            if (!result.isNull("status")) {
                status = result.optInt("status", 0);
            }
        } catch (MalformedURLException e) {
            // getMessage can be null; String.valueOf turns that into the text "null" for the log.
            Log.e("Malformed URL Exception", String.valueOf(e.getMessage()));
        } catch (IOException e) {
            Log.e("I/O Exception", String.valueOf(e.getMessage()));
        } catch (JSONException e) {
            Log.e("JSON Exception", String.valueOf(e.getMessage()));
        }
        return status;
    }

    /**
     * Shows the success message for a 200, else the error message that the status maps to.
     */
    public static void showStatusMessage(Context context, int status, String successMessage)
    {
        // Only 200, 401, 403 and 503 have their own text. The 0 that postJson returns on failure,
        // and any other code, fall through to ERROR_OTHER.
        if (status == 200) {
            MainActivity.showMessageDialogInMainThread(successMessage);
        } else if (status == 401) {
            MainActivity.showMessageDialogInMainThread(context.getString(R.string.ERROR_401));
        } else if (status == 403) {
            MainActivity.showMessageDialogInMainThread(context.getString(R.string.ERROR_403));
        } else if (status == 503) {
            MainActivity.showMessageDialogInMainThread(context.getString(R.string.ERROR_503));
        } else {
            MainActivity.showMessageDialogInMainThread(context.getString(R.string.ERROR_OTHER));
        }
    }
}
