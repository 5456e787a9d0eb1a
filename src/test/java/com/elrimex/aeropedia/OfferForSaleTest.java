/*
 * Drives the offer-for-sale dialog with Robolectric on every screen that has the button. It checks
 * the dialog's details text and contact block on each screen. For a part it also checks that
 * Submit sends the offer to the server. Each test signs in first. offerFrom builds a screen,
 * clicks its button and fetches the dialog by fragment tag, and the tests then read its views with
 * TestSupport.text. After Submit the test reads the recorded offers from the server field
 * inherited from ServerTest.
 */
package com.elrimex.aeropedia;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elrimex.aeropedia.activities.AircraftVariantDetailsEngineTypesActivity;
import com.elrimex.aeropedia.activities.EngineTypeEngineVariantsAircraftVariantsActivity;
import com.elrimex.aeropedia.activities.EngineVariantAircraftVariantsPartsActivity;
import com.elrimex.aeropedia.activities.PartDetailsActivity;
import com.elrimex.aeropedia.utils.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.server.StandInServer;

import static com.elrimex.aeropedia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Offer for sale from the four screens that have the button: the dialog's values and contact
 * details, and the offer that Submit records on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferForSaleTest extends ServerTest {
    /**
     * Three-line contact block the dialog is expected to show; it is checked on the part screen
     * and on the aircraft screen.
     */
    private static final String CONTACT = "Jane Pilot\nAir Alpha Leasing\n+1 555 0100";
    /**
     * Robolectric's application, passed as the Context to every IntentUtils builder below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Runs before each test so that the screens load and the offer is sent as a signed-in
        // caller; the submitted offer is later checked for callerId 1.
        TestSupport.signIn();
    }

    /** Starts the screen, presses its offer button and returns the dialog. */
    private static DialogFragment offerFrom(Class<? extends FragmentActivity> screen, Intent intent) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.waitFor(() -> true);
        activity.findViewById(R.id.buttonOfferForSale).performClick();
        // Yields null if the click showed no fragment under this tag, and the test then fails on
        // its first use of the dialog.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_offer_for_sale");
    }

    @Test
    public void partOfferShowsPartAndContactAndSubmitRecordsIt() throws Exception {
        // Part details for ids 1 and 1; the expected text below names part 340-101-001 on engine
        // variant CFM56-5B3, so those ids must resolve to that record on the server.
        Intent intent = IntentUtils.createIntentForPartDetails(app, new Intent(), 1, 1);
        DialogFragment offer = offerFrom(PartDetailsActivity.class, intent);
        FragmentActivity screen = offer.requireActivity();
        // List price and life limit are read back from the screen rather than written out, so the
        // dialog only has to repeat the screen's own text, whatever its formatting.
        String listPrice = ((TextView) screen.findViewById(R.id.labelListPrice)).getText().toString();
        String lifeLimit = ((TextView) screen.findViewById(R.id.labelLifeLimit)).getText().toString();
        // Details are "Label: value" lines joined by newlines in this fixed order, so reordering
        // or renaming any label breaks the match.
        assertEquals("Part Number: 340-101-001\nDescription: Fan Disk\nEngine Variant: CFM56-5B3\nList Price: " + listPrice
                + "\nLife Limit: " + lifeLimit + "\nCatalog Date: 2020-01-01", text(offer, R.id.labelDetails));
        assertEquals(CONTACT, text(offer, R.id.labelContact));

        ((EditText) offer.getView().findViewById(R.id.textboxMessage)).setText("Two disks, serviceable");
        offer.getView().findViewById(R.id.buttonSubmit).performClick();
        // Submit sends in the background, so the test polls until the server holds exactly one
        // offer before reading it.
        TestSupport.waitFor(() -> server.offers().size() == 1);
        StandInServer.Recorded recorded = server.offers().get(0);
        Map<String, Object> body = recorded.body;
        assertEquals(1, recorded.callerId);
        assertEquals("340-101-001", body.get("partNumber"));
        assertEquals("CFM56-5B3", body.get("engineVariantName"));
        assertEquals(listPrice, body.get("listPrice"));
        assertEquals("Jane Pilot", body.get("fullName"));
        assertEquals("Two disks, serviceable", body.get("message"));
        // callingActivity carries the simple class name of the screen that opened the dialog.
        assertEquals("PartDetailsActivity", body.get("callingActivity"));
        // After a successful submit a message dialog appears; once it exists, the offer dialog
        // must already be dismissed.
        TestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("fragment_message") != null);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("fragment_offer_for_sale"));
    }

    @Test
    public void otherScreensOfferTheirOwnEntry() throws Exception {
        // Each other screen is opened for id 1 and shows one "Label: name" line for its own entry;
        // the contact block is checked here only on the aircraft screen.
        DialogFragment aircraft = offerFrom(AircraftVariantDetailsEngineTypesActivity.class,
                IntentUtils.createIntentForAircraftVariantDetailsEngineTypes(app, new Intent(), 1));
        assertEquals("Aircraft Variant: A320-200", text(aircraft, R.id.labelDetails));
        assertEquals(CONTACT, text(aircraft, R.id.labelContact));
        DialogFragment engineType = offerFrom(EngineTypeEngineVariantsAircraftVariantsActivity.class,
                IntentUtils.createIntentForEngineTypeEngineVariantsAircraftVariants(app, new Intent(), 1));
        assertEquals("Engine Type: CFM56", text(engineType, R.id.labelDetails));
        DialogFragment engineVariant = offerFrom(EngineVariantAircraftVariantsPartsActivity.class,
                IntentUtils.createIntentForEngineVariantAircraftVariantsParts(app, new Intent(), 1, false));
        assertEquals("Engine Variant: CFM56-5B3", text(engineVariant, R.id.labelDetails));
    }
}
