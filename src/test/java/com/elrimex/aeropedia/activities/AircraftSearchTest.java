/*
 * Walks AircraftSearchActivity from the Intent Title's tile would send, through its picker
 * screens, to OperatorQuantityListActivity. Each pick taps a box, builds the started list activity
 * from its Intent with TestSupport.startNext, and taps a row. It then builds the
 * AircraftSearchActivity that the list starts back. Every pick therefore returns a new search
 * instance, and the test must replace its reference each time. Boxes unlock in order: family, then
 * class, then variant. The second test checks that a search with no match stays on the screen and
 * shows a label.
 */
package com.elrimex.aeropedia.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.ServerTest;
import com.elrimex.aeropedia.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.elrimex.aeropedia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The aircraft search from the Title tile's Intent, through the picker screens,
 * to the operator quantity list.
 */
@RunWith(RobolectricTestRunner.class)
public class AircraftSearchTest extends ServerTest {

    @Before
    public void signIn() throws Exception {
        TestSupport.signIn();
    }

    @Test
    public void familyClassAndRegionSearchListsSummedFleets() {
        AircraftSearchActivity search = openSearch();
        // With no family chosen, neither searching nor choosing a class is possible.
        assertFalse(search.findViewById(R.id.buttonSearch).isEnabled());
        assertFalse(search.findViewById(R.id.textAircraftClass).isEnabled());

        search = pick(search, R.id.textAircraftFamily, AircraftFamilyListActivity.class, R.id.listAircraftFamily,
                "A320 Family", List.of("A320 Family", "777 Family"));
        assertEquals("A320 Family", text(search, R.id.textAircraftFamily));
        assertTrue(search.findViewById(R.id.buttonSearch).isEnabled());
        assertTrue(search.findViewById(R.id.textAircraftClass).isEnabled());
        // A family alone enables search and the class box. The variant box stays locked until a
        // class is chosen.
        assertFalse(search.findViewById(R.id.textAircraftVariant).isEnabled());

        search = pick(search, R.id.textAircraftClass, AircraftClassListActivity.class, R.id.listAircraftClasses,
                "Narrowbody", List.of("Narrowbody", "Short/Medium Haul"));
        assertEquals("Narrowbody", text(search, R.id.textAircraftClass));
        assertTrue(search.findViewById(R.id.textAircraftVariant).isEnabled());
        search.findViewById(R.id.buttonClearAircraftClass).performClick();
        // Clearing the class leaves the family, and the family alone still allows a search.
        assertTrue(search.findViewById(R.id.buttonSearch).isEnabled());
        search = pick(search, R.id.textAircraftClass, AircraftClassListActivity.class, R.id.listAircraftClasses,
                "Narrowbody", null);

        search = pick(search, R.id.textWorldRegion, WorldRegionListActivity.class, R.id.listWorldRegions,
                "Europe", List.of("All", "Europe", "North America"));
        assertEquals("Europe", text(search, R.id.textWorldRegion));
        assertFalse(search.findViewById(R.id.textWorldRegion).isEnabled());
        // Choosing a region keeps the family and class already set on the new search instance.
        assertEquals("A320 Family", text(search, R.id.textAircraftFamily));
        assertEquals("Narrowbody", text(search, R.id.textAircraftClass));

        search.findViewById(R.id.buttonSearch).performClick();
        OperatorQuantityListActivity results = TestSupport.startNext(OperatorQuantityListActivity.class);
        assertEquals(AircraftSearchActivity.class,
                results.getIntent().getSerializableExtra("returnActivityOperatorQuantityList"));
        // The result title shows the class chosen, not the family.
        assertEquals("Narrowbody", text(results, R.id.labelTitle));
        // Only Air Alpha and Bravo Airways remain for A320 Family, Narrowbody and Europe, each
        // with its summed fleet.
        assertEquals(List.of("Air Alpha 15", "Bravo Airways 4"),
                TestSupport.rows(results.findViewById(R.id.listOperatorQuantity)));
    }

    @Test
    public void searchWithoutMatchShowsNotFound() {
        AircraftSearchActivity search = openSearch();
        search = pick(search, R.id.textAircraftFamily, AircraftFamilyListActivity.class, R.id.listAircraftFamily,
                "777 Family", null);
        search = pick(search, R.id.textAircraftClass, AircraftClassListActivity.class, R.id.listAircraftClasses,
                "Widebody", null);
        search = pick(search, R.id.textAircraftVariant, AircraftVariantListActivity.class, R.id.listAircraftVariant,
                "777-300", List.of("777-200ER", "777-300"));
        search = pick(search, R.id.textWorldRegion, WorldRegionListActivity.class, R.id.listWorldRegions,
                "Europe", null);
        assertEquals("777-300", text(search, R.id.textAircraftVariant));
        // labelNotFound is laid out but hidden, so it keeps its space until a search fails.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.labelNotFound).getVisibility());

        search.findViewById(R.id.buttonSearch).performClick();
        // When the search finds no operator, the label turns visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.labelNotFound).getVisibility());
        // No results screen is started when nothing matches.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static AircraftSearchActivity openSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AircraftSearchActivity.class);
        // These two extras are what Title's tile supplies: the category title and the activity to
        // return to.
        intent.putExtra("originalCategoryTitle", "Aircraft");
        intent.putExtra("returnActivityAircraftSearch", TitleActivity.class);
        return Robolectric.buildActivity(AircraftSearchActivity.class, intent).setup().get();
    }

    /** Taps the box, checks the picker's rows when given, taps the named row and follows it back. */
    private static AircraftSearchActivity pick(AircraftSearchActivity search, int boxId,
                                               Class<? extends Activity> listClass, int listId, String name,
                                               List<String> expectedRows) {
        search.findViewById(boxId).performClick();
        ListView list = TestSupport.startNext(listClass).findViewById(listId);
        // A null list skips the row check for a picker whose rows another call already checked.
        if (expectedRows != null) {
            assertEquals(expectedRows, TestSupport.rows(list));
        }
        TestSupport.clickRow(list, name);
        // The picker starts a new AircraftSearchActivity carrying the choice. The old instance
        // passed in is not updated.
        return TestSupport.startNext(AircraftSearchActivity.class);
    }
}
