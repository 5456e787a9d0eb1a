/*
 * Robolectric tests for the aircraft variant, engine type, engine variant and part screens, each
 * run signed in. Screens hand over to each other through intents that carry the chosen object as a
 * Serializable extra and a returnActivity… extra naming the caller's class. The tests either
 * inspect the next recorded start with TestSupport.next or build it with TestSupport.startNext.
 * List screens return a pick by starting the search screen again, so every pick produces a new
 * search instance that the helpers return. Expected names and ids come from the app's data, and
 * one test adds an engine type directly to the AeropediaDAO database.
 */
package com.elrimex.aeropedia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrimex.aeropedia.activities.AircraftVariantDetailsEngineTypesActivity;
import com.elrimex.aeropedia.activities.EngineSearchActivity;
import com.elrimex.aeropedia.activities.EngineTypeEngineVariantsAircraftVariantsActivity;
import com.elrimex.aeropedia.activities.EngineTypeListActivity;
import com.elrimex.aeropedia.activities.EngineVariantAircraftVariantsPartsActivity;
import com.elrimex.aeropedia.activities.EngineVariantListActivity;
import com.elrimex.aeropedia.activities.PartDetailsActivity;
import com.elrimex.aeropedia.activities.PartNumberListActivity;
import com.elrimex.aeropedia.activities.PartSearchActivity;
import com.elrimex.aeropedia.activities.TitleActivity;
import com.elrimex.aeropedia.classes.AircraftVariant;
import com.elrimex.aeropedia.classes.EngineType;
import com.elrimex.aeropedia.classes.EngineVariant;
import com.elrimex.aeropedia.dao.AeropediaDAO;
import com.elrimex.aeropedia.utils.IntentUtils;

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
import static com.elrimex.aeropedia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Aircraft variant details, the engine search with its type and variant screens, and the toolbar
 * arrows of the engine and part screens.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineBrowseTest extends ServerTest {

    /**
     * Runs before each test, so every screen opens with a signed-in session.
     */
    @Before
    public void signIn() throws Exception {
        TestSupport.signIn();
    }

    @Test
    public void aircraftVariantDetailsShowVariantAndOpenItsEngineTypes() {
        // Builds the details intent for aircraft variant 1, shown below as A320-200. The return
        // class is added by hand, as a caller would add it.
        Activity details = start(AircraftVariantDetailsEngineTypesActivity.class, IntentUtils.createIntentForAircraftVariantDetailsEngineTypes(app(), new Intent(), 1)
                .putExtra("returnActivityAircraftVariantDetailsEngineTypes", EngineTypeEngineVariantsAircraftVariantsActivity.class));
        assertEquals("A320-200", text(details, R.id.labelAircraftVariantName));
        assertEquals("Airbus", text(details, R.id.labelManufacturer));
        assertEquals("A320 Family", text(details, R.id.labelAircraftFamily));
        assertEquals("2", text(details, R.id.labelNumberOfEngines));

        // The article button starts an ACTION_VIEW intent for the variant's stored address.
        click(details, R.id.buttonWikipedia);
        Intent wikipedia = next();
        assertEquals(Intent.ACTION_VIEW, wikipedia.getAction());
        assertEquals("https://en.wikipedia.org/wiki/Airbus_A320_family", wikipedia.getDataString());

        // Clicking the tab label makes the engine types layout visible.
        click(details, R.id.labelEngineTypesTab);
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutEngineTypesTab).getVisibility());
        ListView engineTypes = details.findViewById(R.id.listAircraftVariantEngineTypes);
        assertEquals(Arrays.asList("CFM56", "V2500"), TestSupport.rows(engineTypes));
        // Picking a row starts the type profile with that EngineType, and names this details
        // screen as its return class.
        TestSupport.clickRow(engineTypes, "V2500");
        Intent engineType = next();
        assertEquals(EngineTypeEngineVariantsAircraftVariantsActivity.class.getName(), engineType.getComponent().getClassName());
        assertEquals("V2500", ((EngineType) engineType.getSerializableExtra("engineType")).getName());
        assertEquals(AircraftVariantDetailsEngineTypesActivity.class,
                engineType.getSerializableExtra("returnActivityEngineTypeEngineVariantsAircraftVariants"));

        // For variant 2 the article button is GONE, not merely invisible.
        Activity withoutUrl = start(AircraftVariantDetailsEngineTypesActivity.class, IntentUtils.createIntentForAircraftVariantDetailsEngineTypes(app(), new Intent(), 2)
                .putExtra("returnActivityAircraftVariantDetailsEngineTypes", EngineTypeEngineVariantsAircraftVariantsActivity.class));
        assertEquals("A321-200", text(withoutUrl, R.id.labelAircraftVariantName));
        assertEquals(View.GONE, withoutUrl.findViewById(R.id.buttonWikipedia).getVisibility());
    }

    @Test
    public void engineTypeAloneOpensTypeProfileWithItsVariantsAndAircraft() {
        // Starting at Title covers the buttonEngines route into search.
        Activity title = start(TitleActivity.class, new Intent(app(), TitleActivity.class));
        click(title, R.id.buttonEngines);
        Activity search = TestSupport.startNext(EngineSearchActivity.class);
        // Search stays disabled until an engine type is chosen.
        assertFalse(search.findViewById(R.id.buttonSearch).isEnabled());
        // Reassigned because the pick starts a fresh search; the old instance no longer shows the
        // choice.
        search = pickEngineType(search, "V2500");
        assertEquals("V2500", text(search, R.id.textEngineType));

        // A type without a variant makes search open the type profile, not the variant screen.
        click(search, R.id.buttonSearch);
        Activity profile = TestSupport.startNext(EngineTypeEngineVariantsAircraftVariantsActivity.class);
        assertEquals("V2500", text(profile, R.id.labelEngineTypeName));
        ListView variants = profile.findViewById(R.id.listEngineTypeEngineVariants);
        ListView aircraft = profile.findViewById(R.id.listEngineTypeAircraftVariants);
        assertEquals(Arrays.asList("V2527-A5", "V2533-A5"), TestSupport.rows(variants));
        assertEquals(Arrays.asList("A320-200", "A321-200"), TestSupport.rows(aircraft));

        // V2533-A5 travels as id 4. The profile is named as the return class under
        // returnActivityEngineVariantParts.
        TestSupport.clickRow(variants, "V2533-A5");
        Intent variant = next();
        assertEquals(EngineVariantAircraftVariantsPartsActivity.class.getName(), variant.getComponent().getClassName());
        assertEquals(4, ((EngineVariant) variant.getSerializableExtra("engineVariant")).getId());
        assertEquals(EngineTypeEngineVariantsAircraftVariantsActivity.class, variant.getSerializableExtra("returnActivityEngineVariantParts"));

        // An aircraft row opens variant details for id 2, again naming the profile as the return
        // class.
        TestSupport.clickRow(aircraft, "A321-200");
        Intent details = next();
        assertEquals(AircraftVariantDetailsEngineTypesActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, ((AircraftVariant) details.getSerializableExtra("aircraftVariant")).getId());
        assertEquals(EngineTypeEngineVariantsAircraftVariantsActivity.class,
                details.getSerializableExtra("returnActivityAircraftVariantDetailsEngineTypes"));
    }

    @Test
    public void engineVariantSearchOpensVariantScreenWithPartsGroupedInOrder() {
        // With both a type and a variant chosen, search starts the variant screen and names
        // EngineSearchActivity as its return class.
        Activity search = pickEngineVariant(pickEngineType(start(EngineSearchActivity.class, fromTitle()), "V2500"), "V2527-A5");
        click(search, R.id.buttonSearch);
        Intent intent = next();
        assertEquals(EngineSearchActivity.class, intent.getSerializableExtra("returnActivityEngineVariantParts"));
        // The recorded intent is started directly so the screen it opens can be inspected.
        Activity variant = start(EngineVariantAircraftVariantsPartsActivity.class, intent);
        assertEquals("V2527-A5", text(variant, R.id.labelEngineVariantName));
        assertEquals(Arrays.asList("A320-200", "A321-200"), TestSupport.rows(variant.findViewById(R.id.listEngineVariantAircraftVariants)));

        click(variant, R.id.labelPartsTab);
        assertEquals(View.VISIBLE, variant.findViewById(R.id.layoutPartsTab).getVisibility());
        ExpandableListView parts = variant.findViewById(R.id.listEngineVariantParts);
        ExpandableListAdapter adapter = parts.getExpandableListAdapter();
        // Parts are grouped by description, Fan Disk first and HPT Stage 1 Disk second, each with
        // its own 100x100 image resource.
        assertEquals(2, adapter.getGroupCount());
        // A group row is built with no recycled view, so it can be checked without laying out the
        // list.
        View fanDisk = adapter.getGroupView(0, false, null, parts);
        View hptDisk = adapter.getGroupView(1, false, null, parts);
        assertEquals("Fan Disk", ((TextView) fanDisk.findViewById(R.id.labelDescription)).getText().toString());
        assertEquals("HPT Stage 1 Disk", ((TextView) hptDisk.findViewById(R.id.labelDescription)).getText().toString());
        assertEquals(R.drawable.llp_fan_disk_100x100, drawableId(fanDisk.findViewById(R.id.imagePartByDescription)));
        assertEquals(R.drawable.llp_hpt_stage_1_disk_100x100, drawableId(hptDisk.findViewById(R.id.imagePartByDescription)));
    }

    @Test
    public void engineSearchChoicesFollowTheRules() {
        Activity search = start(EngineSearchActivity.class, fromTitle());
        // The variant field is disabled until a type is chosen.
        assertFalse(search.findViewById(R.id.textEngineVariant).isEnabled());

        search = pickEngineVariant(pickEngineType(search, "CFM56"), "CFM56-5B4");
        assertEquals("CFM56-5B4", text(search, R.id.textEngineVariant));
        // Choosing another type resets the variant to "Select" but keeps the field enabled.
        search = pickEngineType(search, "PW4000");
        assertEquals("PW4000", text(search, R.id.textEngineType));
        assertEquals("Select", text(search, R.id.textEngineVariant));
        assertTrue(search.findViewById(R.id.textEngineVariant).isEnabled());

        search = pickEngineVariant(search, "PW4098");
        // With only the variant cleared, search goes back to the type profile, here for PW4000.
        click(search, R.id.buttonClearEngineVariant);
        click(search, R.id.buttonSearch);
        Intent profile = next();
        assertEquals(EngineTypeEngineVariantsAircraftVariantsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("PW4000", ((EngineType) profile.getSerializableExtra("engineType")).getName());

        // Clearing the type disables both the variant field and search again.
        click(search, R.id.buttonClearEngineType);
        assertEquals("Select", text(search, R.id.textEngineType));
        assertFalse(search.findViewById(R.id.textEngineVariant).isEnabled());
        assertFalse(search.findViewById(R.id.buttonSearch).isEnabled());

        // GE90 (id 9) is added with no variants. Picking it shows the not-found text, and variant
        // and search stay disabled.
        new AeropediaDAO(app()).getWritableDatabase().execSQL("INSERT INTO engine_types(id, name) VALUES (9, 'GE90')");
        search = pickEngineType(search, "GE90");
        assertEquals("This engine type does not have any variants associated with it.", text(search, R.id.labelNotFound));
        assertFalse(search.findViewById(R.id.textEngineVariant).isEnabled());
        assertFalse(search.findViewById(R.id.buttonSearch).isEnabled());
    }

    @Test
    public void toolbarBackReturnsToCallerWithChoicesKeptAndHomeOpensTitle() {
        Activity search = pickEngineVariant(pickEngineType(start(EngineSearchActivity.class, fromTitle()), "V2500"), "V2533-A5");
        // Back from search leads to Title, the class given in its returnActivityEngineSearch
        // extra.
        assertBackTo(search, TitleActivity.class);
        assertHome(search);

        click(search, R.id.buttonSearch);
        Activity variant = TestSupport.startNext(EngineVariantAircraftVariantsPartsActivity.class);
        // Back from the variant screen restarts search, which shows the earlier type and variant,
        // so the choices travel in the back intent.
        Intent back = assertBackTo(variant, EngineSearchActivity.class);
        Activity searchAgain = start(EngineSearchActivity.class, back);
        assertEquals("V2500", text(searchAgain, R.id.textEngineType));
        assertEquals("V2533-A5", text(searchAgain, R.id.textEngineVariant));
        assertHome(variant);

        TestSupport.clickRow(variant.findViewById(R.id.listEngineVariantAircraftVariants), "A321-200");
        Activity details = TestSupport.startNext(AircraftVariantDetailsEngineTypesActivity.class);
        // Back from details carries the engine variant it came from (id 4).
        assertEquals(4, ((EngineVariant) assertBackTo(details, EngineVariantAircraftVariantsPartsActivity.class)
                .getSerializableExtra("engineVariant")).getId());
        assertHome(details);

        TestSupport.clickRow(details.findViewById(R.id.listAircraftVariantEngineTypes), "CFM56");
        Activity profile = TestSupport.startNext(EngineTypeEngineVariantsAircraftVariantsActivity.class);
        // Back from the profile carries aircraft variant 2.
        assertEquals(2, ((AircraftVariant) assertBackTo(profile, AircraftVariantDetailsEngineTypesActivity.class)
                .getSerializableExtra("aircraftVariant")).getId());
        assertHome(profile);

        Activity partSearch = start(PartSearchActivity.class, new Intent(app(), PartSearchActivity.class)
                .putExtra("originalCategoryTitle", "Parts").putExtra("returnActivityPartSearch", TitleActivity.class));
        assertBackTo(partSearch, TitleActivity.class);
        assertHome(partSearch);

        click(partSearch, R.id.textPartNumber);
        // Picking part number 2A5001 restarts part search, which is then opened again to reach the
        // list's own back arrow.
        clickPart(TestSupport.startNext(PartNumberListActivity.class).findViewById(R.id.listPartNumber), "2A5001");
        partSearch = TestSupport.startNext(PartSearchActivity.class);
        click(partSearch, R.id.textPartNumber);
        Activity partList = TestSupport.startNext(PartNumberListActivity.class);
        back = assertBackTo(partList, PartSearchActivity.class);
        // Back from the part-number list carries the number chosen earlier.
        assertEquals("2A5001", back.getStringExtra("partNumber"));
        assertHome(partList);

        partSearch = start(PartSearchActivity.class, back);
        click(partSearch, R.id.textEngineType);
        TestSupport.clickRow(TestSupport.startNext(EngineTypeListActivity.class).findViewById(R.id.listEngineType), "V2500");
        partSearch = TestSupport.startNext(PartSearchActivity.class);
        click(partSearch, R.id.textEngineVariant);
        TestSupport.clickRow(TestSupport.startNext(EngineVariantListActivity.class).findViewById(R.id.listEngineVariant), "V2527-A5");
        partSearch = TestSupport.startNext(PartSearchActivity.class);
        click(partSearch, R.id.buttonSearch);
        Activity part = TestSupport.startNext(PartDetailsActivity.class);
        // After a complete part search, back restores the part number, the type and the variant.
        partSearch = start(PartSearchActivity.class, assertBackTo(part, PartSearchActivity.class));
        assertEquals("2A5001", text(partSearch, R.id.textPartNumber));
        assertEquals("V2500", text(partSearch, R.id.textEngineType));
        assertEquals("V2527-A5", text(partSearch, R.id.textEngineVariant));
        assertHome(part);
    }

    /**
     * The extras Title gives engine search: the category title, and Title as the return class.
     */
    private static Intent fromTitle() {
        return new Intent(app(), EngineSearchActivity.class)
                .putExtra("originalCategoryTitle", "Engines").putExtra("returnActivityEngineSearch", TitleActivity.class);
    }

    /**
     * Opens the type list from search, picks the named row and returns the search instance that
     * the pick starts.
     */
    private static Activity pickEngineType(Activity search, String name) {
        click(search, R.id.textEngineType);
        TestSupport.clickRow(TestSupport.startNext(EngineTypeListActivity.class).findViewById(R.id.listEngineType), name);
        return TestSupport.startNext(EngineSearchActivity.class);
    }

    /**
     * Same as pickEngineType, but for the variant list. The variant field must be enabled, so a
     * type has to be picked first.
     */
    private static Activity pickEngineVariant(Activity search, String name) {
        click(search, R.id.textEngineVariant);
        TestSupport.clickRow(TestSupport.startNext(EngineVariantListActivity.class).findViewById(R.id.listEngineVariant), name);
        return TestSupport.startNext(EngineSearchActivity.class);
    }

    /**
     * Clicks the back arrow, checks the target class and returns the intent so that its extras can
     * be inspected.
     */
    private static Intent assertBackTo(Activity activity, Class<?> target) {
        click(activity, R.id.buttonArrowBack);
        Intent back = next();
        assertEquals(target.getName(), back.getComponent().getClassName());
        return back;
    }

    /**
     * Home starts Title with no extras at all, unlike back, which carries state.
     */
    private static void assertHome(Activity activity) {
        click(activity, R.id.buttonHome);
        Intent home = next();
        assertEquals(TitleActivity.class.getName(), home.getComponent().getClassName());
        assertNull(home.getExtras());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup takes the activity through create, start and resume and makes it visible.
     */
    private static Activity start(Class<? extends Activity> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

}
