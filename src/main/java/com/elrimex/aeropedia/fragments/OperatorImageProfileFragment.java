/*
 * Shows a dialog for one uploaded operator image, with the uploader's name, the upload date, a
 * place name looked up from the image's coordinates, the picture itself, and thumbs-up,
 * thumbs-down and share buttons. newInstance stores the image and the calling intent in static
 * fields. onViewCreated reads those fields to fill the view and stores the buttons and root view
 * statically as well. Each button posts a reaction through the nested AsyncAddUserReaction task,
 * whose onPostExecute reaches the dialog only through those static fields. So newInstance must run
 * before the dialog is shown, and the view must exist before a reaction reply arrives.
 */
package com.elrimex.aeropedia.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.activities.MainActivity;
import com.elrimex.aeropedia.classes.OperatorImage;
import com.elrimex.aeropedia.utils.DateTimeUtils;
import com.elrimex.aeropedia.utils.IntentUtils;
import com.elrimex.aeropedia.utils.ShareUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorImageProfileFragment extends DialogFragment {
    /**
     * Shared by every instance and by the static task; set in newInstance and read in
     * onViewCreated and onPostExecute, where reaction flags and counts are changed in place.
     */
    private static OperatorImage operatorImage;
    /**
     * Button views are held statically so the static reaction task can swap their images once a
     * reply arrives; all three are assigned in onViewCreated.
     */
    private static ImageView buttonThumbsUp;
    private static ImageView buttonThumbsDown;
    private static ImageView buttonShare;
    /**
     * Root of the inflated dialog layout; the task uses it to reach resources for drawables and
     * error strings.
     */
    private static View dialogView;

    /**
     * Bearer token from the "sessionInfo" preferences, or an empty string when none is stored.
     */
    private String token;

    /**
     * Server root from a string resource; every reaction request appends the same reaction path to
     * it.
     */
    private String BASE_URL;
    /**
     * The intent given to newInstance, passed on when building the intent for the uploader's
     * uploads screen.
     */
    private static Intent intent;
    /**
     * Context saved in onAttach; onPostExecute passes it to ShareUtils when a share succeeds.
     */
    private static Context context;

    /**
     * Both arguments go into static fields, not a Bundle, so a later call replaces the image and
     * intent seen by any dialog still open.
     */
    public static OperatorImageProfileFragment newInstance(OperatorImage passedOperatorImage, Intent passedIntent) {
        OperatorImageProfileFragment operatorImageProfileFragment = new OperatorImageProfileFragment();
        OperatorImageProfileFragment.operatorImage = passedOperatorImage;
        OperatorImageProfileFragment.intent = passedIntent;

        return operatorImageProfileFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * Inflate the fragment layout
         */
        return inflater.inflate(R.layout.fragment_operator_image_profile, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout's own drawing visible
        // around the dialog content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("sessionInfo", Context.MODE_PRIVATE);
        this.token = sharedPreferences.getString("token", "");
        this.BASE_URL = this.getResources().getString(R.string.BASE_URL);

        OperatorImageProfileFragment.dialogView = view;

        TextView labelName = dialogView.findViewById(R.id.labelName);
        TextView labelDate = dialogView.findViewById(R.id.labelDate);
        TextView labelLocation = dialogView.findViewById(R.id.labelLocation);

        labelName.setText(operatorImage.getUserFirstName() + " " + operatorImage.getUserLastName());
        Long createdAt = operatorImage.getCreatedAt();
        Calendar calendar = Calendar.getInstance();
        // The stored time is treated as seconds since the epoch and multiplied by 1000 for the
        // milliseconds Calendar expects. For example, 1000000000 becomes 1000000000000. The fields
        // are then read in the device's default time zone.
        calendar.setTimeInMillis(createdAt * 1000L);
        // Calendar.MONTH is zero-based, so monthToString receives 0 to 11. The text is the month
        // name, then the day, a comma and the year.
        labelDate.setText(DateTimeUtils.monthToString(calendar.get(Calendar.MONTH)) + " " + Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + ", " + Integer.toString(calendar.get(Calendar.YEAR)));

        Double latitude = operatorImage.getLatitude();
        Double longitude = operatorImage.getLongitude();
        // Kept when either coordinate is null, when the geocoder returns an empty list, or when
        // the lookup throws IOException.
        String locationName = "Location Unknown";
        if (latitude != null && longitude != null) {
            try {
                Double roundedLatitude;
                Double roundedLongitude;
                // Formatting to at most four decimals and parsing back rounds the coordinates,
                // e.g. 51.477928 becomes 51.4779, before the lookup. The format writes a point
                // whatever the device's locale, as parseDouble reads.
                DecimalFormat decimalFormatNumbers = new DecimalFormat("###.####", DecimalFormatSymbols.getInstance(Locale.US));
                roundedLatitude = Double.parseDouble(decimalFormatNumbers.format(operatorImage.getLatitude()));
                roundedLongitude = Double.parseDouble(decimalFormatNumbers.format(operatorImage.getLongitude()));
                Geocoder geocoder = new Geocoder(view.getContext(), Locale.getDefault());
                // Asks for at most one address for the rounded point. An IOException here is
                // caught below and leaves the default name.
                List<Address> addresses = geocoder.getFromLocation(roundedLatitude, roundedLongitude, 1);
                if (addresses.size() > 0) {
                    // This information is presumably different depending upon the country.
                    // No need to worry about countries like Britain, for which the State
                    // is not defined.  Only needs to be the best information available,
                    // which is at least the country.
                    Address address = addresses.get(0);
                    // The area and the country combine into one of three forms: area only, country
                    // only, or "area, country". For example, a null admin area with a country
                    // present yields just the country name.
                    String adminArea = "";
                    if (address.getAdminArea() != null) {
                        adminArea = address.getAdminArea();
                    }
                    if (address.getCountryName() != null) {
                        if (adminArea.equals("")) {
                            adminArea = address.getCountryName();
                        } else {
                            adminArea = adminArea + ", " + address.getCountryName();
                        }
                    }
                    // When the address has neither an admin area nor a country, this sets an empty
                    // string rather than "Location Unknown".
                    locationName = adminArea;
                }
            } catch (IOException e) {
                Log.e("IO Exception", e.getMessage());
            }
        }
        labelLocation.setText(locationName);

        OperatorImageProfileFragment.buttonThumbsUp = OperatorImageProfileFragment.dialogView.findViewById(R.id.buttonThumbsUp);
        // Only a liked image changes the icon here; otherwise the layout's default icon stays.
        if (operatorImage.getLikedByUser()) {
            OperatorImageProfileFragment.buttonThumbsUp.setImageDrawable(this.getResources().getDrawable(R.drawable.button_thumbs_up_green));
        }
        OperatorImageProfileFragment.buttonThumbsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on an already-liked image sends nothing, so there is no way to remove a
                // like from this button.
                if (!operatorImage.getLikedByUser()) {
                    // The four arguments are read by position in doInBackground: URL, token, image
                    // id as text, then the reaction key.
                    new AsyncAddUserReaction().execute(BASE_URL + "/api/aeropedia/companyimages/reaction", token, Integer.toString(operatorImage.getId()), "LIKE");
                    //Will update the thumbs up to green after the data is back from the server
                }
            }
        });

        OperatorImageProfileFragment.buttonThumbsDown = OperatorImageProfileFragment.dialogView.findViewById(R.id.buttonThumbsDown);
        if (operatorImage.getDislikedByUser()) {
            OperatorImageProfileFragment.buttonThumbsDown.setImageDrawable(this.getResources().getDrawable(R.drawable.button_thumbs_down_red));
        }
        OperatorImageProfileFragment.buttonThumbsDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the like button: nothing is sent if the user already disliked the image.
                if (!operatorImage.getDislikedByUser()) {
                    new AsyncAddUserReaction().execute(BASE_URL + "/api/aeropedia/companyimages/reaction", token, Integer.toString(operatorImage.getId()), "DISLIKE");
                    //Will update the thumbs down to red after the data is back from the server
                }
            }
        });

        OperatorImageProfileFragment.buttonShare = OperatorImageProfileFragment.dialogView.findViewById(R.id.buttonShare);
        OperatorImageProfileFragment.buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other buttons, share has no guard and is posted on every tap. The
                // share flow opens only after a reply with status 200.
                new AsyncAddUserReaction().execute(BASE_URL + "/api/aeropedia/companyimages/reaction", token, Integer.toString(operatorImage.getId()), "SHARE");
            }
        });

        labelName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The helper may return null, which leads to the error dialog below instead of
                // starting an activity.
                Intent returnIntent = IntentUtils.createIntentForUserOperatorImageUploads(
                        getContext(),
                        OperatorImageProfileFragment.intent,
                        operatorImage.getUserId()
                );
                if (returnIntent != null) {
                    // Records the screen hosting this dialog so the user uploads screen can return there.
                    returnIntent.putExtra("returnUserOperatorImageUploads", getActivity().getClass());
                    startActivity(returnIntent);
                }
                else {
                    MainActivity.showMessageDialogInMainThread("There was an issue loadin this user.  Please try again later.");
                }
            }
        });

        ImageView image = view.findViewById(R.id.image);
        // Glide loads the image path in the background and sets the result on the view when ready.
        Glide
                .with(this.getContext())
                .load(operatorImage.getImagePath())
                .into(image);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        OperatorImageProfileFragment.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A static nested task that runs the POST in doInBackground on a worker thread and handles the
     * reply in onPostExecute on the main thread. Because it is static, it can touch the dialog
     * only through the outer class's static fields.
     */
    public static class AsyncAddUserReaction extends AsyncTask<String, Void, JSONObject> {

        /**
         * Stays null if the request or parsing fails, so onPostExecute then sees no status.
         */
        JSONObject jObject;
        /**
         * Kept from the params so onPostExecute knows which button and counts the reply applies
         * to.
         */
        String reactionSourceKey;
        String token;
        /**
         * Held as a field so the finally block can disconnect it whether or not the request
         * succeeded.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
        }

        @Override
        public JSONObject doInBackground(String... params) {

            try {

                URL url;
                InputStream inputStream;
                InputStreamReader inputStreamReader;
                BufferedReader reader;
                StringBuilder response = new StringBuilder();
                int imageId;

                String resourceURL = params[0];
                this.token = params[1];
                // Parsed to an int so the id is written unquoted as a JSON number in the body.
                imageId = Integer.parseInt(params[2]);
                this.reactionSourceKey = params[3];
                url = new URL(resourceURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Authorization", "Bearer " + this.token);
                // Built by string concatenation. For example, id 42 and LIKE give
                // {"aeropediaCompanyImageId": 42,"reactionSourceKey": "LIKE"}.
                String postParameters = "{\"aeropediaCompanyImageId\": " + imageId + "," + "\"reactionSourceKey\": \"" + this.reactionSourceKey + "\"}";
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(postParameters);
                writer.flush();
                // The writer is closed before the response is read, so the whole body has been
                // sent before the reply is requested.
                writer.close();
                // The status checked in onPostExecute is the "status" field inside this JSON body,
                // not the HTTP response code. HttpURLConnection throws IOException here for error
                // codes of 400 and up, which leaves jObject null.
                inputStream = urlConnection.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader((inputStreamReader));
                String line = "";

                // Lines are joined without separators, which does not affect JSON parsing.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                jObject = new JSONObject(response.toString());

            } catch (MalformedURLException e) {
                Log.e("Malformed URL Exception", e.getMessage());
            } catch (IOException e) {
                Log.e("I/O Exception", e.getMessage());
            } catch (JSONException e) {
                Log.e("JSON Exception", e.getMessage());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Null after any caught exception, otherwise the parsed reply.
            return jObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // Zero matches no branch below, so a missing reply or status shows the generic
                // error message.
                int status = 0;

                // isNull is true both when the key is absent and when it holds JSON null.
                if (result != null && !result.isNull("status")) {
                    status = result.getInt("status");
                }

                // A reply to a reaction the image already has, such as a second LIKE sent before
                // the first reply arrived, changes nothing.
                if (status == 200) {
                    // Worked example: 10 ups and 3 downs on an image the user had disliked become
                    // 11 and 2. The down icon turns white and the flags become liked true and
                    // disliked false.
                    if (this.reactionSourceKey.equals("LIKE") && !OperatorImageProfileFragment.operatorImage.getLikedByUser()) {
                        OperatorImageProfileFragment.buttonThumbsUp.setImageDrawable(
                                OperatorImageProfileFragment.dialogView.getResources().getDrawable(R.drawable.button_thumbs_up_green)
                        );
                        int thumbsUpQuantity = OperatorImageProfileFragment.operatorImage.getThumbsUpQuantity();
                        int thumbsDownQuantity = OperatorImageProfileFragment.operatorImage.getThumbsDownQuantity();
                        OperatorImageProfileFragment.operatorImage.setThumbsUpQuantity(thumbsUpQuantity + 1);
                        // Switching from a dislike to a like removes the earlier dislike from the
                        // count as well.
                        if (OperatorImageProfileFragment.operatorImage.getDislikedByUser()) {
                            OperatorImageProfileFragment.buttonThumbsDown.setImageDrawable(
                                    OperatorImageProfileFragment.dialogView.getResources().getDrawable(R.drawable.button_thumbs_down_white)
                            );
                            OperatorImageProfileFragment.operatorImage.setThumbsDownQuantity(thumbsDownQuantity - 1);
                        }
                        OperatorImageProfileFragment.operatorImage.setLikedByUser(true);
                        OperatorImageProfileFragment.operatorImage.setDislikedByUser(false);
                    } else if (this.reactionSourceKey.equals("DISLIKE") && !OperatorImageProfileFragment.operatorImage.getDislikedByUser()) {
                        OperatorImageProfileFragment.buttonThumbsDown.setImageDrawable(
                                OperatorImageProfileFragment.dialogView.getResources().getDrawable(R.drawable.button_thumbs_down_red)
                        );
                        int thumbsUpQuantity = OperatorImageProfileFragment.operatorImage.getThumbsUpQuantity();
                        int thumbsDownQuantity = OperatorImageProfileFragment.operatorImage.getThumbsDownQuantity();
                        OperatorImageProfileFragment.operatorImage.setThumbsDownQuantity(thumbsDownQuantity + 1);
                        if (OperatorImageProfileFragment.operatorImage.getLikedByUser()) {
                            OperatorImageProfileFragment.buttonThumbsUp.setImageDrawable(
                                    OperatorImageProfileFragment.dialogView.getResources().getDrawable(R.drawable.button_thumbs_up_white)
                            );
                            OperatorImageProfileFragment.operatorImage.setThumbsUpQuantity(thumbsUpQuantity - 1);
                        }
                        OperatorImageProfileFragment.operatorImage.setLikedByUser(false);
                        OperatorImageProfileFragment.operatorImage.setDislikedByUser(true);
                    } else if (this.reactionSourceKey.equals("SHARE")) {
                        // The share icon turns blue and stays that way. Sharing then uses the
                        // context saved in onAttach and the image id.
                        OperatorImageProfileFragment.buttonShare.setImageDrawable(
                                OperatorImageProfileFragment.dialogView.getResources().getDrawable(R.drawable.button_share_blue)
                        );

                        ShareUtils.shareOperatorImageProfile(OperatorImageProfileFragment.context, OperatorImageProfileFragment.operatorImage.getId());

                    }
                } else if (status == 401 | status == 400) {
                    // The same message is shown for a status of 400 or 401.
                    MainActivity.showMessageDialogInMainThread("Invalid username or password.  Please try again.");
                } else if (status == 403) {
                    // The 403, 503 and fallback messages all come from string resources reached
                    // through the dialog's root view.
                    MainActivity.showMessageDialogInMainThread(OperatorImageProfileFragment.dialogView.getContext().getResources().getString(R.string.ERROR_403));
                } else if (status == 503) {
                    MainActivity.showMessageDialogInMainThread(OperatorImageProfileFragment.dialogView.getContext().getString(R.string.ERROR_503));
                } else {
                    MainActivity.showMessageDialogInMainThread(OperatorImageProfileFragment.dialogView.getContext().getString(R.string.ERROR_OTHER));
                }
            } catch (JSONException e) {
                // Thrown by getInt when the "status" value cannot be read as an int. The reply is
                // then only logged and no dialog is shown.
                Log.e("JSON Except", e.getMessage());
            }
        }
    }
}
