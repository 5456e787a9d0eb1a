/*
 * Covers OperatorQuantityListActivity, OperatorSearchActivity with its class and region pickers,
 * OperatorListActivity, and the operator profile OperatorAircraftVariantsEngineTypesActivity, all
 * against the server field from ServerTest. Screens are chained as the app chains them: a click
 * queues an Intent, and TestSupport.startNext builds the next activity from it. The test then
 * checks the return-activity extra that the next screen receives. A row tap does not start the
 * profile at once, so awaitProfile waits until an Intent is queued before building it. One test
 * stops the server to open a profile offline, then restarts it in a finally block so the server is
 * running again when the test ends.
 */
package com.elrimex.aeropedia.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.ServerTest;
import com.elrimex.aeropedia.TestSupport;
import com.elrimex.aeropedia.classes.OperatorImage;
import com.elrimex.aeropedia.utils.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static com.elrimex.aeropedia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The operator quantity list, the operator search and list, and the operator profile.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorBrowseTest extends ServerTest {

    @Before
    public void signIn() throws Exception {
        TestSupport.signIn();
    }

    @Test
    public void operatorQuantityRowOpensProfile() throws Exception {
        // openQuantities gives the same four rows that DaoTest gets from getOperatorQuantities(0,
        // 1, 0, 0).
        OperatorQuantityListActivity quantities = openQuantities();
        assertEquals("A320 Family", text(quantities, R.id.labelTitle));
        assertEquals(List.of("Air Alpha 15", "Bravo Airways 4", "Charlie Airlines 6", "Delta Wings 2"),
                TestSupport.rows(quantities.findViewById(R.id.listOperatorQuantity)));

        TestSupport.clickRow(quantities.findViewById(R.id.listOperatorQuantity), "Charlie Airlines");
        OperatorAircraftVariantsEngineTypesActivity profile = awaitProfile();
        assertEquals("Charlie Airlines", text(profile, R.id.labelOperatorName));
        assertEquals(OperatorQuantityListActivity.class,
                profile.getIntent().getSerializableExtra("returnActivityOperatorAircraftVariantsEngineTypes"));
    }

    @Test
    public void operatorQuantitiesSortByHeadersAndFilterByNameStart() throws Exception {
        OperatorQuantityListActivity quantities = openQuantities();
        ListView list = quantities.findViewById(R.id.listOperatorQuantity);
        // The quantity header sorts by fleet size ascending, 2, 4, 6 then 15. The operator header
        // then brings back name order.
        quantities.findViewById(R.id.headerGroupQuantity).performClick();
        assertEquals(List.of("Delta Wings 2", "Bravo Airways 4", "Charlie Airlines 6", "Air Alpha 15"),
                TestSupport.rows(list));
        quantities.findViewById(R.id.headerGroupOperator).performClick();
        assertEquals(List.of("Air Alpha 15", "Bravo Airways 4", "Charlie Airlines 6", "Delta Wings 2"),
                TestSupport.rows(list));

        EditText search = quantities.findViewById(R.id.textSearch);
        // The filter ignores case and matches only the start of the name. "AIR" keeps Air Alpha
        // but drops Bravo Airways, whose "Air" is not at the start.
        search.setText("AIR");
        assertEquals(List.of("Air Alpha 15"), TestSupport.rows(list));
        search.setText("");
        // An empty filter brings back all four rows.
        assertEquals(4, list.getAdapter().getCount());
        search.setText("b");
        assertEquals(List.of("Bravo Airways 4"), TestSupport.rows(list));

        TestSupport.clickRow(list, "Bravo Airways");
        assertEquals("Bravo Airways", text(awaitProfile(), R.id.labelOperatorName));
    }

    @Test
    public void operatorSearchByClassAndRegionListsOperators() {
        OperatorSearchActivity search = openOperatorSearch();
        // With no class or region chosen, both boxes show the default text.
        assertEquals("All (Default)", text(search, R.id.textAircraftClass));
        assertEquals("All (Default)", text(search, R.id.textWorldRegion));

        search.findViewById(R.id.textAircraftClass).performClick();
        ListView classes = TestSupport.startNext(AircraftClassListActivity.class).findViewById(R.id.listAircraftClasses);
        // Reached from operator search, the class picker lists all four classes, not just one
        // family's.
        assertEquals(List.of("Long Haul", "Narrowbody", "Short/Medium Haul", "Widebody"), TestSupport.rows(classes));
        TestSupport.clickRow(classes, "Widebody");
        search = TestSupport.startNext(OperatorSearchActivity.class);
        search = pick(search, R.id.textWorldRegion, WorldRegionListActivity.class, R.id.listWorldRegions,
                "North America");
        assertEquals("Widebody", text(search, R.id.textAircraftClass));
        assertEquals("North America", text(search, R.id.textWorldRegion));

        search.findViewById(R.id.buttonSearch).performClick();
        OperatorListActivity operators = TestSupport.startNext(OperatorListActivity.class);
        // Widebody is class id 3 and North America is region id 2. With these values the list
        // matches DaoTest's getOperatorsByAircraftClass(3, 2).
        assertEquals(3, operators.getIntent().getIntExtra("aircraftClassId", 0));
        assertEquals(2, operators.getIntent().getIntExtra("worldRegionId", 0));
        assertEquals(OperatorSearchActivity.class,
                operators.getIntent().getSerializableExtra("returnActivityOperatorList"));
        // Only operators with a widebody in North America are listed.
        assertEquals(List.of("Charlie Airlines", "Delta Wings"),
                TestSupport.rows(operators.findViewById(R.id.listOperator)));
    }

    @Test
    public void operatorSearchClearButtonsShowAllDefaultAndDropTheFilters() {
        OperatorSearchActivity search = openOperatorSearch();
        search = pick(search, R.id.textAircraftClass, AircraftClassListActivity.class, R.id.listAircraftClasses,
                "Widebody");
        search = pick(search, R.id.textWorldRegion, WorldRegionListActivity.class, R.id.listWorldRegions,
                "Europe");

        search.findViewById(R.id.buttonClearAircraftClass).performClick();
        search.findViewById(R.id.buttonClearWorldRegion).performClick();
        // Clearing restores the default text, and each clear button hides itself again.
        assertEquals("All (Default)", text(search, R.id.textAircraftClass));
        assertEquals("All (Default)", text(search, R.id.textWorldRegion));
        assertEquals(View.INVISIBLE, search.findViewById(R.id.buttonClearAircraftClass).getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.buttonClearWorldRegion).getVisibility());

        search.findViewById(R.id.buttonSearch).performClick();
        OperatorListActivity operators = TestSupport.startNext(OperatorListActivity.class);
        // With both filters cleared, the search sends the "All" ids and every operator is listed.
        assertEquals(List.of("Air Alpha", "Bravo Airways", "Charlie Airlines", "Delta Wings"),
                TestSupport.rows(operators.findViewById(R.id.listOperator)));
    }

    @Test
    public void allOperatorsByNameUnderLetterHeadersOpenProfile() throws Exception {
        // Tapping the operator box opens the full operator list directly, with no picker in
        // between.
        openOperatorSearch().findViewById(R.id.textOperator).performClick();
        OperatorListActivity operators = TestSupport.startNext(OperatorListActivity.class);
        ListView list = operators.findViewById(R.id.listOperator);
        assertEquals(List.of("Air Alpha", "Bravo Airways", "Charlie Airlines", "Delta Wings"), TestSupport.rows(list));
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built directly from the adapter, so rows off screen are checked
            // too.
            View row = list.getAdapter().getView(i, null, list);
            // A letter header shows on the first row of each starting letter. With one operator
            // per letter, every row here shows one.
            if (row.findViewById(R.id.headerLetter).getVisibility() == View.VISIBLE) {
                headers.add(((TextView) row.findViewById(R.id.labelLetter)).getText().toString());
            }
        }
        assertEquals(List.of("A", "B", "C", "D"), headers);

        ((EditText) operators.findViewById(R.id.textSearch)).setText("d");
        // The operator list filters by name start in the same way as the quantity list.
        assertEquals(List.of("Delta Wings"), TestSupport.rows(list));
        TestSupport.clickRow(list, "Delta Wings");
        OperatorAircraftVariantsEngineTypesActivity profile = awaitProfile();
        assertEquals("Delta Wings", text(profile, R.id.labelOperatorName));
        assertEquals(OperatorListActivity.class,
                profile.getIntent().getSerializableExtra("returnActivityOperatorAircraftVariantsEngineTypes"));

        // With the server out of reach, the profile still opens, without images.
        server.stop();
        // The same list is still alive in the test, so its row can be tapped again once the server
        // is down.
        try {
            TestSupport.clickRow(list, "Delta Wings");
            OperatorAircraftVariantsEngineTypesActivity offline = awaitProfile();
            assertEquals("Delta Wings", text(offline, R.id.labelOperatorName));
            // Without the server, the profile Intent carries no image array.
            assertFalse(offline.getIntent().hasExtra("operatorImageArray"));
        } finally {
            // Restarting in finally leaves a running server for the other tests even when an
            // assertion above fails.
            server = StandInServer.start(StandInServer.DEFAULT_PORT);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void operatorProfileTabsOpenVariantAndEngineType() throws Exception {
        OperatorQuantityListActivity quantities = openQuantities();
        TestSupport.clickRow(quantities.findViewById(R.id.listOperatorQuantity), "Air Alpha");
        OperatorAircraftVariantsEngineTypesActivity profile = awaitProfile();
        assertEquals("Air Alpha", text(profile, R.id.labelOperatorName));
        // Air Alpha's profile shows its Wikipedia button.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.buttonWikipedia).getVisibility());

        // The profile opens on the aircraft variants tab, with the engine types tab hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layoutAircraftVariantsTab).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.layoutEngineTypesTab).getVisibility());
        ListView variants = profile.findViewById(R.id.listOperatorAircraftVariantQuantities);
        // 777-300 is listed with quantity 0 here. DaoTest shows that Air Alpha's only widebody row
        // has operate 0, and the operator list skips that row, but this profile does not.
        assertEquals(List.of("777-300 0", "A320-200 10", "A321-200 5"), TestSupport.rows(variants));

        // Tapping a tab label shows that tab's layout and hides the other.
        profile.findViewById(R.id.labelEngineTypesTab).performClick();
        assertEquals(View.GONE, profile.findViewById(R.id.layoutAircraftVariantsTab).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layoutEngineTypesTab).getVisibility());
        ListView engineTypes = profile.findViewById(R.id.listOperatorEngineTypes);
        assertEquals(List.of("CFM56", "PW4000", "Trent 800", "V2500"), TestSupport.rows(engineTypes));

        profile.findViewById(R.id.labelImagesTab).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layoutImagesTab).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.noImages).getVisibility());
        ListView images = profile.findViewById(R.id.listOperatorImages);
        // All images come back in a single adapter item holding a list of OperatorImage. That is
        // why the unchecked cast below is needed.
        assertEquals(1, images.getAdapter().getCount());
        List<Integer> imageIds = new ArrayList<>();
        for (OperatorImage image : (ArrayList<OperatorImage>) images.getAdapter().getItem(0)) {
            imageIds.add(image.getId());
        }
        List<Integer> serverIds = new ArrayList<>();
        for (StandInServer.Image image : server.images(1)) {
            serverIds.add(image.id);
        }
        // Image ids must match what the server holds under id 1, in the same order.
        assertEquals(serverIds, imageIds);

        // Row taps in both profile lists open the detail screens, each told to return to the
        // profile.
        TestSupport.clickRow(variants, "A320-200");
        AircraftVariantDetailsEngineTypesActivity variant =
                TestSupport.startNext(AircraftVariantDetailsEngineTypesActivity.class);
        assertEquals("A320-200", text(variant, R.id.labelAircraftVariantName));
        assertEquals(OperatorAircraftVariantsEngineTypesActivity.class,
                variant.getIntent().getSerializableExtra("returnActivityAircraftVariantDetailsEngineTypes"));

        TestSupport.clickRow(engineTypes, "V2500");
        EngineTypeEngineVariantsAircraftVariantsActivity engineType =
                TestSupport.startNext(EngineTypeEngineVariantsAircraftVariantsActivity.class);
        assertEquals("V2500", text(engineType, R.id.labelEngineTypeName));
        assertEquals(OperatorAircraftVariantsEngineTypesActivity.class,
                engineType.getIntent().getSerializableExtra("returnActivityEngineTypeEngineVariantsAircraftVariants"));
    }

    private static OperatorQuantityListActivity openQuantities() {
        Application app = RuntimeEnvironment.getApplication();
        // The title reads A320 Family for these arguments, and the rows equal DaoTest's family-1
        // quantities.
        Intent intent = IntentUtils.createIntentForOperatorQuantityList(app, new Intent(), 1, 0, 0, 0);
        // The return extra set here is the one a search screen would send.
        intent.putExtra("returnActivityOperatorQuantityList", AircraftSearchActivity.class);
        return Robolectric.buildActivity(OperatorQuantityListActivity.class, intent).setup().get();
    }

    private static OperatorSearchActivity openOperatorSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperatorSearchActivity.class);
        intent.putExtra("originalCategoryTitle", "Operators");
        // Like Title's tile, the Intent names the category and the activity to return to.
        intent.putExtra("returnActivityOperatorSearch", TitleActivity.class);
        return Robolectric.buildActivity(OperatorSearchActivity.class, intent).setup().get();
    }

    /** Taps the box, taps the named row in the picker and follows it back. */
    private static OperatorSearchActivity pick(OperatorSearchActivity search, int boxId,
                                               Class<? extends Activity> listClass, int listId, String name) {
        search.findViewById(boxId).performClick();
        // Unlike the pick in AircraftSearchTest, this one never checks the picker's rows.
        TestSupport.clickRow(TestSupport.startNext(listClass).findViewById(listId), name);
        return TestSupport.startNext(OperatorSearchActivity.class);
    }

    /** Waits for the operator's photos to come back from the stand-in and opens the profile. */
    private static OperatorAircraftVariantsEngineTypesActivity awaitProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // peekNextStartedActivity leaves the Intent in the queue, so startNext can still take it
        // once the wait ends.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return TestSupport.startNext(OperatorAircraftVariantsEngineTypesActivity.class);
    }
}
