/*
 * Turns ids from the local database into ready-to-start intents: each create method sets the
 * target activity class and the lists that screen shows, and returns null when the main record is
 * missing. The operator screen works differently. Its method fills the intent, then starts a
 * company images task that fetches that company's images with the session token, groups them in
 * threes and hands the intent to the calling screen through its listener. A single image is
 * fetched the same way, then parsed on the main thread and passed to a second listener. Both
 * requests send a GET with params[0] as the URL and params[1] as the bearer token.
 */
package com.elrimex.aeropedia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.activities.AircraftVariantDetailsEngineTypesActivity;
import com.elrimex.aeropedia.activities.EngineTypeEngineVariantsAircraftVariantsActivity;
import com.elrimex.aeropedia.activities.EngineVariantAircraftVariantsPartsActivity;
import com.elrimex.aeropedia.activities.OperatorAircraftVariantsEngineTypesActivity;
import com.elrimex.aeropedia.activities.OperatorListActivity;
import com.elrimex.aeropedia.activities.OperatorQuantityListActivity;
import com.elrimex.aeropedia.activities.PartDetailsActivity;
import com.elrimex.aeropedia.activities.PartNumberListActivity;
import com.elrimex.aeropedia.activities.UserOperatorImageUploadsActivity;
import com.elrimex.aeropedia.classes.AircraftVariant;
import com.elrimex.aeropedia.classes.EngineType;
import com.elrimex.aeropedia.classes.EngineVariant;
import com.elrimex.aeropedia.classes.EngineVariantPart;
import com.elrimex.aeropedia.classes.Operator;
import com.elrimex.aeropedia.classes.OperatorImage;
import com.elrimex.aeropedia.classes.Part;
import com.elrimex.aeropedia.classes.Quantity;
import com.elrimex.aeropedia.dao.AeropediaDAO;
import com.elrimex.aeropedia.interfaces.OnOperatorAircraftVariantsEngineTypesActivityIntentGottenListener;
import com.elrimex.aeropedia.interfaces.OnOperatorImageGottenListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds navigation intents from the local database, and fetches operator images over HTTP. The
 * static fields below carry state from a starter method to the async task it launches. The company
 * images task takes its copy when it is built; for the single image request, a second call
 * overwrites the listener of the first.
 */
