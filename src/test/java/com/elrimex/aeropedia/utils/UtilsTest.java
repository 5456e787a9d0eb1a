/*
 * Checks with Robolectric that ShareUtils.parseShareLinkParameters turns a link on either
 * configured share host into a map of every query key to its string value. It must return null for
 * a foreign host, a link with no query, an id that is not a positive number without a leading
 * zero, an unknown key or a key with no value. It also parses back a link made by
 * shareOperatorImageProfile, and checks NumberUtils' comma and dollar formatting.
 */
package com.elrimex.aeropedia.utils;

import android.app.Activity;
import android.content.Intent;

import com.elrimex.aeropedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share-link parsing and the number formatting of the part screens.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void shareLinksAreParsedOnlyFromOurHostsWithKnownKeysAndPositiveIds() {
        // A set-up activity supplies the string resources, and its shadow records the intents it
        // starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String base = "https://" + activity.getString(R.string.SHARE_BASE_URL);
        String alt = "https://" + activity.getString(R.string.SHARE_BASE_URL_ALT);

        HashMap<String, String> expected = new HashMap<>();
        expected.put("view", "aircraftSearchResults");
        expected.put("aircraftFamilyId", "1");
        expected.put("worldRegionId", "12");
        // The spaces around the link check that it is trimmed before parsing.
        assertEquals(expected, ShareUtils.parseShareLinkParameters(activity,
                " " + base + "?view=aircraftSearchResults&aircraftFamilyId=1&worldRegionId=12 "));
        assertEquals(expected, ShareUtils.parseShareLinkParameters(activity,
                alt + "?view=aircraftSearchResults&aircraftFamilyId=1&worldRegionId=12"));

        // The share call starts an activity whose intent carries the link in EXTRA_TEXT, and
        // parsing that link back must give 42 under companyImageId.
        ShareUtils.shareOperatorImageProfile(activity, 42);
        String shared = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("42", ShareUtils.parseShareLinkParameters(activity, shared).get("companyImageId"));

        assertNull(ShareUtils.parseShareLinkParameters(activity, "https://elsewhere.example.org?view=operatorProfile&operatorId=3"));
        assertNull(ShareUtils.parseShareLinkParameters(activity, base));
        // Each value must be refused: zero, a leading zero, a sign, letters and an empty value.
        // The value is also the assertion message, so a failure names it.
        for (String badId : new String[]{"0", "012", "-3", "abc", ""}) {
            assertNull(badId, ShareUtils.parseShareLinkParameters(activity, base + "?view=operatorProfile&operatorId=" + badId));
        }
        assertNull(ShareUtils.parseShareLinkParameters(activity, base + "?view=operatorProfile&colour=3"));
        assertNull(ShareUtils.parseShareLinkParameters(activity, base + "?view=operatorProfile&operatorId"));
    }

    @Test
    public void numbersGetThousandsCommasAndDollars() {
        assertEquals("0", NumberUtils.addCommas(0));
        assertEquals("999", NumberUtils.addCommas(999));
        assertEquals("17,500", NumberUtils.addCommas(17500));
        assertEquals("395,000", NumberUtils.addCommas(395000));
        assertEquals("1,234,567", NumberUtils.addCommas(1234567));
        // After the division the argument is 395000, and the expected text shows it read as whole
        // dollars with .00 added.
        assertEquals("$395,000.00", NumberUtils.addDollarCents(39500000L / 100));
    }
}
