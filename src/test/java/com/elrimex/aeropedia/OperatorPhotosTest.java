/*
 * Exercises the operator photo features with Robolectric against the server held in ServerTest. It
 * covers the images tab grid, its thumb counts and icons, and the image dialog with date, geocoded
 * location, reactions and sharing. It also covers the uploader's page with summed totals, a user
 * page without photos, and picking and uploading a photo. openOperator reaches an operator screen
 * through a row tap in the operator list, as a user would. imagesTab forces a layout so that list
 * rows exist as children. UI state is compared with the server's Image records (likedBy,
 * dislikedBy, shares, bytes), which the image helper fetches.
 */
package com.elrimex.aeropedia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elrimex.aeropedia.activities.OperatorAircraftVariantsEngineTypesActivity;
import com.elrimex.aeropedia.activities.OperatorListActivity;
import com.elrimex.aeropedia.activities.TitleActivity;
import com.elrimex.aeropedia.activities.UserOperatorImageUploadsActivity;
import com.elrimex.aeropedia.classes.Operator;
import com.elrimex.aeropedia.utils.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The operator photos (images tab, grid, dialog, add, user page) against the
 * server stand-in. Each test works on its own operator, so the order of the tests does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorPhotosTest extends ServerTest {
    /**
     * Context for intents, resources, shared preferences and Robolectric's queue of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Answers every lookup with one address, as a device's geocoder would. */
    @Implements(Geocoder.class)
    public static class ShadowParisGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAdminArea("Ile-de-France");
            address.setCountryName("France");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void signIn() throws Exception {
        // Signs in before each test; upload uses the "token" stored in the "sessionInfo"
        // preferences as its bearer credential.
        TestSupport.signIn();
    }

    @Test
    public void imagesTabShowsThreeToARowMostLikedFirstAndPostsReactions() throws Exception {
        // After these two uploads, operator 1 shows four images: three cells in the first row and
        // one in the second.
        upload(1);
        upload(1);
        OperatorAircraftVariantsEngineTypesActivity screen = openOperator(1);
        ListView list = imagesTab(screen);
        // The adapter counts rows, not images: four images at three per row give two rows, and the
        // last row is only partly filled.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // A green thumbs-up marks the signed-in user's own like and gray marks no reaction; the
        // left image has this user's like plus one other dislike.
        assertCell(first, "Left", "1", "1", R.drawable.button_thumbs_up_green, R.drawable.button_thumbs_down_gray);
        assertCell(first, "Middle", "1", "0", R.drawable.button_thumbs_up_gray, R.drawable.button_thumbs_down_gray);
        assertCell(first, "Right", "0", "0", R.drawable.button_thumbs_up_gray, R.drawable.button_thumbs_down_gray);
        assertCell(second, "Left", "0", "0", R.drawable.button_thumbs_up_gray, R.drawable.button_thumbs_down_gray);
        // Unused cells of the last row are INVISIBLE rather than GONE, so they still take their
        // space in the row.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.columnMiddle).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.columnRight).getVisibility());

        // Disliking the left image replaces the user's like: up goes 1→0 and down 1→2, with the
        // icons turning gray and red. Liking the middle image takes it from 1 to 2.
        first.findViewById(R.id.buttonThumbsDownLeft).performClick();
        first.findViewById(R.id.buttonThumbsUpMiddle).performClick();
        // Counts change only after the server answers, so the test polls for both new numbers
        // before checking icons.
        TestSupport.waitFor(() -> text(first, R.id.thumbsDownQuantityLeft).equals("2")
                && text(first, R.id.thumbsUpQuantityMiddle).equals("2"));
        assertCell(first, "Left", "0", "2", R.drawable.button_thumbs_up_gray, R.drawable.button_thumbs_down_red);
        assertCell(first, "Middle", "2", "0", R.drawable.button_thumbs_up_green, R.drawable.button_thumbs_down_gray);
        // The left cell is image 2 and the middle cell is image 1; the server's sets must show the
        // same change as the grid, with image 2's like removed.
        StandInServer.Image disliked = image(1, 2);
        StandInServer.Image liked = image(1, 1);
        assertTrue(disliked.dislikedBy.contains(1));
        assertFalse(disliked.likedBy.contains(1));
        assertTrue(liked.likedBy.contains(1));
    }

    @Test
    @Config(shadows = ShadowParisGeocoder.class)
    public void imageDialogShowsItsDetailsAndPostsReactionsAndShares() throws Exception {
        OperatorAircraftVariantsEngineTypesActivity screen = openOperator(2);
        View row = imagesTab(screen).getChildAt(0);
        // The default locale is switched only around the click that opens the dialog, then
        // restored, so the rest of the test and other tests see the original.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a device whose decimal separator is a comma
        row.findViewById(R.id.imageLeft).performClick();
        Locale.setDefault(locale);
        View dialog = dialog(screen);
        assertEquals("Sam Spotter", text(dialog, R.id.labelName));
        // The expected date is the image's upload time in epoch seconds, formatted as full English
        // month, day and year in the system zone.
        assertEquals(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH)
                        .format(Instant.ofEpochSecond(1700172800L).atZone(ZoneId.systemDefault())),
                text(dialog, R.id.labelDate));
        // Built from the shadow geocoder's one address as admin area, then country.
        assertEquals("Ile-de-France, France", text(dialog, R.id.labelLocation));
        // The signed-in user already likes image 3, so its dialog opens with a green thumbs-up.
        assertEquals(R.drawable.button_thumbs_up_green, drawable(dialog, R.id.buttonThumbsUp));

        dialog.findViewById(R.id.buttonThumbsDown).performClick();
        TestSupport.waitFor(() -> drawable(dialog, R.id.buttonThumbsDown) == R.drawable.button_thumbs_down_red);
        // In the dialog an unselected thumb is white, not gray as in the grid.
        assertEquals(R.drawable.button_thumbs_up_white, drawable(dialog, R.id.buttonThumbsUp));
        assertTrue(image(2, 3).dislikedBy.contains(1));
        assertFalse(image(2, 3).likedBy.contains(1));

        // Share starts an ACTION_SEND intent whose text links to this image through
        // SHARE_BASE_URL, turns the icon blue and raises the server's share count for image 3 to
        // 3.
        dialog.findViewById(R.id.buttonShare).performClick();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://" + app.getString(R.string.SHARE_BASE_URL) + "?view=companyImageModal&companyImageId=3",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(R.drawable.button_share_blue, drawable(dialog, R.id.buttonShare));
        assertEquals(3, image(2, 3).shares);

        // The middle cell of the same row opens a fresh dialog, found again by tag. Its location
        // falls back to "Location Unknown", and its red thumbs-down shows the user's existing
        // dislike.
        row.findViewById(R.id.imageMiddle).performClick();
        View second = dialog(screen);
        assertEquals("Jane Pilot", text(second, R.id.labelName));
        assertEquals("Location Unknown", text(second, R.id.labelLocation));
        assertEquals(R.drawable.button_thumbs_down_red, drawable(second, R.id.buttonThumbsDown));
    }

    @Test
    public void uploadersNameOpensTheirPageWithTotalsAndPhotos() throws Exception {
        OperatorAircraftVariantsEngineTypesActivity screen = openOperator(3);
        imagesTab(screen).getChildAt(0).findViewById(R.id.imageMiddle).performClick();
        // Tapping the uploader's name starts the user page, passing the uploader's id 3 as
        // "userId".
        dialog(screen).findViewById(R.id.labelName).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserOperatorImageUploadsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("userId", 0));

        UserOperatorImageUploadsActivity page = Robolectric.buildActivity(UserOperatorImageUploadsActivity.class, intent).setup().get();
        ListView list = page.findViewById(R.id.listOperatorImages);
        // Waits until the page has filled in the name and given the list an adapter.
        TestSupport.waitFor(() -> TestSupport.text(page, R.id.labelName).length() > 0 && list.getAdapter() != null);
        int likes = 0;
        int dislikes = 0;
        int shares = 0;
        // Expected totals are summed at this moment from every image by user 3 on operators 1 to
        // 4, so they stay correct whatever reactions and shares earlier tests added.
        for (int operatorId = 1; operatorId <= 4; operatorId++) {
            for (StandInServer.Image i : server.images(operatorId)) {
                if (i.userId == 3) {
                    likes += i.likedBy.size();
                    dislikes += i.dislikedBy.size();
                    shares += i.shares;
                }
            }
        }
        assertEquals("Sam Spotter", TestSupport.text(page, R.id.labelName));
        assertEquals(Integer.toString(likes), TestSupport.text(page, R.id.labelThumbsUpQuantity));
        assertEquals(Integer.toString(dislikes), TestSupport.text(page, R.id.labelThumbsDownQuantity));
        assertEquals(Integer.toString(shares), TestSupport.text(page, R.id.labelShareQuantity));
        assertEquals(2, list.getAdapter().getCount());
        // With photos present, the no-images label is hidden entirely.
        assertEquals(View.GONE, page.findViewById(R.id.noImages).getVisibility());
    }

    @Test
    public void userPageWithoutPhotosSaysSoAndSharesItsLink() throws Exception {
        // User 2 is expected to have no photos; TitleActivity is passed under the
        // "returnUserOperatorImageUploads" key.
        Intent intent = IntentUtils.createIntentForUserOperatorImageUploads(app, new Intent(), 2)
                .putExtra("returnUserOperatorImageUploads", TitleActivity.class);
        UserOperatorImageUploadsActivity page = Robolectric.buildActivity(UserOperatorImageUploadsActivity.class, intent).setup().get();
        View footer = page.findViewById(R.id.footerShare);
        // The footer gaining a click listener is taken as the sign that the page has finished
        // loading.
        TestSupport.waitFor(footer::hasOnClickListeners);
        assertEquals(View.VISIBLE, page.findViewById(R.id.noImages).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.listOperatorImages).getVisibility());
        // The shared link uses view=userImageProfile with the user's id.
        footer.performClick();
        assertEquals("https://" + app.getString(R.string.SHARE_BASE_URL) + "?view=userImageProfile&userId=2",
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pickedImageIsUploadedForTheOperator() throws Exception {
        // Operator 4 starts with two images, so after one upload the server must hold three, with
        // the newest first.
        OperatorAircraftVariantsEngineTypesActivity screen = openOperator(4);
        screen.findViewById(R.id.buttonShareImage).performClick();
        Fragment addImage = screen.getSupportFragmentManager().findFragmentByTag("fragment_add_image");
        // Choose must request ACTION_GET_CONTENT for any image type; the test then answers that
        // request itself.
        addImage.getView().findViewById(R.id.buttonChoose).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // Copies a bundled drawable's raw bytes into a temp PNG so the upload carries real image
        // data; the file is deleted when the JVM exits.
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        try (InputStream in = app.getResources().openRawResource(R.drawable.button_share_blue)) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Hands the file's Uri back as the picker result, which starts the upload.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // message returns null until the message dialog exists, so it serves as the poll
        // condition.
        TestSupport.waitFor(() -> message(screen) != null);
        assertEquals("Thank you!  Your photo has been uploaded.", message(screen));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("fragment_add_image"));
        List<StandInServer.Image> images = server.images(4);
        assertEquals(3, images.size());
        assertEquals(1, images.get(0).userId);
        // The server must store exactly the file's bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), images.get(0).bytes);
    }

    /** Opens the operator's profile as the operator list does on a row tap. */
    @SuppressWarnings("unchecked")
    private OperatorAircraftVariantsEngineTypesActivity openOperator(int operatorId) throws Exception {
        // The operator list screen is built from this intent; the row position is then found in
        // the same intent's "operatorArray" extra.
        Intent intent = IntentUtils.createIntentForOperatorList(app, new Intent(), 0, 0)
                .putExtra("returnActivityOperatorList", TitleActivity.class);
        OperatorListActivity list = Robolectric.buildActivity(OperatorListActivity.class, intent).setup().get();
        ArrayList<Operator> operators = (ArrayList<Operator>) intent.getSerializableExtra("operatorArray");
        int position = 0;
        // Steps through the list until the id matches; an id that is missing ends in an
        // IndexOutOfBoundsException.
        while (operators.get(position).getId() != operatorId) {
            position++;
        }
        shadowOf((ListView) list.findViewById(R.id.listOperator)).performItemClick(position);
        // The row tap starts the profile asynchronously, so the test waits for a queued activity
        // and then builds the profile from that intent.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(OperatorAircraftVariantsEngineTypesActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static ListView imagesTab(Activity screen) {
        screen.findViewById(R.id.labelImagesTab).performClick();
        ListView list = screen.findViewById(R.id.listOperatorImages);
        // Robolectric does not lay views out by itself; measuring and laying out at 1080×1920
        // makes the rows exist, so getChildAt returns them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View dialog(FragmentActivity screen) {
        // Throws a NullPointerException when no dialog is showing under that tag.
        return screen.getSupportFragmentManager().findFragmentByTag("fragment_operator_image_profile").getView();
    }

    private static String message(FragmentActivity screen) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("fragment_message");
        // Returns null while no message dialog exists, which lets it serve as a poll condition.
        return fragment == null ? null : text(fragment.getView(), R.id.labelMessage);
    }

    private static void assertCell(View row, String column, String up, String down, int upIcon, int downIcon) {
        // View ids are looked up from a prefix plus the column, e.g. "Left" gives
        // thumbsUpQuantityLeft.
        assertEquals(View.VISIBLE, row.findViewById(id("column" + column)).getVisibility());
        assertEquals(up, text(row, id("thumbsUpQuantity" + column)));
        assertEquals(down, text(row, id("thumbsDownQuantity" + column)));
        assertEquals(upIcon, drawable(row, id("buttonThumbsUp" + column)));
        assertEquals(downIcon, drawable(row, id("buttonThumbsDown" + column)));
    }

    private static int id(String name) {
        // getIdentifier returns 0 for a name with no matching id.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int drawable(View parent, int id) {
        // Returns the resource id the drawable was created from, so icons can be compared as
        // R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static StandInServer.Image image(int operatorId, int imageId) {
        for (StandInServer.Image i : server.images(operatorId)) {
            if (i.id == imageId) {
                return i;
            }
        }
        // Returns null when that operator has no image with this id.
        return null;
    }

    /** Adds a photo for the signed-in user straight through the stand-in's upload. */
    private void upload(int operatorId) throws Exception {
        // Posts JSON to the companyimages endpoint at BASE_URL directly, without going through any
        // screen.
        HttpURLConnection conn = (HttpURLConnection) new URL(app.getString(R.string.BASE_URL)
                + "/api/aeropedia/companyimages").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Authorization", "Bearer "
                + app.getSharedPreferences("sessionInfo", Context.MODE_PRIVATE).getString("token", ""));
        try (OutputStream out = conn.getOutputStream()) {
            // The image is three bytes encoded as Base64 in the "image" field, next to the
            // operator id.
            out.write(("{\"aeropediaCompanyId\": " + operatorId + ", \"image\": \""
                    + Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}) + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request, and the test fails unless the server answers 200.
        assertEquals(200, conn.getResponseCode());
    }
}