public class IntentUtils
{
    /* ============================================= CLASSES ============================================= */
    public static class AsyncGetCompanyImages extends AsyncTask<String, Void, JSONObject>
    {
        /**
         * Stays null unless the whole response body parses as JSON; it is also what doInBackground
         * returns, though onPostExecute here ignores it.
         */
        JSONObject jObject = null;
        /**
         * Opened in doInBackground and disconnected in its finally block, so it is closed on
         * success and after each caught exception.
         */
        HttpURLConnection connection;
        // Taken from the static fields when the task is built, so that opening another operator
        // meanwhile leaves this request's company, intent and listener as they were.
        final int companyId = aeropediaCompanyId;
        /**
         * Extras added below go into this same Intent object the caller passed in, so the receiver
         * sees the database lists plus any images.
         */
        final Intent intent = operatorImageIntent;
        /**
         * The listener is called from doInBackground, so it runs on the task's worker thread, not
         * the main thread.
         */
        final OnOperatorAircraftVariantsEngineTypesActivityIntentGottenListener callback = onOperatorAircraftVariantsEngineTypesCallback;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        public JSONObject doInBackground(String... params)
        {
            try
            {
                // params[1] is the session token read from the "sessionInfo" preferences; the
                // starter passes it after the URL.
                String token = params[1];
                URL url = new URL(params[0]);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty ("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + token);
                InputStream inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder resultStringBuilder = new StringBuilder();
                String line;

                // Lines are joined without their line breaks, which leaves JSON intact because
                // breaks between tokens are only whitespace.
                while((line = bufferedReader.readLine()) != null)
                {
                    resultStringBuilder.append(line);
                }
                jObject = new JSONObject(resultStringBuilder.toString());

                try
                {
                    String imagePath;
                    int id;
                    Double latitude;
                    Double longitude;
                    int likes;
                    int dislikes;
                    int shares;
                    int userId;
                    String userFirstName;
                    String userLastName;
                    Long createdAt;
                    boolean likedByUser;
                    boolean dislikedByUser;
                    JSONObject jObjectImage;
                    // A missing or null "status" counts as 0, so the images step is skipped and
                    // the intent goes on with only the database extras.
                    int status = ((jObject != null) && (!jObject.isNull("status"))) ? jObject.getInt("status") : 0;

                    if (status == 200)
                    {
                        // getJSONArray throws if "details" is absent, which lands in the inner
                        // catch and still hands the intent on.
                        JSONArray jArray = jObject.getJSONArray("details");

                        // An empty "details" array adds no extra, and the starter has already
                        // removed any earlier one, so the receiver finds no "operatorImageArray".
                        if (jArray.length() > 0)
                        {
                            ArrayList<OperatorImage> operatorImageArray = new ArrayList<>();

                            for (int i = 0; i < jArray.length(); i++)
                            {
                                // Each entry must carry every key read below except latitude and
                                // longitude; a missing one throws JSONException, so no images are
                                // attached for this request, though the intent is still handed on.
                                jObjectImage = jArray.optJSONObject(i);
                                imagePath = jObjectImage.getString("imagePath");
                                id = jObjectImage.getInt("id");
                                // Boxed Doubles let a JSON null become a Java null rather than
                                // 0.0, so an image can carry no location.
                                latitude = jObjectImage.isNull("latitude") ? null : jObjectImage.getDouble("latitude");
                                longitude = jObjectImage.isNull("longitude") ? null : jObjectImage.getDouble("longitude");
                                likes = jObjectImage.getInt("likes");
                                dislikes = jObjectImage.getInt("dislikes");
                                shares = jObjectImage.getInt("shares");
                                userId = jObjectImage.getInt("userId");
                                userFirstName = jObjectImage.getString("userFirstName");
                                userLastName = jObjectImage.getString("userLastName");
                                createdAt = jObjectImage.getLong("createdAt");
                                likedByUser = jObjectImage.getBoolean("likedByUser");
                                dislikedByUser = jObjectImage.getBoolean("dislikedByUser");

                                // companyId is the value copied when the task was built, not
                                // something read from the response, so each image is tagged with
                                // the operator this request was made for.
                                operatorImageArray.add(new OperatorImage(id, userId, userFirstName, userLastName, companyId, imagePath,
                                        likes, dislikes, shares, latitude, longitude, createdAt, likedByUser, dislikedByUser));
                            }
                            /* Sort by thumbs-up quantity, highest first */
                            Collections.sort(operatorImageArray, new Comparator<OperatorImage>()
                            {
                                // Comparing p2 to p1 gives descending order without the overflow
                                // risk of subtraction; Collections.sort is stable, so images with
                                // equal counts keep the order the server sent.
                                @Override
                                public int compare(OperatorImage o1, OperatorImage o2)
                                {
                                    int p1 = o1.getThumbsUpQuantity();
                                    int p2 = o2.getThumbsUpQuantity();

                                    return Integer.compare(p2, p1);
                                }
                            });
                            // Splits the sorted list into rows of up to three, keeping the order.
                            // With 7 images, j=2 and j=5 close rows [0..2] and [3..5], and the
                            // loop ends with [6] still open; 7 % 3 = 1 then adds it, giving rows
                            // of 3, 3 and 1.
                            ArrayList<ArrayList<OperatorImage>> groupedOperatorImages = new ArrayList<ArrayList<OperatorImage>>();
                            ArrayList<OperatorImage> subList = new ArrayList<OperatorImage>();
                            int j;

                            for (j = 0; j < operatorImageArray.size(); j++)
                            {
                                subList.add(operatorImageArray.get(j));

                                if (j % 3 == 2) /* Groups of 3 */
                                {
                                    groupedOperatorImages.add(subList);
                                    subList = new ArrayList<OperatorImage>();
                                }
                            }
                            // When the count is a multiple of three, the last subList is empty
                            // after the loop, so this test keeps an empty row out; with 6 images
                            // the result is exactly two full rows.
                            if (operatorImageArray.size() % 3 != 0)
                            {
                                groupedOperatorImages.add(subList);
                            }
                            // A nested ArrayList goes through the Serializable overload of
                            // putExtra, so its contents are serialized when the intent is
                            // parceled.
                            intent.putExtra("operatorImageArray", groupedOperatorImages);
                        }
                    }
                    /* Proceed regardless. Handled by receiving activity */
                    callback.onOperatorAircraftVariantEngineTypesActivityIntentGotten(intent);
                }
                catch (final JSONException e)
                {
                    Log.e("JSON Exception", e.getMessage());
                    /* Proceed regardless. Handled by receiving activity */
                    callback.onOperatorAircraftVariantEngineTypesActivityIntentGotten(intent);
                }

            }
            catch (MalformedURLException e)
            {
                Log.e("Malformed URL Exception", e.getMessage());
            }
            catch (IOException e)
            {
                Log.e("I/O Exception", e.getMessage());
                /* No connection or an error status: proceed without images */
                callback.onOperatorAircraftVariantEngineTypesActivityIntentGotten(intent);
            }
            catch(JSONException e)
            {
                Log.e("JSON Exception", e.getMessage());
                /* A body that is not JSON: proceed without images */
                callback.onOperatorAircraftVariantEngineTypesActivityIntentGotten(intent);
            }
            finally
            {
                // The connection stays null if the URL or openConnection fails, hence the check
                // before disconnecting.
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            return jObject;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {

        }
    }

    /**
     * Fetches one image record by id. Unlike the company task, it parses in onPostExecute, so its
     * listener is called on the main thread.
     */
    public static class AsyncGetSingleOperatorImage extends AsyncTask<String, Void, JSONObject>
    {
        /**
         * Null unless the body parsed, so any caught error leaves null for onPostExecute to turn
         * into a null image.
         */
        JSONObject jObject = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        public JSONObject doInBackground(String... params)
        {
            try
            {
                String token = params[1];
                URL url = new URL(params[0]);
                conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty ("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + token);
                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder resultStringBuilder = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null)
                {
                    resultStringBuilder.append(line);
                }
                jObject = new JSONObject(resultStringBuilder.toString());

                // Returning from inside the try still runs the finally block, so the connection is
                // closed before the value reaches onPostExecute.
                return jObject;
            }
            catch(MalformedURLException e)
            {
                Log.e("Malformed URL Exception", e.getMessage());
            }
            catch(IOException e)
            {
                Log.e("I/O Exception", e.getMessage());
            }
            catch(JSONException e)
            {
                Log.e("JSON Exception", e.getMessage());
            }
            finally
            {
                if (conn != null)
                {
                    conn.disconnect();
                }
            }

            // Reached only after a caught exception, when jObject was never assigned and is still
            // null.
            return jObject;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            try
            {
                /* First check status at the highest level. An invalid response passes back null to the receiving end */
                int status = ((result == null) || (result.isNull("status"))) ?
                        0 : result.getInt("status");

                // Only 200 goes on to parsing; any other value, including the 0 used for a missing
                // status, reports null.
                if  (status == 200)
                {
                    String imagePath;
                    int id;
                    Double latitude;
                    Double longitude;
                    int likes;
                    int dislikes;
                    int shares;
                    int userId;
                    String userFirstName;
                    String userLastName;
                    Long createdAt;
                    boolean likedByUser;
                    boolean dislikedByUser;
                    JSONObject jObjectImage;
                    // The request is by companyImageId, so only the first entry of details is
                    // read; an empty array reports null.
                    JSONArray jArray = result.getJSONArray("details");

                    if (jArray.length() != 0)
                    {
                        jObjectImage = jArray.optJSONObject(0);
                        imagePath = jObjectImage.getString("imagePath");
                        id = jObjectImage.getInt("id");
                        latitude = jObjectImage.isNull("latitude") ? null : jObjectImage.getDouble("latitude");
                        longitude = jObjectImage.isNull("longitude") ? null : jObjectImage.getDouble("longitude");
                        likes = jObjectImage.getInt("likes");
                        dislikes = jObjectImage.getInt("dislikes");
                        shares = jObjectImage.getInt("shares");
                        userId = jObjectImage.getInt("userId");
                        userFirstName = jObjectImage.getString("userFirstName");
                        userLastName = jObjectImage.getString("userLastName");
                        createdAt = jObjectImage.getLong("createdAt");
                        likedByUser = jObjectImage.getBoolean("likedByUser");
                        dislikedByUser = jObjectImage.getBoolean("dislikedByUser");
                        // The company id comes from the static field as it stands when the result
                        // arrives, which is the id last stored by the operator screen starter; the
                        // request itself carries only the image id.
                        OperatorImage operatorImage = new OperatorImage(id, userId, userFirstName, userLastName, aeropediaCompanyId,
                                imagePath, likes, dislikes, shares, latitude, longitude, createdAt, likedByUser, dislikedByUser);

                        // A single null argument is the only signal the listener gets for not
                        // found, bad status or bad JSON alike.
                        onOperatorImageGottenCallback.onOperatorImageGotten(operatorImage);
                    }
                    else
                    {
                        onOperatorImageGottenCallback.onOperatorImageGotten(null);
                    }
                }
                else
                {
                    onOperatorImageGottenCallback.onOperatorImageGotten(null);
                }
            }
            catch (final JSONException e)
            {
                Log.e("JSON Exception", e.getMessage());
                // A missing key in the entry also ends here, so the listener gets null rather than
                // a partly filled image.
                onOperatorImageGottenCallback.onOperatorImageGotten(null);
            }
        }
    }

    /* ============================================= FIELDS ============================================= */
    private static int aeropediaCompanyId;
    /**
     * Set by the operator starter from its context, read by the images task's field initializer,
     * and cleared again before the starter returns.
     */
    private static OnOperatorAircraftVariantsEngineTypesActivityIntentGottenListener onOperatorAircraftVariantsEngineTypesCallback;
    /**
     * Read only in onPostExecute, so it must be set before execute and stays set after the request
     * ends.
     */
    private static OnOperatorImageGottenListener onOperatorImageGottenCallback;
    /**
     * The intent being filled for the operator screen, kept here only until the images task copies
     * it.
     */
    private static Intent operatorImageIntent;

    /**
     * Private, so the class is used only through its static methods.
     */
    private IntentUtils()
    {
    }

    /* ============================================= INTENTS ============================================= */
    public static Intent createIntentForEngineVariantAircraftVariantsParts(Context context, Intent intent, int engineVariantId, Boolean selectTabParts)
    {
        // The result is null only when the engine variant id is not in the database; the part and
        // aircraft variant lists are attached as the DAO returns them.
        boolean intentValid = false;
        AeropediaDAO dao = new AeropediaDAO(context);

        /* Drop any stored selected group position when asked to */
        if ((selectTabParts != null) && (selectTabParts))
        {
            // Only an explicit true clears the stored position; null and false leave any earlier
            // selection on a reused intent.
            intent.removeExtra("selectedGroupPositionId");
        }
        EngineVariant engineVariant = dao.getEngineVariant(engineVariantId);

        if (engineVariant!= null)
        {
            ArrayList<EngineVariantPart> engineVariantPartArray = dao.getEngineVariantParts(engineVariantId);
            ArrayList<AircraftVariant> engineVariantAircraftVariantArray = dao.getEngineVariantAircraftVariants(engineVariantId);
            intentValid = true;
            intent.setClass(context, EngineVariantAircraftVariantsPartsActivity.class);
            intent.putExtra("engineVariant", engineVariant);
            intent.putExtra("engineVariantPartsArray", engineVariantPartArray);
            intent.putExtra("engineVariantAircraftVariantsArray", engineVariantAircraftVariantArray);
        }

        return (intentValid) ? intent : null;
    }

    public static Intent createIntentForPartNumberList(Context context, Intent intent, int engineVariantId, int descriptionId)
    {
        ArrayList<Part> partNumberArray;
        AeropediaDAO dao = new AeropediaDAO(context);
        // An engineVariantId of 0 selects all parts and ignores descriptionId, though both ids are
        // still put in the extras for the list screen.
        partNumberArray = (engineVariantId == 0) ? dao.getParts() : dao.getPartByEngineVariantAndDescription(engineVariantId, descriptionId);

        if (partNumberArray != null)
        {
            intent.setClass(context, PartNumberListActivity.class);
            intent.putExtra("partArray", partNumberArray);
            intent.putExtra("engineVariantId", engineVariantId);
            intent.putExtra("descriptionId", descriptionId);
        }

        return (partNumberArray != null) ? intent : null;
    }

    public static Intent createIntentForPartDetails(Context context, Intent intent, int partId, int engineVariantId)
    {
        AeropediaDAO dao = new AeropediaDAO(context);
        // The part is looked up by both ids; a null result leaves the intent untouched and returns
        // null.
        Part part = dao.getPart(partId, engineVariantId);

        if (part != null)
        {
            intent.setClass(context, PartDetailsActivity.class);
            intent.putExtra("part", part);
        }
        return (part != null) ? intent : null;
    }

    /**
     * Returns nothing: the finished intent, or null, reaches the context through its listener. The
     * context must implement that listener, or the cast below throws ClassCastException before
     * anything else happens.
     */
    public static void createIntentForOperatorAircraftVariantsEngineTypes(Context context, Intent intent, int aeropediaCompanyId)
    {
        boolean intentValid = false;
        onOperatorAircraftVariantsEngineTypesCallback = (OnOperatorAircraftVariantsEngineTypesActivityIntentGottenListener) context;
        operatorImageIntent = intent; /* Needed for async callback further down */
        AeropediaDAO dao = new AeropediaDAO(context);
        Operator operator = dao.getOperator(aeropediaCompanyId);

        if (operator != null)
        {
            ArrayList<Quantity> operatorAircraftVariantQuantityArray = dao.getOperatorAircraftVariantQuantities(aeropediaCompanyId);
            ArrayList<EngineType> operatorEngineTypeArray = dao.getOperatorEngineTypes(aeropediaCompanyId);

            // Both lists must be non-null; if either is null, no task is started and the listener
            // gets null at once.
            if ((operatorAircraftVariantQuantityArray != null) && (operatorEngineTypeArray != null))
            {
                intentValid = true;
                intent.setClass(context, OperatorAircraftVariantsEngineTypesActivity.class);
                intent.putExtra("operator", operator);
                intent.putExtra("operatorAircraftVariantQuantityArray", operatorAircraftVariantQuantityArray);
                intent.putExtra("operatorEngineTypeArray", operatorEngineTypeArray);
                intent.removeExtra("operatorImageArray"); /* in case previous */

                /* Get images */
                SharedPreferences prefs = context.getSharedPreferences("sessionInfo", Context.MODE_PRIVATE);
                String token = prefs.getString("token", "");
                // The parameter shadows the static field, hence the class-qualified name. This
                // field and the two set above must be in place before new, because the task copies
                // them in its field initializers.
                IntentUtils.aeropediaCompanyId = aeropediaCompanyId; /* Store so you can access in callback */
                // The URL is BASE_URL from resources plus the company images query with this
                // company id, and the session token goes as the second parameter.
                new AsyncGetCompanyImages().execute(context.getResources().getString(R.string.BASE_URL) +
                        "/api/aeropedia/companyimages?aeropediaCompanyId=" + aeropediaCompanyId, token);
            }
        }
        if (!intentValid)
        {
            // Reached only when the operator or one of its lists is missing. This null is
            // delivered synchronously, before the method returns, while a valid request reports
            // later from the task.
            onOperatorAircraftVariantsEngineTypesCallback.onOperatorAircraftVariantEngineTypesActivityIntentGotten(null);
        }
        /* The task holds its own copies, so the calling screen is not kept here */
        onOperatorAircraftVariantsEngineTypesCallback = null;
        operatorImageIntent = null;
    }

    public static Intent createIntentForUserOperatorImageUploads(Context context, Intent intent, int userId)
    {
        // Needs no database lookup, so it returns the given intent and never null.
        intent.setClass(context, UserOperatorImageUploadsActivity.class);
        intent.putExtra("userId", userId);
        return intent;
    }

    public static Intent createIntentForAircraftVariantDetailsEngineTypes(Context context, Intent intent, int aircraftVariantId)
    {
        boolean intentValid = false;
        AeropediaDAO dao = new AeropediaDAO(context);
        AircraftVariant aircraftVariant = dao.getAircraftVariant(aircraftVariantId);

        // Only the variant itself must exist; its engine type list is attached as the DAO returns
        // it.
        if (aircraftVariant != null)
        {
            ArrayList<EngineType> aircraftVariantEngineTypeArray = dao.getAircraftVariantEngineTypes(aircraftVariantId);
            intentValid = true;
            intent.setClass(context, AircraftVariantDetailsEngineTypesActivity.class);   /* Needed even if no data */
            intent.putExtra("aircraftVariant", aircraftVariant);
            intent.putExtra("aircraftVariantEngineTypeArray", aircraftVariantEngineTypeArray);
        }

        return (intentValid) ? intent : null;
    }

    public static Intent createIntentForEngineTypeEngineVariantsAircraftVariants(Context context, Intent intent, int engineTypeId)
    {
        boolean intentValid = false;
        AeropediaDAO dao = new AeropediaDAO(context);
        EngineType engineType = dao.getEngineType(engineTypeId);

        if (engineType!= null)
        {
            ArrayList<EngineVariant> engineTypeEngineVariantArray = dao.getEngineVariants(engineType.getId(), 0);
            ArrayList<AircraftVariant> engineTypeAircraftVariantArray = dao.getEngineTypeAircraftVariants(engineType.getId());

            // Both lists must be non-null for the intent to be returned; an empty list still
            // counts as valid.
            if ((engineTypeEngineVariantArray != null) && (engineTypeAircraftVariantArray != null))
            {
                intentValid = true;
                intent.setClass(context, EngineTypeEngineVariantsAircraftVariantsActivity.class);
                intent.putExtra("engineType", engineType);
                intent.putExtra("engineTypeEngineVariantArray", engineTypeEngineVariantArray);
                intent.putExtra("engineTypeAircraftVariantArray", engineTypeAircraftVariantArray);
            }
        }

        return (intentValid) ? intent : null;
    }

    public static Intent createIntentForOperatorQuantityList(Context context, Intent intent, int aircraftFamilyId, int aircraftClassId, int aircraftVariantId, int regionId)
    {
        // The empty list is replaced by the DAO result straight away, so only whether that result
        // is null decides the return.
        ArrayList<Quantity> operatorQuantityArray = new ArrayList<>();
        AeropediaDAO dao = new AeropediaDAO(context);
        operatorQuantityArray = dao.getOperatorQuantities(aircraftFamilyId, aircraftClassId, aircraftVariantId, regionId);

        if (operatorQuantityArray != null)
        {
            /* Retrieve the name for aircraft family, class, variant  */
            String aircraftVariantName = "";
            String aircraftClassName = "";
            String aircraftFamilyName = "";

            // A zero id means that level was not chosen, so its lookup is skipped and its name
            // stays empty; for a nonzero id the record's name is read directly.
            if (aircraftVariantId != 0)
            {
                AircraftVariant aircraftVariant = dao.getAircraftVariant(aircraftVariantId);
                aircraftVariantName = aircraftVariant.getName();
            }
            if (aircraftClassId != 0)
            {
                aircraftClassName = dao.getAircraftClass(aircraftClassId).getName();
            }
            if (aircraftFamilyId != 0)
            {
                aircraftFamilyName = dao.getAircraftFamily(aircraftFamilyId).getName();
            }

            /* Set title */
            String aircraftCategoryName = "";

            // The title is the most specific level chosen. With family 3, class 7 and variant 0
            // the class name wins; with all three zero the title stays empty.
            if (aircraftVariantId != 0)
            {
                aircraftCategoryName = aircraftVariantName;
            }
            else
            {
                if (aircraftClassId != 0)
                {
                    aircraftCategoryName = aircraftClassName;
                }
                else
                {
                    if (aircraftFamilyId != 0)
                    {
                        aircraftCategoryName = aircraftFamilyName;
                    }
                }
            }

            intent.setClass(context, OperatorQuantityListActivity.class);
            intent.putExtra("operatorQuantityListActivityTitle", aircraftCategoryName);
            intent.putExtra("operatorQuantityArray", operatorQuantityArray);
            intent.putExtra("aircraftFamilyId", aircraftFamilyId);
            intent.putExtra("aircraftClassId", aircraftClassId);
            intent.putExtra("aircraftVariantId", aircraftVariantId);
            // The region id goes out under the key worldRegionId, the same key the operator list
            // intent uses.
            intent.putExtra("worldRegionId", regionId);
            intent.putExtra("aircraftVariantName", aircraftVariantName);
            intent.putExtra("aircraftFamilyName", aircraftFamilyName);
            intent.putExtra("aircraftClassName", aircraftClassName);

            return intent;
        }
        else
        {
            return null;
        }
    }

    public static Intent createIntentForOperatorList(Context context, Intent intent, int classId, int regionId)
    {
        ArrayList<Operator> operatorArray = new ArrayList<>();
        AeropediaDAO dao = new AeropediaDAO(context);
        // A null list from the DAO gives a null return, while an empty one still opens the list
        // screen.
        operatorArray = dao.getOperatorsByAircraftClass(classId, regionId);

        if (operatorArray != null)
        {
            intent.setClass(context, OperatorListActivity.class);
            intent.putExtra("aircraftClassId", classId);
            intent.putExtra("worldRegionId", regionId);
            intent.putExtra("operatorArray", operatorArray);

            return intent;
        }
        else
        {
            return null;
        }
    }
    /* =========================================== GET REMOTE DATA =========================================== */
    public static void getOperatorImage(Context context, int operatorImageId)
    {
        /* Get the base URL */
        String localBaseURL = context.getResources().getString(R.string.BASE_URL);

        /* Get the token */
        SharedPreferences prefs = context.getSharedPreferences("sessionInfo",Context.MODE_PRIVATE);
        String token = prefs.getString("token","");

        /* Retrieve the object */
        onOperatorImageGottenCallback = (OnOperatorImageGottenListener) context;
        // The listener is stored before execute, so it is in place when onPostExecute runs; the
        // context must implement OnOperatorImageGottenListener or the cast above throws.
        new AsyncGetSingleOperatorImage().execute(localBaseURL + "/api/aeropedia/companyimages?companyImageId=" + operatorImageId, token);
    }
}
