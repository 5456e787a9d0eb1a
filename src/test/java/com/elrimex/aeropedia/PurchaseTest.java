/*
 * Exercises buying LLP access from the two places a lock appears: the Parts tile on TitleActivity
 * and the locked part-number selector on the variant screen. Each test first buys with no test
 * purchase registered and expects the issue message with access still off. It then registers the
 * product through setTestPurchase and buys again, expecting the thanks message, the hasPartsAccess
 * flag, and a PURCHASED_AEROPEDIA_LLP_BUTTON activity recorded on the server for user 1. Pressing
 * OK on the thanks message restarts the screen, and the test builds the new screen from the next
 * intent to check the unlocked state. Dialogs are found by fragment tag, and their arrival or
 * removal is awaited with TestSupport.waitFor.
 */
package com.elrimex.aeropedia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.elrimex.aeropedia.activities.AircraftSearchActivity;
import com.elrimex.aeropedia.activities.EngineVariantAircraftVariantsPartsActivity;
import com.elrimex.aeropedia.activities.PartSearchActivity;
import com.elrimex.aeropedia.activities.TitleActivity;
import com.elrimex.aeropedia.fragments.MessageFragment;
import com.elrimex.aeropedia.fragments.PurchaseFragment;
import com.elrimex.aeropedia.utils.IntentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.elrimex.aeropedia.TestSupport.dialog;
import static com.elrimex.aeropedia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LLP access: the locked Parts tile and locked part rows, the purchase flow through the billing
 * stand-in, and the unlocked screens after the thank-you message.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends ServerTest {
    /**
     * Compared literally against labelMessage, double spaces included.
     */
    private static final String ISSUE = "There was an issue purchasing this product.  Please try again later.";
    private static final String THANKS = "Thank you for your purchase!  You can now access LLPs.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Cleared before signing in, so every test starts unpaid whatever ran before it.
        BillingClient.setTestPurchase(null, false);
        TestSupport.signIn();
    }

    @After
    public void resetBilling() {
        BillingClient.setTestPurchase(null, false);
    }

    /** Opens the lock, presses Buy, and waits for the dialog that onBillingPurchase shows. */
    private static DialogFragment buy(FragmentActivity activity, View lock) throws InterruptedException {
        lock.performClick();
        // The purchase dialog is expected straight after the click with no idling; only the
        // message dialog that follows Buy is awaited.
        assertTrue(dialog(activity, "fragment_purchase") instanceof PurchaseFragment);
        dialog(activity, "fragment_purchase").getView().findViewById(R.id.buttonBuy).performClick();
        TestSupport.waitFor(() -> dialog(activity, "fragment_message") != null);
        return dialog(activity, "fragment_message");
    }

    /** Presses OK on the dialog and waits until it has gone. */
    private static void close(FragmentActivity activity, DialogFragment dialog) throws InterruptedException {
        dialog.getView().findViewById(R.id.buttonOk).performClick();
        // Waiting for removal makes the next buy find its own new message, not this one.
        TestSupport.waitFor(() -> dialog(activity, "fragment_message") == null);
    }

    private void assertPurchaseRecorded(DialogFragment thanks) throws InterruptedException {
        assertTrue(thanks instanceof MessageFragment);
        assertEquals(THANKS, text(thanks, R.id.labelMessage));
        assertTrue(hasPartsAccess());
        // The record reaches the server through a background request, so it is polled. callerId 1
        // matches the userId that signIn stores.
        TestSupport.waitFor(() -> server.activities().stream().anyMatch(a -> a.callerId == 1
                && "PURCHASED_AEROPEDIA_LLP_BUTTON".equals(a.body.get("activityTypeSourceKey"))));
    }

    private boolean hasPartsAccess() {
        return app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("hasPartsAccess", false);
    }

    private static int tileIcon(Activity title) {
        return shadowOf(((ImageView) title.findViewById(R.id.buttonParts)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void titlePartsTileStaysLockedUnpaidAndOpensAfterPurchase() throws Exception {
        // The controller is kept so Title can be paused and resumed around the aircraft search.
        ActivityController<TitleActivity> controller = Robolectric.buildActivity(TitleActivity.class).setup();
        TitleActivity title = controller.get();
        // The tile turns to the lock icon only after the billing check finishes, hence the wait.
        TestSupport.waitFor(() -> tileIcon(title) == R.drawable.icon_locked);
        View tile = title.findViewById(R.id.buttonParts);

        // The aircraft search, opened and closed with Back, leaves Title to show the messages.
        title.findViewById(R.id.buttonAircraft).performClick();
        controller.pause();
        Robolectric.buildActivity(AircraftSearchActivity.class, TestSupport.next()).setup().pause().stop().destroy();
        controller.resume();

        DialogFragment error = buy(title, tile);
        assertEquals(ISSUE, text(error, R.id.labelMessage));
        assertFalse(hasPartsAccess());
        assertEquals(R.drawable.icon_locked, tileIcon(title));
        close(title, error);

        // Registering the product with the false flag is what lets this second buy end in thanks
        // instead of the issue message.
        BillingClient.setTestPurchase(app.getString(R.string.LLPS_ACCESS_PRODUCT_ID), false);
        DialogFragment thanks = buy(title, tile);
        assertPurchaseRecorded(thanks);
        // OK finishes Title and starts a new one, which is built from the next intent.
        thanks.getView().findViewById(R.id.buttonOk).performClick();
        assertTrue(title.isFinishing());
        TitleActivity reopened = TestSupport.startNext(TitleActivity.class);
        // The condition is already true, so this only idles the main looper once, letting the
        // reopened Title's posted work run before the icon is read.
        TestSupport.waitFor(() -> true);
        assertEquals(R.drawable.icon_title_parts, tileIcon(reopened));
        reopened.findViewById(R.id.buttonParts).performClick();
        assertEquals(PartSearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Shows the parts tab, expands the first group and returns its selector row. */
    private static View firstPartRow(Activity screen) throws InterruptedException {
        // The tab is shown and group 0 is expanded. Index 0 of the list's children is the group
        // header, so index 1 is its first child row, and the wait holds until that row has been
        // laid out.
        ExpandableListView list = screen.findViewById(R.id.listEngineVariantParts);
        screen.findViewById(R.id.labelPartsTab).performClick();
        list.expandGroup(0);
        TestSupport.waitFor(() -> list.getChildCount() > 1);
        return list.getChildAt(1);
    }

    @Test
    public void engineVariantLockedRowStaysLockedUnpaidAndOpensAfterPurchase() throws Exception {
        Intent intent = IntentUtils.createIntentForEngineVariantAircraftVariantsParts(app, new Intent(), 1, false);
        intent.putExtra("returnActivityEngineVariantParts", TitleActivity.class);
        EngineVariantAircraftVariantsPartsActivity screen = Robolectric.buildActivity(
                EngineVariantAircraftVariantsPartsActivity.class, intent).setup().get();
        View row = firstPartRow(screen);
        View lock = row.findViewById(R.id.spinnerPartNumberLocked);
        // Without access, the locked spinner shows and the selectable one is hidden; the lock is
        // the view that opens the purchase dialog.
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.spinnerPartNumber).getVisibility());

        DialogFragment error = buy(screen, lock);
        assertEquals(ISSUE, text(error, R.id.labelMessage));
        assertFalse(hasPartsAccess());
        close(screen, error);

        BillingClient.setTestPurchase(app.getString(R.string.LLPS_ACCESS_PRODUCT_ID), false);
        DialogFragment thanks = buy(screen, lock);
        assertPurchaseRecorded(thanks);
        // OK reopens the variant screen with the Parts tab showing and group 0 already expanded,
        // where the row now offers the selectable spinner.
        thanks.getView().findViewById(R.id.buttonOk).performClick();
        EngineVariantAircraftVariantsPartsActivity reopened = TestSupport.startNext(EngineVariantAircraftVariantsPartsActivity.class);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.layoutPartsTab).getVisibility());
        assertTrue(((ExpandableListView) reopened.findViewById(R.id.listEngineVariantParts)).isGroupExpanded(0));
        View reopenedRow = firstPartRow(reopened);
        assertEquals(View.VISIBLE, reopenedRow.findViewById(R.id.spinnerPartNumber).getVisibility());
        assertEquals(View.GONE, reopenedRow.findViewById(R.id.spinnerPartNumberLocked).getVisibility());
    }
}
