/*
 * Drives TitleActivity under Robolectric against the server from ServerTest, signing in before
 * each test. It checks the dialogs Title raises by itself, and what each drawer row, dialog button
 * and the logo start. startTitle builds a fresh Title each time. Dialogs are found by fragment tag
 * through TestSupport.dialog. Started Intents are read from the application's shadow queue, so
 * each click is paired with one getNextStartedActivity read. Shared preferences under "version"
 * and "aeropixModal" carry state from one start to the next within a test, which is why the review
 * tests count repeated starts.
 */
package com.elrimex.aeropedia;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.elrimex.aeropedia.activities.OperatorListActivity;
import com.elrimex.aeropedia.activities.TitleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static com.elrimex.aeropedia.TestSupport.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Title screen's own dialogs (review request, photo introduction) and the drawer's rows and
 * the maker's logo.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleTest extends ServerTest {
    /**
     * The tests write this application's shared preferences and read or clear its shadow's queue
     * of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Sets the BillingClient test purchase to null and false before signing in, so a purchase
        // set by another test does not carry into what Title shows here.
        BillingClient.setTestPurchase(null, false);
        TestSupport.signIn();
    }

    private TitleActivity startTitle() throws InterruptedException {
        // setup() takes the activity through create, start and resume before it is returned.
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        // The condition is already true, so this only gives TestSupport's waiting step one pass
        // before the caller looks for dialogs.
        TestSupport.waitFor(() -> true);
        return title;
    }

    /** Starts Title until it asks for a review, which it does only after five counted starts. */
    private DialogFragment reviewRequest() throws InterruptedException {
        TitleActivity title;
        int starts = 0;
        do {
            title = startTitle();
            starts++;
        } while (dialog(title, "fragment_request_rating") == null && starts < 12);
        // The dialog must not appear before the sixth start: if it shows on the sixth, starts is 6
        // and 6 > 5 passes. If it never shows, starts ends at 12 and the next assertNotNull fails.
        assertTrue("starts " + starts, starts > 5);
        DialogFragment rating = dialog(title, "fragment_request_rating");
        assertNotNull(rating);
        return rating;
    }

    @Test
    public void reviewRequestShowsOnceAnUpdateEvenWhenClosedWithBack() throws Exception {
        // cancel() closes the dialog as Back would, without tapping Rate. The three later starts
        // must then show nothing.
        reviewRequest().getDialog().cancel();
        for (int i = 0; i < 3; i++) {
            assertNull(dialog(startTitle(), "fragment_request_rating"));
        }

        // The test writes a different versionCode to the "version" preferences to make the next
        // starts count as a new update.
        app.getSharedPreferences("version", Context.MODE_PRIVATE).edit().putInt("versionCode", 18).commit();
        startTitle();
        // Drops Intents queued by earlier starts, so the read after the Rate click returns the
        // store Intent and nothing older.
        shadowOf(app).clearNextStartedActivities();
        TestSupport.signIn();
        reviewRequest().getView().findViewById(R.id.buttonRate).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The Rate button opens the store details page for this app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        // After rating, the next start shows no request.
        assertNull(dialog(startTitle(), "fragment_request_rating"));
    }

    @Test
    public void photoIntroductionShowsOnFirstCreationAndOpensAllOperators() throws Exception {
        // With "wasSeen" removed, the next start treats the photo introduction as not yet seen.
        app.getSharedPreferences("aeropixModal", Context.MODE_PRIVATE).edit().remove("wasSeen").commit();
        TitleActivity title = startTitle();
        DialogFragment intro = dialog(title, "fragment_add_image_modal");
        assertNotNull(intro);

        intro.getView().findViewById(R.id.buttonSeeOperators).performClick();
        Intent operators = shadowOf(app).getNextStartedActivity();
        assertEquals(OperatorListActivity.class.getName(), operators.getComponent().getClassName());
        // Default -1 makes a missing extra fail the check instead of passing as 0. Class 0 and
        // region 0 are the ids DaoTest shows listing every operator.
        assertEquals(0, operators.getIntExtra("aircraftClassId", -1));
        assertEquals(0, operators.getIntExtra("worldRegionId", -1));
        assertEquals(TitleActivity.class, operators.getSerializableExtra("returnActivityOperatorList"));
        // Once the introduction has been shown, the next start does not show it again.
        assertNull(dialog(startTitle(), "fragment_add_image_modal"));
    }

    @Test
    public void drawerAboutAndInviteDialogsDoTheirJobs() throws Exception {
        TitleActivity title = startTitle();
        title.findViewById(R.id.rowAbout).performClick();
        DialogFragment about = dialog(title, "fragment_about");
        // The About dialog shows the app label from the package manager.
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(),
                ((TextView) about.getView().findViewById(R.id.labelAppName)).getText().toString());
        about.getView().findViewById(R.id.buttonTermsAndConditions).performClick();
        // The Terms button starts an Intent whose data is the terms URL string resource.
        assertEquals(app.getString(R.string.ELRIMEX_TERMS_AND_CONDITIONS_URL),
                shadowOf(app).getNextStartedActivity().getDataString());

        title.findViewById(R.id.rowInvite).performClick();
        dialog(title, "fragment_invite").getView().findViewById(R.id.buttonShare).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The Invite dialog's Share button sends ACTION_SEND with the share URL resource as its
        // text.
        assertEquals(app.getString(R.string.SHARE_BASE_URL), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerAppRowsAndLogoOpenTheirTargets() throws Exception {
        // Only the calculator package is registered below. The engine manager package stays
        // unknown to the package manager, so its row takes the store page path.
        String calculator = app.getString(R.string.CALC_APP_PACKAGE);
        String engineManager = app.getString(R.string.EM_APP_PACKAGE);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName launcher = new ComponentName(calculator, calculator + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter on an added component lets the package manager find a launch
        // Intent for the calculator package.
        packageManager.addIntentFilterForActivity(launcher, main);
        TitleActivity title = startTitle();

        title.findViewById(R.id.rowCycleValue).performClick();
        // The cycle-value row launches that registered component directly.
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        title.findViewById(R.id.rowEngineManager).performClick();
        // The engine manager is not installed here, so its row opens the store details page for
        // that package instead.
        assertEquals("market://details?id=" + engineManager, shadowOf(app).getNextStartedActivity().getDataString());
        title.findViewById(R.id.logoElrimexBottom).performClick();
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(app.getString(R.string.ELRIMEX_URL), site.getDataString());
    }
}
