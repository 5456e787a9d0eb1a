/*
 * Checks share links in both directions. The first test, with parts access registered, builds a
 * link for each shareable screen through ShareUtils, reading it from the EXTRA_TEXT of the
 * ACTION_SEND intent the app starts. It opens each link as a BROWSABLE VIEW intent resolved to
 * TitleActivity and checks that exactly one activity of the expected class starts, carrying the
 * expected extra, and that the new screen's share footer gives back the same link. It also covers
 * the operator image link, which opens a dialog on Title instead of starting a screen. The second
 * test feeds bad, unknown and unpaid links and expects Title to restart itself with the matching
 * message.
 */
package com.elrimex.aeropedia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.elrimex.aeropedia.activities.AircraftVariantDetailsEngineTypesActivity;
import com.elrimex.aeropedia.activities.EngineTypeEngineVariantsAircraftVariantsActivity;
import com.elrimex.aeropedia.activities.EngineVariantAircraftVariantsPartsActivity;
import com.elrimex.aeropedia.activities.OperatorAircraftVariantsEngineTypesActivity;
import com.elrimex.aeropedia.activities.OperatorListActivity;
import com.elrimex.aeropedia.activities.OperatorQuantityListActivity;
import com.elrimex.aeropedia.activities.PartDetailsActivity;
import com.elrimex.aeropedia.activities.TitleActivity;
import com.elrimex.aeropedia.activities.UserOperatorImageUploadsActivity;
import com.elrimex.aeropedia.classes.KeyValuePair;
import com.elrimex.aeropedia.utils.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share links: what each screen's share footer sends, and what opening each link does
 * when the launcher hands it to TitleActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLinksTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        TestSupport.signIn();
    }

    @After
    public void resetBilling() {
        // The first test registers a purchase through a static call, so it is cleared after every
        // test.
        BillingClient.setTestPurchase(null, false);
    }

    @Test
    public void eachLinkOpensItsScreenOnceAndThatScreenSharesTheSameLink() throws Exception {
        // Access is registered here so the enginePartProfile link below opens part details; the
        // other test, without it, gets the no-access message for the same link.
        BillingClient.setTestPurchase(app.getString(R.string.LLPS_ACCESS_PRODUCT_ID), true);
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        // Lets Title's posted startup work finish before its footer is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        title.findViewById(R.id.footerShare).performClick();
        Intent appShare = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, appShare.getAction());
        // Title's footer shares only the base URL, with no view parameters.
        assertEquals(app.getString(R.string.SHARE_BASE_URL), appShare.getStringExtra(Intent.EXTRA_TEXT));

        // Each row holds a link, the screen class that link must open, and an extra that screen
        // must receive. All links are built up front with title as context. Each shared call takes
        // its ACTION_SEND intent off the queue, so none of them is mistaken for a started screen
        // in the loop.
        Object[][] links = {
                {link(title, "aircraftSearchResults", new KeyValuePair("aircraftClassId", 1), new KeyValuePair("worldRegionId", 1)),
                        OperatorQuantityListActivity.class, "operatorQuantityArray"},
                {link(title, "operatorProfile", new KeyValuePair("operatorId", 1)),
                        OperatorAircraftVariantsEngineTypesActivity.class, "operatorImageArray"},
                {link(title, "aircraftVariantProfile", new KeyValuePair("aircraftVariantId", 3)),
                        AircraftVariantDetailsEngineTypesActivity.class, "aircraftVariant"},
                {link(title, "engineTypeProfile", new KeyValuePair("engineTypeId", 2)),
                        EngineTypeEngineVariantsAircraftVariantsActivity.class, "engineType"},
                {link(title, "engineVariantProfile", new KeyValuePair("engineVariantId", 5)),
                        EngineVariantAircraftVariantsPartsActivity.class, "engineVariant"},
                {link(title, "enginePartProfile", new KeyValuePair("enginePartId", 9), new KeyValuePair("engineVariantId", 5)),
                        PartDetailsActivity.class, "part"},
                {link(title, "operatorSearchResults", new KeyValuePair("aircraftClassId", 3), new KeyValuePair("worldRegionId", 1)),
                        OperatorListActivity.class, "operatorArray"},
                {shared(() -> ShareUtils.shareUserOperatorImageUploadsProfile(title, 3)),
                        UserOperatorImageUploadsActivity.class, "userId"},
        };
        // Cast so the loop can see when the app's AsyncTask work has drained.
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (Object[] link : links) {
            open((String) link[0]);
            TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent started = shadowOf(app).getNextStartedActivity();
            // Only after background work has drained can the next check show that the link started
            // exactly one screen; a late second start would otherwise go unseen.
            TestSupport.waitFor(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
            assertNull(link[0] + " opened twice", shadowOf(app).getNextStartedActivity());
            assertEquals(((Class<?>) link[1]).getName(), started.getComponent().getClassName());
            assertTrue(link[0] + " without " + link[2], started.hasExtra((String) link[2]));
            // The footer's listener is attached only after the screen has loaded, hence the wait.
            // The link it shares must equal the one that opened it.
            Activity screen = Robolectric.buildActivity(((Class<?>) link[1]).asSubclass(Activity.class), started).setup().get();
            View footer = screen.findViewById(R.id.footerShare);
            TestSupport.waitFor(footer::hasOnClickListeners);
            assertEquals(link[0], shared(footer::performClick));
        }

        String imageLink = shared(() -> ShareUtils.shareOperatorImageProfile(title, 3));
        // The image link opens a dialog on Title and starts no activity, which the null check
        // confirms.
        TitleActivity withImage = open(imageLink);
        TestSupport.waitFor(() -> withImage.getSupportFragmentManager().findFragmentByTag("fragment_operator_image_profile") != null);
        assertNull(shadowOf(app).getNextStartedActivity());
        View dialog = withImage.getSupportFragmentManager().findFragmentByTag("fragment_operator_image_profile").getView();
        assertEquals("Sam Spotter", ((TextView) dialog.findViewById(R.id.labelName)).getText().toString());
        dialog.findViewById(R.id.buttonShare).performClick();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(imageLink, shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the name opens that user's uploads screen, and its back arrow returns to
        // TitleActivity.
        dialog.findViewById(R.id.labelName).performClick();
        TestSupport.startNext(UserOperatorImageUploadsActivity.class).findViewById(R.id.buttonArrowBack).performClick();
        assertEquals(TitleActivity.class.getName(), TestSupport.next().getComponent().getClassName());
    }

    @Test
    public void badLinksReloadTitleWithTheirMessage() throws Exception {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String invalid = app.getString(R.string.ERROR_SHARED_LINK);
        // Each row holds a link and the message Title must show. The cases are: a foreign host; an
        // id written "01", rejected as invalid rather than read as 1; an unknown operator and an
        // unknown image (99); and a part link with no purchase registered in this test.
        String[][] links = {
                {"https://elsewhere.example.org?view=operatorProfile&operatorId=1", invalid},
                {"https://" + app.getString(R.string.SHARE_BASE_URL) + "?view=operatorProfile&operatorId=01", invalid},
                {link(title, "operatorProfile", new KeyValuePair("operatorId", 99)), "Operator not found."},
                {shared(() -> ShareUtils.shareOperatorImageProfile(title, 99)), "Image not found."},
                {link(title, "enginePartProfile", new KeyValuePair("enginePartId", 9), new KeyValuePair("engineVariantId", 5)),
                        "You do not have access to LLPs.  Please click the locked LLPs icon to purchase."},
        };
        for (String[] link : links) {
            // The bad link restarts Title, and the test builds that restart from its intent to
            // read the message fragment shown there.
            Robolectric.buildActivity(TitleActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])).setClass(app, TitleActivity.class)).setup();
            TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent reload = shadowOf(app).getNextStartedActivity();
            assertEquals(TitleActivity.class.getName(), reload.getComponent().getClassName());
            TitleActivity reloaded = Robolectric.buildActivity(TitleActivity.class, reload).setup().get();
            Fragment message = reloaded.getSupportFragmentManager().findFragmentByTag("fragment_message");
            // The link is the assertion message, so a failure names the case.
            assertEquals(link[0], link[1], ((TextView) message.getView().findViewById(R.id.labelMessage)).getText().toString());
        }
    }

    /** Hands the link to the app the way the launcher does: a VIEW intent resolved to its activity. */
    private TitleActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution goes through the manifest's intent filters, so this checks that TitleActivity
        // is declared for the link; MATCH_DEFAULT_ONLY accepts only filters with the DEFAULT
        // category.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(TitleActivity.class.getName(), target.activityInfo.name);
        // Made explicit so Robolectric builds exactly the activity the launcher would pick.
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(TitleActivity.class, view).setup().get();
    }

    private String link(Activity context, String view, KeyValuePair... params) {
        return shared(() -> ShareUtils.share(context, view, "", params));
    }

    private String shared(Runnable share) {
        // Runs the share, then takes the ACTION_SEND intent it started off the queue and returns
        // its text.
        share.run();
        return shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }
}
