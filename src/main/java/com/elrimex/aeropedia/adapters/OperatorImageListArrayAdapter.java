/*
 * Shows operator images in a list whose rows each hold up to three images in left, middle and
 * right columns, and sends thumbs-up and thumbs-down reactions to a web API. getView binds one row
 * list to a recycled layout through a ViewHolder, loads pictures with Glide and sets click
 * handlers that either open a profile fragment or start an AsyncAddUserReaction task. The task
 * posts the reaction on a background thread with the stored session token. Back on the main thread
 * it updates the image's counts and flags and the holder's buttons, or shows an error dialog. The
 * static list, fragment manager and intent are shared between adapter and task, and a task's
 * holder and view must be set before it is executed.
 */
package com.elrimex.aeropedia.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.activities.MainActivity;
import com.elrimex.aeropedia.classes.OperatorImage;
import com.elrimex.aeropedia.fragments.OperatorImageProfileFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each item of the adapter is itself a list standing for one row. Elements 0, 1 and 2 fill the
 * left, middle and right columns, and a missing or null element leaves that column hidden.
 */
public class OperatorImageListArrayAdapter extends ArrayAdapter<ArrayList<OperatorImage>> {

    /**
     * These fields are static so the static AsyncAddUserReaction task can reach the list and
     * manager without an adapter reference. Building a new adapter replaces them for every
     * instance; a task keeps the list it was started with.
     */
    private static Intent intent;
    private static ArrayList<ArrayList<OperatorImage>> operatorImageArray;
    private static FragmentManager fragmentManager;

    /**
     * Session token read once at construction and sent as a Bearer header with every reaction
     * request started from this adapter.
     */
    private final String token;
    /**
     * API root from the string resources; each click handler appends the reaction endpoint path to
     * it.
     */
    private final String BASE_URL;

    //Column Positions
    private static final int LEFT = 0;
    private static final int MIDDLE = 1;
    private static final int RIGHT = 2;

    /**
     * Passes layout resource 0 to ArrayAdapter because getView inflates its own row layout and
     * never uses a default one. The assignments through this set the static fields, so they take
     * effect for the task class as well as for this instance.
     */
    public OperatorImageListArrayAdapter(Context context, ArrayList<ArrayList<OperatorImage>> operatorImageArray, FragmentManager fragmentManager, Intent intent){
        super (context, 0, operatorImageArray);
        this.intent = intent;
        this.fragmentManager = fragmentManager;
        this.operatorImageArray = operatorImageArray;

        //Get User info and API path from Resources
        SharedPreferences pref = context.getSharedPreferences("sessionInfo", Context.MODE_PRIVATE);
        // An empty string is stored when no token has been saved, and requests then go out with a
        // bare "Bearer " header.
        token = pref.getString("token", "");
        BASE_URL = context.getResources().getString(R.string.BASE_URL);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh holder is made on every call, but on the recycle path it is replaced by the one
        // stored in the view's tag.
        ViewHolder holder = new ViewHolder();

        // A null convertView means the list has no spare row to reuse, so the layout is inflated
        // and its child views are looked up once. Reused rows skip all of these findViewById
        // calls.
        if(convertView == null){

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_operator_image_list,parent, false);

            holder.rowPosition = position;

            //Locate the Object Views in the row layout
            holder.imageLeft = convertView.findViewById(R.id.imageLeft);
            holder.imageMiddle = convertView.findViewById(R.id.imageMiddle);
            holder.imageRight = convertView.findViewById(R.id.imageRight);
            holder.buttonThumbsUpLeft = convertView.findViewById(R.id.buttonThumbsUpLeft);
            holder.buttonThumbsDownLeft = convertView.findViewById(R.id.buttonThumbsDownLeft);
            holder.buttonThumbsUpMiddle = convertView.findViewById(R.id.buttonThumbsUpMiddle);
            holder.buttonThumbsDownMiddle = convertView.findViewById(R.id.buttonThumbsDownMiddle);
            holder.buttonThumbsUpRight = convertView.findViewById(R.id.buttonThumbsUpRight);
            holder.buttonThumbsDownRight = convertView.findViewById(R.id.buttonThumbsDownRight);
            holder.thumbsUpQuantityLeft = convertView.findViewById(R.id.thumbsUpQuantityLeft);
            holder.thumbsDownQuantityLeft = convertView.findViewById(R.id.thumbsDownQuantityLeft);
            holder.thumbsUpQuantityMiddle = convertView.findViewById(R.id.thumbsUpQuantityMiddle);
            holder.thumbsDownQuantityMiddle = convertView.findViewById(R.id.thumbsDownQuantityMiddle);
            holder.thumbsUpQuantityRight = convertView.findViewById(R.id.thumbsUpQuantityRight);
            holder.thumbsDownQuantityRight = convertView.findViewById(R.id.thumbsDownQuantityRight);

            // Storing the holder in the tag lets the else branch recover the same view references
            // when this row view is recycled for another position.
            convertView.setTag(holder);
        }
        else {
            // The cast holds because every view this adapter inflates gets a ViewHolder tag before
            // it is returned.
            holder = (ViewHolder) convertView.getTag();
        }

