/*
 * Checks AeropediaDAO's queries against the bundled data, opening a fresh DAO on the Robolectric
 * application before each test. names turns results into name lists and quantities turns them into
 * "name quantity" strings, so each assertion compares a whole list with its order. In the operator
 * queries, a class or region id of 0 matches every class or region. Several queries return null,
 * not an empty list, when nothing matches, and those cases are checked with assertNull, never
 * through the helpers.
 */
package com.elrimex.aeropedia.dao;

import com.elrimex.aeropedia.classes.CycleValueCalculatorParameters;
import com.elrimex.aeropedia.classes.EngineVariant;
import com.elrimex.aeropedia.classes.EngineVariantPart;
import com.elrimex.aeropedia.classes.Part;
import com.elrimex.aeropedia.classes.Quantity;
import com.elrimex.aeropedia.classes.SortableClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The DAO's queries on the bundled asset (src/main/sql/aeropedia.sql), grouped by the screen
 * that shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private AeropediaDAO dao;

    @Before
    public void openAsset() {
        // A new DAO per test keeps the tests from sharing query state.
        dao = new AeropediaDAO(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aircraftSearchListsFamiliesClassesVariantsAndRegions() {
        // Families come sorted by name. 777 Family comes first and belongs to manufacturer 2.
        assertEquals(Arrays.asList("777 Family", "A320 Family"), names(dao.getAircraftFamilies()));
        assertEquals(2, dao.getAircraftFamilies().get(0).getManufacturerId());
        assertEquals(Arrays.asList("Narrowbody", "Short/Medium Haul"), names(dao.getAircraftFamilyAircraftClasses(1)));
        assertEquals(Arrays.asList("Long Haul", "Widebody"), names(dao.getAircraftFamilyAircraftClasses(2)));
        assertEquals(Arrays.asList("A320-200", "A321-200"), names(dao.getAircraftVariantsByAircraftFamily(1)));
        assertEquals(Arrays.asList("777-200ER", "777-300"), names(dao.getAircraftVariantsByAircraftClass(3)));
        assertEquals(Arrays.asList("All", "Europe", "North America"), names(dao.getWorldRegions()));
        // "All" is listed first and carries region id 0, the no-filter value.
        assertEquals(0, dao.getWorldRegions().get(0).getId());
    }

    @Test
    public void operatorListFiltersByClassAndRegionAndSkipsOperateZero() {
        assertEquals(Arrays.asList("Air Alpha", "Bravo Airways", "Charlie Airlines", "Delta Wings"),
                names(dao.getOperatorsByAircraftClass(0, 0)));
        assertEquals(Arrays.asList("Air Alpha", "Bravo Airways"), names(dao.getOperatorsByAircraftClass(0, 1)));
        // Every operator flies a class 1 aircraft.
        assertEquals(4, dao.getOperatorsByAircraftClass(1, 0).size());
        // Air Alpha's only widebody row has operate 0.
        assertEquals(Arrays.asList("Bravo Airways", "Charlie Airlines", "Delta Wings"),
                names(dao.getOperatorsByAircraftClass(3, 0)));
        assertEquals(Arrays.asList("Bravo Airways"), names(dao.getOperatorsByAircraftClass(3, 1)));
        assertEquals(Arrays.asList("Charlie Airlines", "Delta Wings"), names(dao.getOperatorsByAircraftClass(3, 2)));
    }

    @Test
    public void operatorQuantitiesSumPerOperatorForVariantClassOrFamilyWithRegion() {
        // The arguments (0, 0, 4, 0) give Charlie Airlines 2 and Delta Wings 4. The same query in
        // region 1 matches nothing and returns null.
        assertEquals(Arrays.asList("Charlie Airlines 2", "Delta Wings 4"), quantities(dao.getOperatorQuantities(0, 0, 4, 0)));
        assertNull(dao.getOperatorQuantities(0, 0, 4, 1));
        assertEquals(Arrays.asList("Air Alpha 15", "Bravo Airways 4", "Charlie Airlines 6", "Delta Wings 2"),
                quantities(dao.getOperatorQuantities(0, 1, 0, 0)));
        // Adding region 2 keeps only the two operators that fly there, with the same sums.
        assertEquals(Arrays.asList("Charlie Airlines 6", "Delta Wings 2"), quantities(dao.getOperatorQuantities(0, 1, 0, 2)));
        assertEquals(Arrays.asList("Bravo Airways 3", "Charlie Airlines 2", "Delta Wings 9"),
                quantities(dao.getOperatorQuantities(2, 0, 0, 0)));
        assertEquals(Arrays.asList("Bravo Airways 3"), quantities(dao.getOperatorQuantities(2, 0, 0, 1)));
        // A nonzero third argument overrides the first two. Setting them to 1 and 1 gives the same
        // rows as 0 and 0.
        assertEquals(quantities(dao.getOperatorQuantities(0, 0, 4, 0)), quantities(dao.getOperatorQuantities(1, 1, 4, 0)));
        // With every argument 0, the query returns null, not the full list.
        assertNull(dao.getOperatorQuantities(0, 0, 0, 0));
    }

    @Test
    public void engineVariantsOfATypeWithAndWithoutAPart() {
        // A second argument of 0 lists all of type 2's variants. Their part counts are 5 and 4.
        ArrayList<EngineVariant> all = dao.getEngineVariants(2, 0);
        assertEquals(Arrays.asList("V2527-A5", "V2533-A5"), names(all));
        assertEquals(5, all.get(0).getNumberOfParts());
        assertEquals(4, all.get(1).getNumberOfParts());
        // A nonzero second argument keeps only variants that use that part. With part 3, none do,
        // and the query returns null.
        assertEquals(Arrays.asList("V2527-A5"), names(dao.getEngineVariants(2, 1)));
        assertEquals(Arrays.asList("CFM56-5B3", "CFM56-5B4"), names(dao.getEngineVariants(1, 1)));
        assertNull(dao.getEngineVariants(2, 3));
        assertEquals(Arrays.asList("CFM56", "V2500"), names(dao.getEngineTypesByPartNumber(1)));
        assertEquals(Arrays.asList("V2500"), names(dao.getEngineTypesByPartNumber(5)));
    }

    @Test
    public void engineVariantPartsAreGroupedByDescription() {
        ArrayList<EngineVariantPart> parts = dao.getEngineVariantParts(3);
        List<String> rows = new ArrayList<>();
        for (EngineVariantPart part : parts) {
            // Each row is "descriptionOrder description name", so the grouping shows in the
            // strings.
            rows.add(part.getDescriptionOrder() + " " + part.getDescription() + " " + part.getName());
        }
        // Groups come in this order: HPT Stage 1 Disk (order 2) before Fan Disk (order 1). Within
        // a group, names sort as text, so "340-101-001" follows "2A5002".
        assertEquals(Arrays.asList("2 HPT Stage 1 Disk 2A4301", "2 HPT Stage 1 Disk 2A4302",
                "1 Fan Disk 2A5001", "1 Fan Disk 2A5002", "1 Fan Disk 340-101-001"), rows);
        assertEquals(Arrays.asList("2A5001", "2A5002", "340-101-001"), names(dao.getPartByEngineVariantAndDescription(3, 1)));
        // The two description lookups are inverses: 2 gives "HPT Stage 1 Disk" and 1 gives "Fan
        // Disk".
        assertEquals(2, dao.getDescriptionIdByDescriptionName("HPT Stage 1 Disk"));
        assertEquals("Fan Disk", dao.getDescriptionNameByDescriptionId(1));
        assertEquals("V2527-A5", dao.getEngineVariant(3).getName());
        assertEquals(Arrays.asList("A320-200", "A321-200"), names(dao.getEngineVariantAircraftVariants(3)));
    }

    @Test
    public void partLookup() {
        // This is not plain text order of names, since "1873M45P01" follows "340-101-002". The
        // test fixes the order the query returns.
        assertEquals(Arrays.asList("2A4301", "2A4302", "2A5001", "2A5002", "51A101", "51A102", "55H201", "55H202",
                "340-101-001", "340-101-002", "1873M45P01", "1873M45P02", "FK23456", "FK23457", "FW12345", "FW12346"),
                names(dao.getParts()));
        Part part = dao.getPart(4, 1);
        assertEquals("1873M45P02 CFM56-5B3 HPT Stage 1 Disk 39500000 17500 2021-01-01",
                part.getPartNumber() + " " + part.getEngineVariantName() + " " + part.getDescription() + " "
                        + part.getCurrentListPrice() + " " + part.getCycleLimit() + " " + part.getCatalogDate());
        // A part and engine variant pair with no row returns null.
        assertNull(dao.getPart(5, 1));
        assertEquals("llp_hpt_stage_1_disk", dao.getPartIconFilename(4));
        CycleValueCalculatorParameters parameters = dao.getCycleValueCalculatorParameters(4, 1);
        assertEquals("1873M45P02 CFM56 CFM56-5B3", parameters.getPartName() + " "
                + parameters.getEngineTypeName() + " " + parameters.getEngineVariantName());
    }

    /**
     * Keeps the query's order, so an assertion on the result checks sorting as well as content.
     */
    private static List<String> names(List<? extends SortableClass> list) {
        List<String> names = new ArrayList<>();
        for (SortableClass item : list) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * Builds "name quantity" strings. A null list would throw in the loop, which is why null
     * results are checked directly.
     */
    private static List<String> quantities(List<Quantity> list) {
        List<String> rows = new ArrayList<>();
        for (Quantity quantity : list) {
            rows.add(quantity.getName() + " " + quantity.getQuantity());
        }
        return rows;
    }
}
