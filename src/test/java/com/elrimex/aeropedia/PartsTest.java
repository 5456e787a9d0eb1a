/*
 * Drives the parts screens under Robolectric with parts access already granted, so no lock ever
 * shows. Each test signs in, registers the LLP product with BillingClient.setTestPurchase, starts
 * TitleActivity and waits until its billing check writes hasPartsAccess into the userInfo
 * preferences. The tests then move from screen to screen the same way: click a view, take the
 * intent the app started through TestSupport.next or startNext, and build the next activity from
 * that intent. Each screen is therefore a fresh activity whose state arrives only through intent
 * extras. The assertions fix the data the server returns (part numbers, engine types, prices,
 * dates) and the return-activity extra each screen forwards.
 */
package com.elrimex.aeropedia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.elrimex.aeropedia.activities.EngineSearchActivity;
import com.elrimex.aeropedia.activities.EngineTypeListActivity;
import com.elrimex.aeropedia.activities.EngineVariantAircraftVariantsPartsActivity;
import com.elrimex.aeropedia.activities.EngineVariantListActivity;
import com.elrimex.aeropedia.activities.PartDetailsActivity;
import com.elrimex.aeropedia.activities.PartNumberListActivity;
import com.elrimex.aeropedia.activities.PartSearchActivity;
import com.elrimex.aeropedia.activities.TitleActivity;
import com.elrimex.aeropedia.classes.Part;
import com.elrimex.aeropedia.utils.IntentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.elrimex.aeropedia.TestSupport.click;
import static com.elrimex.aeropedia.TestSupport.clickPart;
import static com.elrimex.aeropedia.TestSupport.drawableId;
import static com.elrimex.aeropedia.TestSupport.next;
import static com.elrimex.aeropedia.TestSupport.partRows;
import static com.elrimex.aeropedia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The life-limited parts behind the LLP purchase: each test starts with access granted through
 * the billing stand-in's owned purchase, which TitleActivity's billing check stores.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest extends ServerTest {
    /**
     * TitleActivity built in setup; only the first test clicks its Parts tile, and the other tests
     * start their screens directly.
     */
    private Activity title;

    /**
     * The session and the purchase are both in place before TitleActivity is built, so its billing
     * check sees them. waitFor then idles the main looper until the flag appears and fails after
     * 15 seconds.
     */
    @Before
    public void signInWithPartsAccess() throws Exception {
        TestSupport.signIn();
        BillingClient.setTestPurchase(app().getString(R.string.LLPS_ACCESS_PRODUCT_ID), true);
        title = start(TitleActivity.class, new Intent(app(), TitleActivity.class));
        // The default is false, so the wait ends only once the app itself has written true.
        TestSupport.waitFor(() -> app().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getBoolean("hasPartsAccess", false));
    }

    /**
     * setTestPurchase is a static call, so its state outlives this test instance; clearing it
     * keeps later tests from starting with access.
     */
    @After
    public void resetBilling() {
        BillingClient.setTestPurchase(null, false);
    }

    @Test
    public void partSearchByPartNumberTypeAndVariantOpensPartDetails() {
        // Follows the full route from the Parts tile: part number, then engine type, then variant.
        // Each picker sends back a new PartSearchActivity, and earlier choices survive only
        // because they travel in those intents.
        click(title, R.id.buttonParts);
        Activity search = TestSupport.startNext(PartSearchActivity.class);

        click(search, R.id.textPartNumber);
        Activity partList = TestSupport.startNext(PartNumberListActivity.class);
        ListView parts = partList.findViewById(R.id.listPartNumber);
        // The unfiltered list holds 16 part numbers. Setting textSearch to "340" narrows the
        // adapter to the two matching rows read below.
        assertEquals(16, parts.getAdapter().getCount());
        ((EditText) partList.findViewById(R.id.textSearch)).setText("340");
        assertEquals(Arrays.asList("340-101-001", "340-101-002"), partRows(parts));
        clickPart(parts, "340-101-001");
        // Picking a row returns a rebuilt search screen whose part number field shows the pick.
        search = TestSupport.startNext(PartSearchActivity.class);
        assertEquals("340-101-001", text(search, R.id.textPartNumber));

        click(search, R.id.textEngineType);
        ListView types = TestSupport.startNext(EngineTypeListActivity.class).findViewById(R.id.listEngineType);
        // With a part number chosen, only two engine types are offered. The next test, with no
        // part number, gets four.
        assertEquals(Arrays.asList("CFM56", "V2500"), TestSupport.rows(types));
        TestSupport.clickRow(types, "CFM56");
        search = TestSupport.startNext(PartSearchActivity.class);
        // Search stays disabled after only a type is picked and is enabled once a variant is
        // picked too.
        assertFalse(search.findViewById(R.id.buttonSearch).isEnabled());

        click(search, R.id.textEngineVariant);
        TestSupport.clickRow(TestSupport.startNext(EngineVariantListActivity.class).findViewById(R.id.listEngineVariant), "CFM56-5B4");
        search = TestSupport.startNext(PartSearchActivity.class);
        assertTrue(search.findViewById(R.id.buttonSearch).isEnabled());

        click(search, R.id.buttonSearch);
        // The search goes to part details and names PartSearchActivity as the screen to return to,
        // stored as a serializable Class extra.
        Intent intent = next();
        assertEquals(PartSearchActivity.class, intent.getSerializableExtra("returnActivityPartDetails"));
        // Built with start rather than startNext, because next() has already taken this intent and
        // a second call would find none.
        Activity details = start(PartDetailsActivity.class, intent);
        assertEquals("340-101-001", text(details, R.id.labelPartNumber));
        assertEquals("CFM56-5B4", text(details, R.id.labelEngineVariant));
    }

    @Test
    public void partSearchWithoutPartNumberOpensTheVariantScreen() {
        // Started directly, without Title. With no part number set, all four engine types are
        // listed, and picking one disables the part number field.
        Activity search = start(PartSearchActivity.class, new Intent(app(), PartSearchActivity.class));
        click(search, R.id.textEngineType);
        ListView types = TestSupport.startNext(EngineTypeListActivity.class).findViewById(R.id.listEngineType);
        assertEquals(Arrays.asList("CFM56", "PW4000", "Trent 800", "V2500"), TestSupport.rows(types));
        TestSupport.clickRow(types, "Trent 800");
        search = TestSupport.startNext(PartSearchActivity.class);
        assertFalse(search.findViewById(R.id.textPartNumber).isEnabled());

        click(search, R.id.textEngineVariant);
        TestSupport.clickRow(TestSupport.startNext(EngineVariantListActivity.class).findViewById(R.id.listEngineVariant), "Trent 895");
        search = TestSupport.startNext(PartSearchActivity.class);
        // Without a part number, the search goes to the variant screen instead of part details,
        // and the return screen travels under a different key, returnActivityEngineVariantParts.
        click(search, R.id.buttonSearch);
        Intent intent = next();
        assertEquals(EngineVariantAircraftVariantsPartsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PartSearchActivity.class, intent.getSerializableExtra("returnActivityEngineVariantParts"));
        assertEquals("Trent 895", text(start(EngineVariantAircraftVariantsPartsActivity.class, intent), R.id.labelEngineVariantName));
    }

    @Test
    public void pickedPartNumberShowsPriceLimitAndDateInItsRow() {
        // Opens the variant screen for engine variant 1 through IntentUtils, with
        // EngineSearchActivity as its return screen.
        Activity variant = start(EngineVariantAircraftVariantsPartsActivity.class, IntentUtils.createIntentForEngineVariantAircraftVariantsParts(app(), new Intent(), 1, true)
                .putExtra("returnActivityEngineVariantParts", EngineSearchActivity.class));
        click(variant, R.id.labelPartsTab);
        ExpandableListView groups = variant.findViewById(R.id.listEngineVariantParts);
        // Passing a null convertView makes the adapter inflate child 0 of group 1 afresh from its
        // current data. With access, the locked spinner is hidden and the selectable one is shown.
        View row = groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups);
        assertEquals(View.GONE, row.findViewById(R.id.spinnerPartNumberLocked).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.spinnerPartNumber).getVisibility());
        // Tapping the part number opens the part number list, which gets the variant screen as its
        // return target and lists only the two numbers for this part.
        assertTrue(row.findViewById(R.id.textPartNumber).performClick());

        Intent intent = next();
        assertEquals(EngineVariantAircraftVariantsPartsActivity.class, intent.getSerializableExtra("returnActivityPartNumberList"));
        ListView parts = start(PartNumberListActivity.class, intent).findViewById(R.id.listPartNumber);
        assertEquals(Arrays.asList("1873M45P01", "1873M45P02"), partRows(parts));
        clickPart(parts, "1873M45P02");

        // The pick comes back as a new variant screen with the Parts tab showing and group 1,
        // where the pick was made, expanded.
        variant = TestSupport.startNext(EngineVariantAircraftVariantsPartsActivity.class);
        assertEquals(View.VISIBLE, variant.findViewById(R.id.layoutPartsTab).getVisibility());
        groups = variant.findViewById(R.id.listEngineVariantParts);
        assertTrue(groups.isGroupExpanded(1));
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        row = adapter.getChildView(1, 0, true, null, groups);
        assertEquals("1873M45P02", ((TextView) row.findViewById(R.id.textPartNumber)).getText().toString());
        // The expected text fixes the formatting: price as dollars with thousands separators and
        // two decimals, life limit with a thousands separator, and the catalog date as
        // year-month-day.
        assertEquals("$395,000.00", ((TextView) row.findViewById(R.id.labelListPrice)).getText().toString());
        assertEquals("17,500", ((TextView) row.findViewById(R.id.labelLifeLimit)).getText().toString());
        assertEquals("2021-01-01", ((TextView) row.findViewById(R.id.labelCatalogDate)).getText().toString());
        // The info buttons show only on the row that has a picked number; group 0's row, where
        // nothing was picked, keeps them hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.groupButtons).getVisibility());
        assertEquals(View.GONE, adapter.getChildView(0, 0, false, null, groups).findViewById(R.id.groupButtons).getVisibility());

        // Info passes the chosen Part itself as the serializable "part" extra, not just its
        // number.
        assertTrue(row.findViewById(R.id.buttonInfo).performClick());
        Intent details = next();
        assertEquals(PartDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(EngineVariantAircraftVariantsPartsActivity.class, details.getSerializableExtra("returnActivityPartDetails"));
        assertEquals("1873M45P02", ((Part) details.getSerializableExtra("part")).getPartNumber());
    }

    @Test
    public void partDetailsShowFormattedPartAndHandItToInstalledCalculator() {
        // Makes the calculator appear installed. The PackageInfo puts the package on the device,
        // and the ResolveInfo lets a MAIN/LAUNCHER intent limited to that package resolve to its
        // MainActivity. Both are set up before the button is clicked.
        String calculator = app().getString(R.string.CALC_APP_PACKAGE);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = calculator;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = calculator;
        launcher.activityInfo.name = calculator + ".MainActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(calculator), launcher);

        // Part details for ids 2 and 1, which the server answers with part 340-101-002 on
        // CFM56-5B3.
        Activity details = start(PartDetailsActivity.class, IntentUtils.createIntentForPartDetails(app(), new Intent(), 2, 1)
                .putExtra("returnActivityPartDetails", EngineVariantAircraftVariantsPartsActivity.class));
        assertEquals("340-101-002", text(details, R.id.labelPartNumber));
        assertEquals("CFM56-5B3", text(details, R.id.labelEngineVariant));
        assertEquals("Fan Disk", text(details, R.id.labelDescription));
        assertEquals("$535,000.00", text(details, R.id.labelListPrice));
        assertEquals("25,000", text(details, R.id.labelLifeLimit));
        assertEquals("2021-01-01", text(details, R.id.labelCatalogDate));
        // The image tab shows the fan disk picture; drawableId reads, through the Robolectric
        // shadow, the resource the Drawable was created from.
        click(details, R.id.labelImageTab);
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutImageTab).getVisibility());
        assertEquals(R.drawable.llp_fan_disk, drawableId(details.findViewById(R.id.imagePart)));

        // With the calculator found, the button sends a SEND_TO_CVC action straight to that
        // package with FLAG_ACTIVITY_CLEAR_TASK set, and passes engine type, variant and part
        // number as string extras.
        click(details, R.id.buttonCalculator);
        Intent handOff = next();
        assertEquals("SEND_TO_CVC", handOff.getAction());
        assertEquals(calculator, handOff.getComponent().getPackageName());
        assertTrue((handOff.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("CFM56", handOff.getStringExtra("engineTypeName"));
        assertEquals("CFM56-5B3", handOff.getStringExtra("engineVariantName"));
        assertEquals("340-101-002", handOff.getStringExtra("partName"));
    }

    @Test
    public void calculatorWithoutCompanionOpensMarketAndPartWithoutImageShowsBlank() {
        // First half: a Part built by hand and passed directly as the "part" extra, for which the
        // screen has no picture, so llp_blank shows.
        Activity details = start(PartDetailsActivity.class, new Intent(app(), PartDetailsActivity.class)
                .putExtra("part", new Part(99, "X-1", 1, "CFM56-5B3", "Spool", 100000L, 5000, 0, "2022-01-01"))
                .putExtra("returnActivityPartDetails", PartSearchActivity.class));
        assertEquals(R.drawable.llp_blank, drawableId(details.findViewById(R.id.imagePart)));

        // Second half: Robolectric gives each test a fresh package manager and nothing is
        // registered here, so the calculator button falls back to a VIEW intent on the market URL
        // built from CALC_APP_PACKAGE.
        details = start(PartDetailsActivity.class, IntentUtils.createIntentForPartDetails(app(), new Intent(), 13, 7)
                .putExtra("returnActivityPartDetails", PartSearchActivity.class));
        click(details, R.id.buttonCalculator);
        Intent market = next();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app().getString(R.string.CALC_APP_PACKAGE), market.getDataString());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Activity start(Class<? extends Activity> activityClass, Intent intent) {
        // setup() runs the activity through create, start and resume and makes it visible; it does
        // not idle the main looper, so work the screen posts may still be pending.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

}