        // Final copy of the holder for use inside the click handlers
        final ViewHolder rowHolder = holder;

        // This is a 2 part operation.  First, if the left column is not null, populate the data items.
        // Then, it needs to A) show the left column and B) add a click handler to open the fragment
        // msOI = "My Selected Operator Image"
        if(operatorImageArray.get(position)!=null && operatorImageArray.get(position).size()>= 1 && operatorImageArray.get(position).get(LEFT)!=null){
            // Reaching this point means the row exists, has at least one element and its first
            // element is not null. The size test runs before get, so a short row hides the column
            // instead of throwing IndexOutOfBoundsException.
            convertView.findViewById(R.id.columnLeft).setVisibility(View.VISIBLE);
            // Every visible column is rebound on each call, since a recycled view still shows the
            // image, counts and button states of the row it last displayed.
            showImage(operatorImageArray.get(position).get(LEFT).getImagePath(),holder.imageLeft);
            holder.thumbsUpQuantityLeft.setText(Integer.toString(operatorImageArray.get(position).get(LEFT).getThumbsUpQuantity()));
            holder.thumbsDownQuantityLeft.setText(Integer.toString(operatorImageArray.get(position).get(LEFT).getThumbsDownQuantity()));

            // Each button picks its colored or gray drawable from its own flag: green or red only
            // when that reaction is recorded locally on the image object.
            if(operatorImageArray.get(position).get(LEFT).getLikedByUser()) {
                holder.buttonThumbsUpLeft.setImageDrawable(convertView.getResources().getDrawable(R.drawable.button_thumbs_up_green));
            }
            else {
                holder.buttonThumbsUpLeft.setImageDrawable(convertView.getResources().getDrawable(R.drawable.button_thumbs_up_gray));
            }

            if(operatorImageArray.get(position).get(LEFT).getDislikedByUser()) {
                holder.buttonThumbsDownLeft.setImageDrawable(convertView.getResources().getDrawable(R.drawable.button_thumbs_down_red));
            }
            else {
                holder.buttonThumbsDownLeft.setImageDrawable(convertView.getResources().getDrawable(R.drawable.button_thumbs_down_gray));
            }

            //Open Operator Image Profile when clicking on the company image
            holder.imageLeft.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The image is looked up from the static list at click time, using the
                    // position captured when this handler was set, so the fragment receives the
                    // current object held in the list.
                    OperatorImageProfileFragment profileFragment = OperatorImageProfileFragment.newInstance(operatorImageArray.get(position).get(LEFT),intent);
                    // The fragment is added by tag without a container view.
                    // commitNowAllowingStateLoss runs the transaction at once instead of queuing
                    // it, and does not throw if the activity's state has already been saved.
                    fragmentManager.beginTransaction().add(profileFragment,"fragment_operator_image_profile").commitNowAllowingStateLoss();
                }
            });

            // Add thumbs up click handler
            holder.buttonThumbsUpLeft.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Check if the user has already given a thumbs up on this operator image.
                    OperatorImage msOI = operatorImageArray.get(position).get(LEFT);
                    // The handler skips only when the liked flag is already set. That flag changes
                    // only after a successful reply, so quick repeated taps can start several
                    // tasks, and the same flag test in onPostExecute lets just the first reply
                    // change the counts.
                    if(!msOI.getLikedByUser()) {
                        // Call to the API to add a user "Thumbs Up" reaction
                        AsyncAddUserReaction addUserReaction = new AsyncAddUserReaction();
                        // Holder and view must be set before execute. onPostExecute uses the
                        // holder to restyle the buttons and the view to reach resources, and
                        // neither is passed through the execute parameters.
                        addUserReaction.setHolder(rowHolder);
                        addUserReaction.setView(v);
                        // Parameter order is fixed by doInBackground: URL, token, image id,
                        // reaction key, row position and column index, all as strings. For
                        // example, a like on the image with id 17 in the middle of row 4 sends
                        // "17", "LIKE", "4" and "1".
                        addUserReaction.execute(
                                BASE_URL + "/api/aeropedia/companyimages/reaction",
                                token,
                                Integer.toString(msOI.getId()),
                                "LIKE",
                                Integer.toString(position),
                                Integer.toString(LEFT));
                    }
                }
            });

            // Add thumbs down click handler
            holder.buttonThumbsDownLeft.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Check if the user has already given a thumbs down on this operator image.
                    OperatorImage msOI = operatorImageArray.get(position).get(LEFT);
                    // Mirror of the thumbs-up guard: a dislike request starts only while the
                    // disliked flag is false, so tapping an already red thumbs-down does nothing.
                    if(!msOI.getDislikedByUser()) {
                        // Call to the API to add a user "Thumbs Down" reaction
                        AsyncAddUserReaction addUserReaction = new AsyncAddUserReaction();
                        addUserReaction.setHolder(rowHolder);
                        addUserReaction.setView(v);
                        addUserReaction.execute(
                                BASE_URL + "/api/aeropedia/companyimages/reaction",
                                token,
                                Integer.toString(msOI.getId()),
                                "DISLIKE",
                                Integer.toString(position),
                                Integer.toString(LEFT));
                    }
                }
            });

        }
        else {
            // INVISIBLE, unlike GONE, keeps the column's space in the layout, so a row with one or
            // two images still lines them up under the same columns as full rows.
            convertView.findViewById(R.id.columnLeft).setVisibility(View.INVISIBLE);
        }

        // Same checks as the left column with a minimum size of 2. For a row holding two images,
        // left and middle are shown and the right column below is hidden.
        if(operatorImageArray.get(position)!=null && operatorImageArray.get(position).size() >= 2 && operatorImageArray.get(position).get(MIDDLE)!=null){
            convertView.findViewById(R.id.columnMiddle).setVisibility(View.VISIBLE);
            showImage(operatorImageArray.get(position).get(MIDDLE).getImagePath(),holder.imageMiddle);
            holder.thumbsUpQuantityMiddle.setText(Integer.toString(operatorImageArray.get(position).get(MIDDLE).getThumbsUpQuantity()));
            holder.thumbsDownQuantityMiddle.setText(Integer.toString(operatorImageArray.get(position).get(MIDDLE).getThumbsDownQuantity()));

            if(operatorImageArray.get(position).get(MIDDLE).getLikedByUser()) {
                holder.buttonThumbsUpMiddle.setImageDrawable(convertView.getResources().getDrawable(R.drawable.button_thumbs_up_green));
            }
            else {
                holder.buttonThumbsUpMiddle.setImageDrawable(convertView.getResources().getDrawable(R.drawable.button_thumbs_up_gray));
            }

            if(operatorImageArray.get(position).get(MIDDLE).getDislikedByUser()) {
                holder.buttonThumbsDownMiddle.setImageDrawable(convertView.getResources().getDrawable(R.drawable.button_thumbs_down_red));
            }
            else {
                holder.buttonThumbsDownMiddle.setImageDrawable(convertView.getResources().getDrawable(R.drawable.button_thumbs_down_gray));
            }

            holder.imageMiddle.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    OperatorImageProfileFragment profileFragment = OperatorImageProfileFragment.newInstance(operatorImageArray.get(position).get(MIDDLE),intent);
                    fragmentManager.beginTransaction().add(profileFragment,"fragment_operator_image_profile").commitNowAllowingStateLoss();
                }
            });

            // Add thumbs up click handler
            holder.buttonThumbsUpMiddle.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Check if the user has already given a thumbs up on this operator image.
                    OperatorImage msOI = operatorImageArray.get(position).get(MIDDLE);
                    if(!msOI.getLikedByUser()) {
                        // Call to the API to add a user "Thumbs Up" reaction
                        AsyncAddUserReaction addUserReaction = new AsyncAddUserReaction();
                        addUserReaction.setHolder(rowHolder);
                        addUserReaction.setView(v);
                        addUserReaction.execute(
                                BASE_URL + "/api/aeropedia/companyimages/reaction",
                                token,
                                Integer.toString(msOI.getId()),
                                "LIKE",
                                Integer.toString(position),
                                Integer.toString(MIDDLE));
                    }
                }
            });

            // Add thumbs down click handler
            holder.buttonThumbsDownMiddle.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Check if the user has already given a thumbs down on this operator image.
                    OperatorImage msOI = operatorImageArray.get(position).get(MIDDLE);
                    if(!msOI.getDislikedByUser()) {
                        // Call to the API to add a user "Thumbs Down" reaction
                        AsyncAddUserReaction addUserReaction = new AsyncAddUserReaction();
                        addUserReaction.setHolder(rowHolder);
                        addUserReaction.setView(v);
                        addUserReaction.execute(
                                BASE_URL + "/api/aeropedia/companyimages/reaction",
                                token,
                                Integer.toString(msOI.getId()),
                                "DISLIKE",
                                Integer.toString(position),
                                Integer.toString(MIDDLE));
                    }
                }
            });

        }
        else {
            // Hidden when the row has fewer than two elements or its second element is null.
            convertView.findViewById(R.id.columnMiddle).setVisibility(View.INVISIBLE);
        }

        // A third element is needed for the right column. A row list longer than three still shows
        // only its first three entries.
        if(operatorImageArray.get(position)!=null && operatorImageArray.get(position).size()>= 3 && operatorImageArray.get(position).get(RIGHT)!=null){
            convertView.findViewById(R.id.columnRight).setVisibility(View.VISIBLE);
            showImage(operatorImageArray.get(position).get(RIGHT).getImagePath(),holder.imageRight);
            holder.thumbsUpQuantityRight.setText(Integer.toString(operatorImageArray.get(position).get(RIGHT).getThumbsUpQuantity()));
            holder.thumbsDownQuantityRight.setText(Integer.toString(operatorImageArray.get(position).get(RIGHT).getThumbsDownQuantity()));

            if(operatorImageArray.get(position).get(RIGHT).getLikedByUser()) {
                holder.buttonThumbsUpRight.setImageDrawable(convertView.getResources().getDrawable(R.drawable.button_thumbs_up_green));
            }
            else {
                holder.buttonThumbsUpRight.setImageDrawable(convertView.getResources().getDrawable(R.drawable.button_thumbs_up_gray));
            }

            if(operatorImageArray.get(position).get(RIGHT).getDislikedByUser()) {
                holder.buttonThumbsDownRight.setImageDrawable(convertView.getResources().getDrawable(R.drawable.button_thumbs_down_red));
            }
            else {
                holder.buttonThumbsDownRight.setImageDrawable(convertView.getResources().getDrawable(R.drawable.button_thumbs_down_gray));
            }

            holder.imageRight.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    OperatorImageProfileFragment profileFragment = OperatorImageProfileFragment.newInstance(operatorImageArray.get(position).get(RIGHT),intent);
                    fragmentManager.beginTransaction().add(profileFragment,"fragment_operator_image_profile").commitNowAllowingStateLoss();
                }
            });

            // Add thumbs up click handler
            holder.buttonThumbsUpRight.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Check if the user has already given a thumbs up on this operator image.
                    OperatorImage msOI = operatorImageArray.get(position).get(RIGHT);
                    if(!msOI.getLikedByUser()) {
                        // Call to the API to add a user "Thumbs Up" reaction
                        AsyncAddUserReaction addUserReaction = new AsyncAddUserReaction();
                        addUserReaction.setHolder(rowHolder);
                        addUserReaction.setView(v);
                        addUserReaction.execute(
                                BASE_URL + "/api/aeropedia/companyimages/reaction",
                                token,
                                Integer.toString(msOI.getId()),
                                "LIKE",
                                Integer.toString(position),
                                Integer.toString(RIGHT));
                    }
                }
            });

            // Add thumbs down click handler
            holder.buttonThumbsDownRight.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Check if the user has already given a thumbs down on this operator image.
                    OperatorImage msOI = operatorImageArray.get(position).get(RIGHT);
                    if(!msOI.getDislikedByUser()) {
                        // Call to the API to add a user "Thumbs Down" reaction
                        AsyncAddUserReaction addUserReaction = new AsyncAddUserReaction();
                        addUserReaction.setHolder(rowHolder);
                        addUserReaction.setView(v);
                        addUserReaction.execute(
                                BASE_URL + "/api/aeropedia/companyimages/reaction",
                                token,
                                Integer.toString(msOI.getId()),
                                "DISLIKE",
                                Integer.toString(position),
                                Integer.toString(RIGHT));
                    }
                }
            });

        }
        else {
            // Hidden when the row has fewer than three elements or its third element is null.
            convertView.findViewById(R.id.columnRight).setVisibility(View.INVISIBLE);
        }

        // The same view, inflated or recycled, is returned with all three columns rebound for this
        // position.
        return convertView;
    }

    /**
     * Glide loads the path asynchronously and, when the target ImageView is reused, replaces any
     * earlier request for it, so a recycled row does not end up showing the previous row's
     * picture.
     */
    private void showImage(String imagePath, ImageView imageView){

        Glide.with(getContext()).load(imagePath).into(imageView);

    }

    //Task to add a user reaction using the API
    public static class AsyncAddUserReaction extends AsyncTask<String, Void, JSONObject> {

        /**
         * Stays null when any step of the request fails, and onPostExecute treats a null result as
         * status 0.
         */
        JSONObject jObject;
        /**
         * Kept as a field so the finally block can disconnect it whether or not the request
         * succeeded.
         */
        HttpURLConnection urlConnection;
        // The rows of the adapter that started this task, so that a newer adapter's list is not
        // changed by this reply.
        final ArrayList<ArrayList<OperatorImage>> images = operatorImageArray;
        /**
         * Row and column come from the execute parameters. In onPostExecute they locate the image,
         * and the column also selects which set of holder views to restyle.
         */
        int rowPosition;
        int columnPosition;
        View view;
        ViewHolder holder;
        String token;
        String reactionSourceKey;

        /**
         * Must be called before execute; the holder is the one the row had when the button was
         * tapped.
         */
        public void setHolder(ViewHolder viewHolder){
            holder = viewHolder;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on a background thread, so it only does network I/O and parsing and touches no
         * views. All UI changes wait for onPostExecute on the main thread.
         */
        @Override
        public JSONObject doInBackground(String... params) {

            String urlString = params[0]; // URL to make request
            token = params[1];
            // The id, row and column strings come from Integer.toString in the click handlers, so
            // parseInt gets plain decimal numbers.
            int imageId = Integer.parseInt(params[2]);
            reactionSourceKey = params[3];
            rowPosition = Integer.parseInt(params[4]);
            columnPosition = Integer.parseInt(params[5]);

            try {
                URL url = new URL(urlString);
                // openConnection does not contact the server yet; the connection is made when the
                // output stream is requested below.
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type","application/json");
                // The token goes in an Authorization header in Bearer form; an empty token still
                // produces the header.
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                // The JSON body is built by string concatenation. The id is an int and the key is
                // only ever "LIKE" or "DISLIKE" in this class's callers, so no escaping takes place.
                String postParameters = "{\"aeropediaCompanyImageId\": " + imageId + ",\"reactionSourceKey\": \"" + reactionSourceKey + "\"}";

                // The body is written before the response is read, since getInputStream sends the
                // request and nothing can be added to the body after that.
                OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                osw.write(postParameters);
                osw.flush();
                // Closing the writer finishes the body, so the server has the whole JSON before
                // the response is requested.
                osw.close();

                // For an HTTP error status HttpURLConnection throws IOException here instead of
                // returning the error body, so such replies end in the catch below with a null
                // result.
                InputStream  in = urlConnection.getInputStream();

                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                // readLine strips line breaks. This does no harm because the pieces are joined
                // into one JSON text, and whitespace between tokens does not matter.
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);
                // Throws JSONException when the body is not a JSON object, for example when it is
                // empty, leaving jObject null.
                jObject = new JSONObject(responseStrBuilder.toString());
            }
            catch (MalformedURLException e) {
                // Each failure is only logged; no checked exception leaves doInBackground, and the
                // caller then sees a null result.
                Log.e("Malformed URL Exception", e.getMessage());
            }
            catch (IOException e) {
                Log.e("I/O Exception", e.getMessage());
            }
            catch(JSONException e){
                Log.e("JSON Exception", e.getMessage());
            }
            finally {
                // The null check covers failures before openConnection, such as a malformed URL,
                // where no connection exists.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Null when an exception was caught, otherwise the parsed reply.
            return jObject;
        }

        @Override
        protected void onPostExecute(JSONObject result){
            try {
                // A null result or a missing or null "status" field becomes 0, which matches none
                // of the listed codes and falls to the generic error message. getInt still throws
                // JSONException if the field holds text that is not a number.
                int status = ((result != null) && (!result.isNull("status")))?result.getInt("status"):0;
                // Only on 200 are the local counts and flags changed. Every other code leaves the
                // image and the row as they were and shows a dialog.
                if(status == 200) {

                    // The image is looked up again by row and column in the list the task was
                    // started with.
                    OperatorImage msOI = images.get(rowPosition).get(columnPosition);

                    // Handle Left Column Thumbs Up
                    if (columnPosition == LEFT && reactionSourceKey.equals("LIKE") && !msOI.getLikedByUser()) {
                        // Column and key pick exactly one of the six branches. The flag test in
                        // each skips the update when an earlier reply already applied the same
                        // reaction.
                        holder.buttonThumbsUpLeft.setImageDrawable(view.getResources().getDrawable(R.drawable.button_thumbs_up_green));

                        // Local thumbs up/down count update
                        int thumbsUpQuantity = msOI.getThumbsUpQuantity();
                        int thumbsDownQuantity = msOI.getThumbsDownQuantity();
                        // Example: an image with 4 up, 2 down and disliked by the user becomes 5
                        // up, 1 down, liked and not disliked. If it was not disliked, it becomes 5
                        // up and the down count stays at 2.
                        msOI.setThumbsUpQuantity(thumbsUpQuantity + 1);
                        // The disliked flag is read here before it is cleared below, so a switch
                        // from dislike to like takes one vote back from the down count; writing
                        // the flags first would lose that decrement.
                        if (msOI.getDislikedByUser()) {
                            holder.buttonThumbsDownLeft.setImageDrawable(view.getResources().getDrawable(R.drawable.button_thumbs_down_gray));
                            msOI.setThumbsDownQuantity(thumbsDownQuantity - 1);
                        }

                        // Update the counter display
                        holder.thumbsUpQuantityLeft.setText(Integer.toString(msOI.getThumbsUpQuantity()));
                        holder.thumbsDownQuantityLeft.setText(Integer.toString(msOI.getThumbsDownQuantity()));

                        // Update local Thumbs up data
                        msOI.setLikedByUser(true);
                        // Both flags are written, so after this branch the image is liked and not
                        // disliked.
                        msOI.setDislikedByUser(false);
                    }

                    // Handle Left Column Thumbs Down
                    else if (columnPosition == LEFT && reactionSourceKey.equals("DISLIKE") && !msOI.getDislikedByUser()){
                        holder.buttonThumbsDownLeft.setImageDrawable(view.getResources().getDrawable(R.drawable.button_thumbs_down_red));

                        // Local thumbs up/down count update
                        int thumbsUpQuantity = msOI.getThumbsUpQuantity();
                        // Example: 5 up, 1 down and liked becomes 4 up, 2 down, not liked and
                        // disliked. thumbsUpQuantity holds the up count from before this change.
                        msOI.setThumbsDownQuantity(msOI.getThumbsDownQuantity() + 1);
                        // The liked flag must still hold its old value here, which is why the
                        // flags are updated only after the counts.
                        if (msOI.getLikedByUser()) {
                            holder.buttonThumbsUpLeft.setImageDrawable(view.getResources().getDrawable(R.drawable.button_thumbs_up_gray));
                            msOI.setThumbsUpQuantity(thumbsUpQuantity - 1);
                        }

                        // Update the counter display
                        holder.thumbsUpQuantityLeft.setText(Integer.toString(msOI.getThumbsUpQuantity()));
                        holder.thumbsDownQuantityLeft.setText(Integer.toString(msOI.getThumbsDownQuantity()));

                        // Update local Thumbs down data
                        msOI.setLikedByUser(false);
                        msOI.setDislikedByUser(true);
                    }

                    // Handle Middle Column Thumbs Up
                    if (columnPosition == MIDDLE && reactionSourceKey.equals("LIKE") && !msOI.getLikedByUser()) {
                        // Same steps as the left thumbs-up branch, applied to the middle column's
                        // button and labels.
                        holder.buttonThumbsUpMiddle.setImageDrawable(view.getResources().getDrawable(R.drawable.button_thumbs_up_green));
                        int thumbsUpQuantity = msOI.getThumbsUpQuantity();
                        int thumbsDownQuantity = msOI.getThumbsDownQuantity();

                        // Local thumbs up/down count update
                        msOI.setThumbsUpQuantity(msOI.getThumbsUpQuantity() + 1);
                        if (msOI.getDislikedByUser()) {
                            holder.buttonThumbsDownMiddle.setImageDrawable(view.getResources().getDrawable(R.drawable.button_thumbs_down_gray));
                            // The down count is lowered only when the user had disliked this
                            // image, undoing their earlier vote.
                            msOI.setThumbsDownQuantity(thumbsDownQuantity - 1);
                        }

                        // Update the counter display
                        holder.thumbsUpQuantityMiddle.setText(Integer.toString(msOI.getThumbsUpQuantity()));
                        holder.thumbsDownQuantityMiddle.setText(Integer.toString(msOI.getThumbsDownQuantity()));

                        // Update local Thumbs up data
                        msOI.setLikedByUser(true);
                        msOI.setDislikedByUser(false);
                    }

                    // Handle Middle Column Thumbs Down
                    else if (columnPosition == MIDDLE && reactionSourceKey.equals("DISLIKE") && !msOI.getDislikedByUser()){
                        // Same steps as the left thumbs-down branch, for the middle column.
                        holder.buttonThumbsDownMiddle.setImageDrawable(view.getResources().getDrawable(R.drawable.button_thumbs_down_red));
                        int thumbsUpQuantity = msOI.getThumbsUpQuantity();

                        // Local thumbs up/down count update
                        msOI.setThumbsDownQuantity(msOI.getThumbsDownQuantity() + 1);
                        if (msOI.getLikedByUser()) {
                            holder.buttonThumbsUpMiddle.setImageDrawable(view.getResources().getDrawable(R.drawable.button_thumbs_up_gray));
                            msOI.setThumbsUpQuantity(thumbsUpQuantity - 1);
                        }

                        // Update the counter display
                        holder.thumbsUpQuantityMiddle.setText(Integer.toString(msOI.getThumbsUpQuantity()));
                        holder.thumbsDownQuantityMiddle.setText(Integer.toString(msOI.getThumbsDownQuantity()));

                        // Update local Thumbs down data
                        msOI.setLikedByUser(false);
                        msOI.setDislikedByUser(true);
                    }

                    // Handle Right Column Thumbs Up
                    if (columnPosition == RIGHT && reactionSourceKey.equals("LIKE") && !msOI.getLikedByUser()) {
                        // Right column repeats the left column's like logic with the right-hand
                        // views.
                        holder.buttonThumbsUpRight.setImageDrawable(view.getResources().getDrawable(R.drawable.button_thumbs_up_green));
                        int thumbsUpQuantity = msOI.getThumbsUpQuantity();
                        int thumbsDownQuantity = msOI.getThumbsDownQuantity();

                        // Local thumbs up/down count update
                        msOI.setThumbsUpQuantity(msOI.getThumbsUpQuantity() + 1);
                        if (msOI.getDislikedByUser()) {
                            holder.buttonThumbsDownRight.setImageDrawable(view.getResources().getDrawable(R.drawable.button_thumbs_down_gray));
                            msOI.setThumbsDownQuantity(thumbsDownQuantity - 1);
                        }

                        // Update the counter display
                        holder.thumbsUpQuantityRight.setText(Integer.toString(msOI.getThumbsUpQuantity()));
                        holder.thumbsDownQuantityRight.setText(Integer.toString(msOI.getThumbsDownQuantity()));

                        // Update local Thumbs up data
                        msOI.setLikedByUser(true);
                        msOI.setDislikedByUser(false);
                    }

                    // Handle Right Column Thumbs Down
                    else if (columnPosition == RIGHT && reactionSourceKey.equals("DISLIKE") && !msOI.getDislikedByUser()){
                        // Right column thumbs-down, with the same order of count and flag updates
                        // as the left one.
                        holder.buttonThumbsDownRight.setImageDrawable(view.getResources().getDrawable(R.drawable.button_thumbs_down_red));
                        int thumbsUpQuantity = msOI.getThumbsUpQuantity();

                        // Local thumbs up/down count update
                        msOI.setThumbsDownQuantity(msOI.getThumbsDownQuantity() + 1);
                        if (msOI.getLikedByUser()) {
                            holder.buttonThumbsUpRight.setImageDrawable(view.getResources().getDrawable(R.drawable.button_thumbs_up_gray));
                            msOI.setThumbsUpQuantity(thumbsUpQuantity - 1);
                        }

                        // Update the counter display
                        holder.thumbsUpQuantityRight.setText(Integer.toString(msOI.getThumbsUpQuantity()));
                        holder.thumbsDownQuantityRight.setText(Integer.toString(msOI.getThumbsDownQuantity()));

                        // Update local Thumbs down data
                        msOI.setLikedByUser(false);
                        msOI.setDislikedByUser(true);
                    }
                }
                else if( (status == 401) | (status == 400) ) {
                    // The single bar evaluates both comparisons but gives the same truth value as
                    // ||, so either 400 or 401 leads here. The message text is fixed here rather
                    // than read from resources.
                    MainActivity.showMessageDialogInMainThread("Invalid username or password.  Please try again.");
                }
                else if (status == 403) {
                    // view is used here only to reach a Context for the resource string;
                    // MainActivity's static helper shows the dialog.
                    MainActivity.showMessageDialogInMainThread(view.getContext().getResources().getString(R.string.ERROR_403));
                }
                else if(status == 503){
                    MainActivity.showMessageDialogInMainThread(view.getContext().getResources().getString(R.string.ERROR_503));
                }
                else {
                    // Any other status ends here, including 0 from a failed request or unreadable
                    // reply.
                    MainActivity.showMessageDialogInMainThread(view.getResources().getString(R.string.ERROR_OTHER));
                }
            } catch (JSONException e) {
                // Only getInt can throw here; in that case the reply is ignored apart from this
                // log entry.
                Log.e("JSON Except", e.getMessage());
            }
        }

        /**
         * Must be set before execute: onPostExecute needs it for resources in every branch,
         * including the error dialogs.
         */
        public void setView(View v) {
            view = v;
        }
    }

    /**
     * Holds references to one inflated row's child views, so getView can rebind a recycled row
     * without searching the layout again. As an inner class, each holder keeps a reference to the
     * adapter that created it.
     */
    class ViewHolder {
            int rowPosition;

        ImageView imageLeft;
        ImageView imageMiddle;
        ImageView imageRight;

        /**
         * Each column has a thumbs-up and a thumbs-down button whose drawable is swapped between
         * gray and colored to show the user's reaction.
         */
        ImageView buttonThumbsUpLeft;
        ImageView buttonThumbsDownLeft;
        ImageView buttonThumbsUpMiddle;
        ImageView buttonThumbsDownMiddle;
        ImageView buttonThumbsUpRight;
        ImageView buttonThumbsDownRight;

        /**
         * Count labels for each column, set from the image object in getView and rewritten by the
         * task after a successful reaction.
         */
        TextView thumbsUpQuantityLeft;
        TextView thumbsDownQuantityLeft;
        TextView thumbsUpQuantityMiddle;
        TextView thumbsDownQuantityMiddle;
        TextView thumbsUpQuantityRight;
        TextView thumbsDownQuantityRight;
    }
}
