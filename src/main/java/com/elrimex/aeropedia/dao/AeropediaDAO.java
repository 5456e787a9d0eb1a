/*
 * Reads aviation reference data from a bundled SQLite database that SQLiteAssetHelper copies out
 * of the app's assets, and turns the rows into the app's model objects. The query methods share
 * one path: open a readable database, run a raw SQL string, move the cursor to the first row,
 * build one object per row, close the cursor and the database, and pass most list results through
 * sortObjectArrayList. Ids are concatenated into the SQL text, and only the description-name
 * lookup binds a parameter. Rows are soft-deleted, so queries filter on deleted_at IS NULL for the
 * tables they join. Several methods treat an id of 0 as "no filter", which matches the "All" entry
 * that getWorldRegions puts first. List methods differ on empty results: some return an empty list
 * and others return null, so callers must check each method.
 */
package com.elrimex.aeropedia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrimex.aeropedia.classes.AircraftClass;
import com.elrimex.aeropedia.classes.AircraftFamily;
import com.elrimex.aeropedia.classes.AircraftVariant;
import com.elrimex.aeropedia.classes.CycleValueCalculatorParameters;
import com.elrimex.aeropedia.classes.EngineType;
import com.elrimex.aeropedia.classes.EngineVariant;
import com.elrimex.aeropedia.classes.EngineVariantPart;
import com.elrimex.aeropedia.classes.Operator;
import com.elrimex.aeropedia.classes.Part;
import com.elrimex.aeropedia.classes.Quantity;
import com.elrimex.aeropedia.classes.SortableClass;
import com.elrimex.aeropedia.classes.WorldRegion;
import com.elrimex.aeropedia.utils.AlphanumComparator;
import com.elrimex.aeropedia.utils.StringUtils;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds no state besides what SQLiteAssetHelper keeps, so each public method is self-contained and
 * can be called in any order.
 */
public class AeropediaDAO extends SQLiteAssetHelper {

    private static final Integer DATABASE_VERSION = 1;
    /**
     * The constructor and deleteDatabase both use this file name, so they address the same local
     * copy of the bundled database.
     */
    private static final String DATABASE_NAME = "aeropedia.sqlite";

    public AeropediaDAO(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Static so it can run without an open helper. It removes the local database file, and the
     * next open through the helper starts again from the bundled asset.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Returns every live family with its manufacturer id. Names pass through
     * capitalizeFirstLetter, and an empty table gives an empty list rather than null.
     */
    public ArrayList<AircraftFamily> getAircraftFamilies() {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT id, name, aircraft_manufacturer_id FROM aircraft_family WHERE deleted_at IS NULL ORDER BY name ASC;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();

        ArrayList<AircraftFamily> resultAircraftFamilies = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            AircraftFamily aircraftFamily = new AircraftFamily(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)),  cursor.getInt(2));
            resultAircraftFamilies.add(aircraftFamily);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        // The SQL ORDER BY is not the final order; the comparator decides it. Because
        // Collections.sort is stable, rows that compare equal keep the name order from SQL.
        return sortObjectArrayList(resultAircraftFamilies);
    }

    /**
     * Takes an engine type id, not an engine model or variant id.
     */
    public ArrayList<AircraftFamily> getAircraftFamiliesByEngineType(int engineTypeId) {
        SQLiteDatabase db = getReadableDatabase();

        // Walks from the engine type through its models and variants, then through the
        // aircraft/engine variant link table, to aircraft variants and their families. DISTINCT is
        // needed because one family is reached once for each of its variants that uses the type. A
        // type id with no match yields no rows, and the method returns an empty list.
        String queryString = "SELECT DISTINCT af.id, af.name, af.aircraft_manufacturer_id " +
                "FROM engine_types AS et " +
                "JOIN engine_models AS em ON et.id = em.engine_type_id " +
                "JOIN engine_variants AS ev ON em.id = ev.engine_model_id " +
                "JOIN aircraft_variant_engine_variants AS avev ON ev.id = avev.engine_variant_id " +
                "JOIN aircraft_variants AS av ON avev.aircraft_variant_id = av.id " +
                "JOIN aircraft_family AS af ON av.aircraft_family_id = af.id " +
                "WHERE et.id = " + engineTypeId + " " +
                "AND et.deleted_at IS NULL AND em.deleted_at IS NULL AND ev.deleted_at IS NULL " +
                "AND av.deleted_at IS NULL AND af.deleted_at IS NULL " +
                "ORDER BY af.aircraft_manufacturer_id ASC, af.name ASC;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();

        ArrayList<AircraftFamily> resultList = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            AircraftFamily aircraftFamily = new AircraftFamily(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)),  cursor.getInt(2));
            resultList.add(aircraftFamily);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        // Rows come back grouped by manufacturer id from SQL, but the comparator then reorders
        // them, so the manufacturer grouping only survives among names that compare equal.
        return sortObjectArrayList(resultList);
    }

    /**
     * Finds variants through the class/variant link table. Both the link row and the variant must
     * be live.
     */
    public ArrayList<AircraftVariant> getAircraftVariantsByAircraftClass(int aircraftClassId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT av.id, av.name " +
                "FROM aircraft_variants AS av " +
                "JOIN aircraft_class_aircraft_variants AS acav ON av.id = acav.aircraft_variant_id " +
                "WHERE acav.aircraft_class_id = " + aircraftClassId + " AND av.deleted_at IS NULL AND acav.deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();
        db.close();

        ArrayList<AircraftVariant> resultAircraftVariants = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            // Only id and name are filled; wiki URL, manufacturer name and family name are null
            // and the engine count is 0, so callers needing those must call getAircraftVariant.
            AircraftVariant aircraftVariant = new AircraftVariant(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)), null, null, null, 0, null);
            resultAircraftVariants.add(aircraftVariant);
            cursor.moveToNext();
        }

        cursor.close();

        return sortObjectArrayList(resultAircraftVariants);
    }

    /**
     * Returns only variants whose aircraft_family_id matches directly, with no join, so the family
     * row's own deleted_at is not checked here.
     */
    public ArrayList<AircraftVariant> getAircraftVariantsByAircraftFamily(int aircraftFamilyId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT id, name " +
                "FROM aircraft_variants " +
                "WHERE aircraft_family_id = " + aircraftFamilyId + " AND deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();
        db.close();

        ArrayList<AircraftVariant> resultAircraftVariants = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            AircraftVariant aircraftVariant = new AircraftVariant(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)), null, null, null, 0, null);
            resultAircraftVariants.add(aircraftVariant);
            cursor.moveToNext();
        }

        cursor.close();

        return sortObjectArrayList(resultAircraftVariants);
    }

    /**
     * Expects the id to match a live family: the cursor is read without a row-count check, so an
     * unknown or deleted id makes getString throw instead of returning null.
     */
    public AircraftFamily getAircraftFamily(int id) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT name, aircraft_manufacturer_id FROM aircraft_family WHERE id = " + id + " AND deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        AircraftFamily aircraftFamily = null;

        cursor.moveToFirst();

        // Unlike the list methods, the name is returned as stored, without capitalizeFirstLetter.
        aircraftFamily = new AircraftFamily(id, cursor.getString(0), cursor.getInt(1));

        cursor.close();
        db.close();

        return aircraftFamily;
    }

    /**
     * Same precondition as getAircraftFamily: a missing or deleted id throws when the first column
     * is read. The name is not capitalized.
     */
    public AircraftClass getAircraftClass(int id) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT name FROM aircraft_classes WHERE id = " + id + " AND deleted_at IS null;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});

        cursor.moveToFirst();
        AircraftClass aircraftClass = new AircraftClass(id, cursor.getString(0));

        cursor.close();
        db.close();

        return aircraftClass;
    }

    /**
     * The joins to family and manufacturer let one query return the variant together with both
     * parent names. The manufacturer row's deleted_at is not part of the filter.
     */
    public AircraftVariant getAircraftVariant(int id) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT av.name, av.wiki_url, am.name, af.name, av.number_of_engines " +
                "FROM aircraft_variants AS av " +
                "JOIN aircraft_family AS af ON av.aircraft_family_id = af.id " +
                "JOIN aircraft_manufacturers AS am ON af.aircraft_manufacturer_id = am.id " +
                "WHERE av.id = " + id + " " +
                "AND av.deleted_at IS NULL AND af.deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});

        // No matching live variant (or a deleted family) returns null, so callers must null-check.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }

        cursor.moveToFirst();

        // Arguments in constructor order: id, variant name, wiki URL, manufacturer name, family
        // name, number of engines, and a null last field that this query does not fill.
        AircraftVariant aircraftVariant = new AircraftVariant(
                id,
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getInt(4),
                null);
        cursor.close();
        db.close();

        return aircraftVariant;
    }

    /**
     * Returns null when the id matches no live engine type. The single-row lookup makes the ORDER
     * BY irrelevant.
     */
    public EngineType getEngineType(int id) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT id, name, wiki_url FROM engine_types WHERE id = " + id + " AND deleted_at IS NULL ORDER BY name ASC;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        EngineType engineType = null;
        boolean resultExists = false;

        if (cursor.getCount() != 0) {
            resultExists = true;
            cursor.moveToFirst();

            engineType = new EngineType(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
        }

        cursor.close();
        db.close();

        if (!resultExists)  {
            engineType =  null;
        }

        return engineType;
    }

    /**
     * Loads a variant's name plus how many cycle-life-limit rows reference it. Neither the outer
     * query nor the count filters on deleted_at, so soft-deleted variants and links are still
     * found and counted.
     */
    public EngineVariant getEngineVariant(int id) {

        SQLiteDatabase db = getReadableDatabase();
        // The scalar subquery counts cycle_life_limit rows for the same id, so a variant with 3
        // limited parts gives a count of 3 and one with none gives 0.
        String queryString =
                "SELECT ev.name, (SELECT COUNT(cll.engine_part_id)" +
                        " FROM engine_variants AS ev" +
                        " JOIN cycle_life_limit AS cll ON ev.id = cll.engine_variant_id" +
                        " WHERE ev.id = " + id + ")" +
                        " FROM engine_variants AS ev" +
                        " WHERE ev.id = " + id + ";";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        boolean resultExists = false;
        EngineVariant engineVariant = null;

        // An unknown id gives an empty cursor, and the method returns null.
        if (cursor.getCount() != 0) {
            resultExists = true;
            cursor.moveToFirst();
            engineVariant = new EngineVariant(id, cursor.getString(0), cursor.getInt(1));
        }

        cursor.close();
        db.close();

        if (!resultExists) {
            engineVariant = null;
        }

        return engineVariant;
    }

    /**
     * The only query here that binds its argument instead of concatenating it. A null name becomes
     * the text "null" through String.valueOf. It does not filter on deleted_at, and it expects a
     * match: with no row, getInt throws. With several rows of the same name, only the first id is
     * returned.
     */
    public int getDescriptionIdByDescriptionName(String descriptionName) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT id FROM part_descriptions WHERE name = ?";

        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(descriptionName)});
        cursor.moveToFirst();
        int resultId = cursor.getInt(0);

        cursor.close();
        db.close();

        return resultId;
    }

    /**
     * Inverse of the lookup above, but it filters on deleted_at. A missing or deleted id throws
     * when the name is read, because the cursor is not checked for rows.
     */
    public String getDescriptionNameByDescriptionId(int descriptionId) {

        String descriptionName = "";

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT name FROM part_descriptions WHERE id = " + descriptionId + " AND deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});

        cursor.moveToFirst();

        descriptionName = cursor.getString(0);

        cursor.close();
        db.close();

        return descriptionName;
    }

    /**
     * Takes the part's id and walks the cycle-life-limit links from the part back through engine
     * variants and models to their engine types. DISTINCT collapses a type that reaches the part
     * through several variants.
     */
    public ArrayList<EngineType> getEngineTypesByPartNumber(int enginePartId) {

        SQLiteDatabase db = getReadableDatabase();
        // The SQL orders by model name, but the comparator sort afterwards sets the final order.
        String queryString = "SELECT DISTINCT et.id, et.name, et.wiki_url " +
                "FROM engine_types AS et " +
                "JOIN engine_models AS em ON et.id = em.engine_type_id " +
                "JOIN engine_variants AS ev ON em.id = ev.engine_model_id " +
                "JOIN cycle_life_limit AS cll ON ev.id = cll.engine_variant_id " +
                "WHERE cll.engine_part_id = " + enginePartId + " AND " +
                "et.deleted_at IS NULL " +
                "AND em.deleted_at IS NULL " +
                "AND ev.deleted_at IS NULL " +
                "ORDER by em.name;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();

        ArrayList<EngineType> resultEngineTypes = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            EngineType engineType = new EngineType(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)), cursor.getString(2));
            resultEngineTypes.add(engineType);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return sortObjectArrayList(resultEngineTypes);
    }

    /**
     * All live engine types with capitalized names. The result is an empty list, not null, when
     * none exist.
     */
    public ArrayList<EngineType> getEngineTypes() {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT id, name, wiki_url FROM engine_types WHERE deleted_at IS NULL ORDER BY name ASC;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();

        ArrayList<EngineType> resultEngineTypes = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            EngineType engineType = new EngineType(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)), cursor.getString(2));
            resultEngineTypes.add(engineType);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return sortObjectArrayList(resultEngineTypes);
    }

    /**
     * Answers whether any live variant exists under any live model of the given type, without
     * loading the variants.
     */
    public boolean engineTypeHasEngineVariants(int engineTypeId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT COUNT (ev.id) " +
                "FROM engine_variants AS ev " +
                "JOIN engine_models AS em ON ev.engine_model_id = em.id " +
                "JOIN engine_types AS et ON em.engine_type_id = et.id " +
                "WHERE et.id = " + engineTypeId + " " +
                "AND ev.deleted_at IS NULL AND em.deleted_at IS NULL AND et.deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();
        db.close();
        // COUNT always returns one row, so reading it is safe even when nothing matches. A count
        // of 3 gives true and 0 gives false.
        boolean hasEngineVariants = cursor.getInt(0) != 0;
        cursor.close();

        return hasEngineVariants;
    }

    /**
     * Finds the classes of a family by going through its variants and the class/variant link
     * table. DISTINCT keeps a class once even when several of the family's variants belong to it.
     */
    public ArrayList<AircraftClass> getAircraftFamilyAircraftClasses(int aircraftFamilyId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT DISTINCT ac.id, ac.name " +
                "FROM aircraft_classes AS ac " +
                "JOIN aircraft_class_aircraft_variants AS acav ON ac.id = acav.aircraft_class_id " +
                "JOIN aircraft_variants AS av ON acav.aircraft_variant_id = av.id " +
                "WHERE av.aircraft_family_id = " + aircraftFamilyId +
                " AND ac.deleted_at IS NULL " +
                "AND acav.deleted_at IS NULL " +
                "AND av.deleted_at IS NULL " +
                "ORDER BY ac.name;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();

        ArrayList<AircraftClass> resultAircraftClasses = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            AircraftClass aircraftClass = new AircraftClass(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)));
            resultAircraftClasses.add(aircraftClass);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return sortObjectArrayList(resultAircraftClasses);
    }

    /**
     * Aircraft variants fitted with any variant of any model of the given engine type. SQLite
     * column names are case-insensitive, so deleted_AT matches the deleted_at column. The
     * engine_types row itself is not joined, so its deleted_at is not checked.
     */
    public ArrayList<AircraftVariant> getEngineTypeAircraftVariants(int engineTypeId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT DISTINCT av.id, av.name " +
                "FROM aircraft_variants AS av " +
                "JOIN aircraft_variant_engine_variants AS avev ON av.id = avev.aircraft_variant_id " +
                "JOIN engine_variants AS ev ON avev.engine_variant_id = ev.id " +
                "JOIN engine_models AS em ON ev.engine_model_id = em.id " +
                "WHERE em.engine_type_id = " + engineTypeId + " " +
                "AND av.deleted_AT IS NULL AND ev.deleted_AT IS NULL AND em.deleted_AT IS NULL " +
                "ORDER BY av.name;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();

        ArrayList<AircraftVariant> resultAircraftVariants = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            AircraftVariant aircraftVariant = new AircraftVariant(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)), null, null, null, 0, null);
            resultAircraftVariants.add(aircraftVariant);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return sortObjectArrayList(resultAircraftVariants);
    }

    /**
     * An enginePartId of 0 means "no part filter" and lists every live variant of the type. A
     * non-zero id keeps only variants that have a cycle-life-limit row for that part.
     */
    public  ArrayList<EngineVariant> getEngineVariants(int engineTypeId, int enginePartId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString;

        if (enginePartId != 0) {
            // The third column is a correlated subquery: for each variant row it counts live parts
            // linked to that variant through cycle_life_limit. A variant with 12 such parts gets
            // 12 as its part count.
            queryString =
                    "SELECT ev.id, ev.name, (SELECT COUNT(ep.id)" +
                            " FROM engine_parts AS ep" +
                            " JOIN cycle_life_limit AS cll ON ep.id = cll.engine_part_id" +
                            " JOIN engine_variants AS evPartCount ON cll.engine_variant_id = evPartCount.id" +
                            " WHERE evPartCount.id = ev.id AND ep.deleted_at IS NULL AND ev.deleted_at IS NULL)" +
                            " FROM engine_variants AS ev" +
                            " JOIN engine_models AS em ON ev.engine_model_id = em.id" +
                            " JOIN cycle_life_limit AS cll ON ev.id = engine_variant_id" +
                            " WHERE em.engine_type_id = " + engineTypeId +
                            " AND cll.engine_part_id = " + enginePartId +
                            " AND ev.deleted_at IS NULL AND em.deleted_at IS NULL" +
                            " ORDER BY ev.name";
        } else {
            // Same subquery as above, without the extra cycle_life_limit join that filters by
            // part.
            queryString =
                    "SELECT ev.id, ev.name, (SELECT COUNT(ep.id)" +
                            " FROM engine_parts AS ep" +
                            " JOIN cycle_life_limit AS cll ON ep.id = cll.engine_part_id" +
                            " JOIN engine_variants AS evPartCount ON cll.engine_variant_id = evPartCount.id" +
                            " WHERE evPartCount.id = ev.id AND ep.deleted_at IS NULL AND ev.deleted_at IS NULL)" +
                            " FROM engine_variants AS ev" +
                            " JOIN engine_models AS em ON ev.engine_model_id = em.id" +
                            " WHERE em.engine_type_id = " + engineTypeId +
                            " AND ev.deleted_at IS NULL " +
                            "AND em.deleted_at IS NULL " +
                            "AND ev.deleted_at IS NULL" +
                            " ORDER BY ev.name;";
        }

        Cursor cursor = db.rawQuery(queryString, new String[]{});

        // Returns null rather than an empty list when the type has no matching variants, so
        // callers must null-check.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }

        cursor.moveToFirst();

        ArrayList<EngineVariant> resultEngineVariants = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            EngineVariant engineVariant = new EngineVariant(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)), cursor.getInt(2));
            resultEngineVariants.add(engineVariant);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return sortObjectArrayList(resultEngineVariants);
    }

    /**
     * Loads every live part with only its id and capitalized part number; the other Part fields
     * are zero or null.
     */
    public  ArrayList<Part> getParts() {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT id, part_number FROM engine_parts WHERE deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});

        // Returns null when there are no live parts, not an empty list.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }
        cursor.moveToFirst();

        ArrayList<Part> resultParts = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            Part queryPart = new Part(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)), 0, null, null, 0, 0, 0, null);
            resultParts.add(queryPart);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return sortObjectArrayList(resultParts);
    }

    /**
     * Returns the parts with the given description that carry a cycle limit on the given engine
     * variant, with their price, cost and catalog date filled.
     */
    public ArrayList<Part> getPartByEngineVariantAndDescription(int engineVariantId, int descriptionId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT ep.id, ep.part_number, ep.repair_cost, ep.catalog_date, ep.current_list_price, ev.name, pd.name, cll.cycle_limit " +
                "FROM engine_parts AS ep " +
                "JOIN part_descriptions AS pd ON ep.part_description_id = pd.id " +
                "JOIN cycle_life_limit AS cll ON ep.id = cll.engine_part_id " +
                "JOIN engine_variants AS ev ON cll.engine_variant_id = ev.id " +
                "WHERE ev.id = " + engineVariantId + " AND pd.id = " + descriptionId + " " +
                "AND ep.deleted_at IS NULL AND pd.deleted_at IS NULL AND ev.deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();

        ArrayList<Part> resultParts = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            // Column indexes are reordered to fit the Part constructor, which takes id, part
            // number, variant id, variant name, description, list price (read as long), cycle
            // limit, repair cost and catalog date. getPart fills the same order from a different
            // SELECT.
            Part queryPart = new Part(cursor.getInt(0), cursor.getString(1), engineVariantId, cursor.getString(5), cursor.getString(6), cursor.getLong(4), cursor.getInt(7), cursor.getInt(2), cursor.getString(3));
            resultParts.add(queryPart);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return sortObjectArrayList(resultParts);
    }

    /**
     * Builds the region choices, always with a pseudo-region first.
     */
    public ArrayList<WorldRegion> getWorldRegions() {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT id, name " +
                "FROM world_regions " +
                "WHERE deleted_at IS NULL " +
                "ORDER BY name ASC;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();

        ArrayList<WorldRegion> resultWorldRegions = new ArrayList<>();
        // The id 0 "All" entry is what the operator queries read as "no region filter", so
        // selecting it passes 0 through unchanged.
        resultWorldRegions.add(new WorldRegion(0, "All", null));

        while (!cursor.isAfterLast()) {
            WorldRegion queryWorldRegion = new WorldRegion(cursor.getInt(0),StringUtils.capitalizeFirstLetter(cursor.getString(1)), null);
            resultWorldRegions.add(queryWorldRegion);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        // Not passed through sortObjectArrayList, so "All" stays at index 0 and the rest keep the
        // SQL name order. Even an empty table returns a one-element list.
        return resultWorldRegions;
    }

    /**
     * Returns null when no live operator has this id; the name is returned without capitalization.
     */
    public Operator getOperator(int id) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT name, world_region_id, wiki_url FROM operators WHERE id = " + id + " AND deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});

        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        } else {
            cursor.moveToFirst();
            Operator operator = new Operator(id, cursor.getString(0), cursor.getInt(1), cursor.getString(2));
            cursor.close();
            db.close();
            return operator;
        }
    }

    /**
     * Builds its SQL in pieces. An aircraftClassId of 0 lists operators of any aircraft, and a
     * worldRegionId of 0 (the "All" region) skips the region filter.
     */
    public ArrayList<Operator> getOperatorsByAircraftClass(int aircraftClassId, int worldRegionId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString;
        String worldRegionClause = "";

        // The class link table is joined only when filtering by class, because the class condition
        // added later refers to its alias acav.
        if (aircraftClassId != 0) {
            queryString = "SELECT o.id, o.name, o.world_region_id, o.wiki_url " +
                    "FROM operators AS o " +
                    "JOIN operator_aircrafts AS oa ON o.id = oa.operator_id " +
                    "JOIN aircraft_class_aircraft_variants AS acav ON oa.aircraft_variant_id = acav.aircraft_variant_id ";
        } else {
            queryString = "SELECT o.id, o.name, o.world_region_id, o.wiki_url " +
                    "FROM operators AS o " +
                    "JOIN operator_aircrafts AS oa ON o.id = oa.operator_id ";
        }

        // The WHERE keyword is emitted here so every later piece can start with AND. Rows with
        // operate equal to 0 are excluded, so an operator whose counts are all zero does not
        // appear.
        queryString += "WHERE oa.operate != 0 ";

        if (worldRegionId != 0) {
            worldRegionClause = "AND o.world_region_id = " + worldRegionId + " ";
            queryString += worldRegionClause;
        }

        if (aircraftClassId != 0) {
            // The class filter and the deleted_at checks for all three joined tables are added
            // together, because acav exists only in this branch.
            queryString += "AND acav.aircraft_class_id = " + aircraftClassId +
                    " AND o.deleted_at IS NULL " +
                    "AND oa.deleted_at IS NULL " +
                    "AND acav.deleted_at IS NULL ";
        } else {
            queryString += "AND o.deleted_at IS NULL AND oa.deleted_at IS NULL ";
        }

        // Grouping by name merges the several rows an operator gets when it flies more than one
        // matching variant. Two distinct operators with the same name would also merge into one
        // row.
        queryString += "GROUP BY o.name ORDER BY o.name;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});

        // No matching operator returns null, not an empty list.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }

        cursor.moveToFirst();

        ArrayList<Operator> resultOperators = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            Operator queryOperator = new Operator(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)), cursor.getInt(2), cursor.getString(3));
            resultOperators.add(queryOperator);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return sortObjectArrayList(resultOperators);
    }

    /**
     * Counts aircraft per operator for the most specific filter given: a non-zero variant id wins,
     * then class, then family, and the others are ignored. The region id filters as in
     * getOperatorsByAircraftClass.
     */
    public ArrayList<Quantity> getOperatorQuantities(int aircraftFamilyId, int aircraftClassId, int aircraftVariantId, int worldRegionId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "";
        String worldRegionClause = "";
        String fromWhereClause = "";

        // Region 0 leaves the clause empty, so the appended string adds nothing.
        if (worldRegionId != 0) { worldRegionClause = "AND o.world_region_id = " + worldRegionId + " "; }

        // Each branch leaves fromWhereClause ending after a WHERE condition, so the shared filters
        // appended afterwards can all begin with AND.
        if (aircraftVariantId != 0) {
            queryString = "SELECT o.id, o.name, SUM(oa.operate) ";
            fromWhereClause = "FROM aircraft_variants AS av ";
            fromWhereClause += "JOIN operator_aircrafts AS oa ON av.id = oa.aircraft_variant_id ";
            fromWhereClause += "JOIN operators AS o ON oa.operator_id = o.id ";
            fromWhereClause += "WHERE av.id = " + aircraftVariantId + " ";
        } else if (aircraftClassId != 0) {
            queryString = "SELECT o.id, o.name, SUM(oa.operate) ";
            fromWhereClause = "FROM aircraft_variants AS av ";
            fromWhereClause += "JOIN operator_aircrafts AS oa ON av.id = oa.aircraft_variant_id ";
            fromWhereClause += "JOIN operators AS o ON oa.operator_id = o.id ";
            fromWhereClause += "JOIN aircraft_class_aircraft_variants AS acav ON av.id = acav.aircraft_variant_id ";
            fromWhereClause += "WHERE acav.aircraft_class_id = " + aircraftClassId + " ";
            fromWhereClause += "AND acav.deleted_at IS NULL ";
        } else if (aircraftFamilyId != 0) {
            queryString = "SELECT o.id, o.name, SUM(oa.operate) ";
            fromWhereClause = "FROM aircraft_family AS af ";
            fromWhereClause += "JOIN aircraft_variants AS av ON af.id = av.aircraft_family_id ";
            fromWhereClause += "JOIN operator_aircrafts AS oa ON av.id = oa.aircraft_variant_id ";
            fromWhereClause += "JOIN operators AS o ON oa.operator_id = o.id ";
            fromWhereClause += "WHERE af.id = " + aircraftFamilyId + " ";
            fromWhereClause += "AND af.deleted_at IS NULL ";
        } else {
            // With all three ids 0 there is nothing to count, and the method returns null without
            // querying.
            return null;
        }

        queryString += fromWhereClause;
        queryString += "AND av.deleted_at IS NULL AND oa.deleted_at IS NULL AND o.deleted_at IS NULL ";
        queryString += worldRegionClause;
        // Only rows with a positive count take part in the sum.
        queryString += "AND oa.operate > 0 ";
        // SUM runs per operator name. An operator with 3 of one matching variant and 5 of another
        // gets a quantity of 8.
        queryString += "GROUP BY o.name ORDER BY o.name;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});


        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }

        cursor.moveToFirst();

        ArrayList<Quantity> resultQuantities = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            // The third constructor argument is the summed count from column 2.
            Quantity operatorQuantity = new Quantity(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)), cursor.getInt(2));
            resultQuantities.add(operatorQuantity);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return sortObjectArrayList(resultQuantities);
    }

    /**
     * Loads one part as used on one engine variant. Returns null when the part has no cycle-limit
     * row for that variant, or when the part, variant or description is deleted.
     */
    public Part getPart(int partId, int engineVariantId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT ep.part_number, ev.name, pd.name, ep.current_list_price, cll.cycle_limit, ep.repair_cost, ep.catalog_date " +
                "FROM engine_parts AS ep " +
                "JOIN cycle_life_limit AS cll ON ep.id = cll.engine_part_id " +
                "JOIN engine_variants AS ev ON cll.engine_variant_id = ev.id " +
                "JOIN part_descriptions AS pd ON ep.part_description_id = pd.id " +
                "WHERE ev.id = " + engineVariantId + " AND ep.id = " + partId + " " +
                "AND ep.deleted_at IS NULL AND ev.deleted_at IS NULL AND pd.deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        boolean resultExists = false;
        Part resultPart = null;

        if (cursor.getCount() != 0) {
            resultExists = true;
            cursor.moveToFirst();
            // Same constructor argument order as in getPartByEngineVariantAndDescription, here
            // filled from this SELECT's column order.
            resultPart = new Part(partId, cursor.getString(0), engineVariantId, cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6));
        }

        cursor.close();
        db.close();

        if (!resultExists) {
            resultPart = null;
        }
        
        return resultPart;
    }
    
    /**
     * Finds the icon through the part's description: the image is attached to the
     * variant/description link, not to the part. DISTINCT removes repeats when several variants
     * share the image, and only the first path is returned if several differ.
     */
    public String getPartIconFilename(int partId) {
        
        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT DISTINCT pi.path " +
                "FROM part_images AS pi " +
                "JOIN engine_variant_part_descriptions AS evpd ON pi.id = evpd.part_image_id " +
                "JOIN engine_parts AS ep ON evpd.part_description_id = ep.part_description_id " +
                "WHERE ep.id = " + partId + " " +
                "AND pi.deleted_at IS NULL AND evpd.deleted_at IS NULL AND ep.deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        
        cursor.moveToFirst();
        db.close();
        
        // An empty result, such as a part whose description has no linked image, returns null.
        if (cursor.getCount() != 0) {
            String path = cursor.getString(0);
            cursor.close();
            return path;
        }
        cursor.close();
        
        return null;
    }

    /**
     * Lists each live variant an operator has with its count taken as stored. There is no operate
     * > 0 filter here, so variants with a count of 0 are included.
     */
    public ArrayList<Quantity> getOperatorAircraftVariantQuantities(int operatorId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT av.id, av.name, oa.operate " +
                "FROM operator_aircrafts AS oa " +
                "JOIN aircraft_variants AS av ON oa.aircraft_variant_id = av.id " +
                "WHERE oa.operator_id = " + operatorId + " " +
                "AND oa.deleted_at IS NULL AND av.deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});

        // An operator with no live aircraft rows returns null.
        if (cursor.getCount() == 0) { cursor.close(); db.close(); return null; }

        cursor.moveToFirst();
        ArrayList<Quantity> resultQuantities = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            Quantity aircraftVariantQuantity = new Quantity(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)), cursor.getInt(2));
            resultQuantities.add(aircraftVariantQuantity);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return sortObjectArrayList(resultQuantities);
    }

    /**
     * Goes from the operator's aircraft rows through the aircraft/engine variant link to engine
     * models and types. DISTINCT keeps each type once even when several aircraft use it. Returns
     * null when nothing matches.
     */
    public ArrayList<EngineType> getOperatorEngineTypes(int operatorId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT DISTINCT et.id, et.name, et.wiki_url " +
                "FROM aircraft_variant_engine_variants AS avev " +
                "JOIN operator_aircrafts AS oa ON avev.aircraft_variant_id = oa.aircraft_variant_id " +
                "JOIN engine_variants AS ev ON avev.engine_variant_id = ev.id " +
                "JOIN engine_models AS em ON ev.engine_model_id = em.id " +
                "JOIN engine_types AS et ON em.engine_type_id = et.id " +
                "WHERE oa.operator_id = " + operatorId + " " +
                "AND oa.deleted_at IS NULL AND ev.deleted_at IS NULL AND em.deleted_at IS NULL AND et.deleted_at IS NULL " +
                "ORDER BY et.name;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});

        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }

        cursor.moveToFirst();
        ArrayList <EngineType> resultEngineTypes = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            EngineType engineType = new EngineType(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)), cursor.getString(2));
            resultEngineTypes.add(engineType);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return sortObjectArrayList(resultEngineTypes);
    }

    /**
     * All live aircraft classes with capitalized names. The result is an empty list, not null,
     * when none exist.
     */
    public ArrayList<AircraftClass> getAircraftClasses() {
        
        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT id, name " +
                "FROM aircraft_classes " +
                "WHERE deleted_at IS NULL " +
                "ORDER BY name;";
        
        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();
        ArrayList<AircraftClass> resultAircraftClasses = new ArrayList<>();
        
        while (!cursor.isAfterLast()) {
            AircraftClass aircraftClass = new AircraftClass(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)));
            resultAircraftClasses.add(aircraftClass);
            cursor.moveToNext();
        }
        
        cursor.close();
        db.close();

        return sortObjectArrayList(resultAircraftClasses);
    }

    /**
     * Engine types fitted to one aircraft variant. Unlike getOperatorEngineTypes, an empty result
     * gives an empty list.
     */
    public ArrayList<EngineType> getAircraftVariantEngineTypes(int aircraftVariantId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT DISTINCT et.id, et.name, et.wiki_url " +
                "FROM aircraft_variant_engine_variants AS avev " +
                "JOIN engine_variants AS ev ON avev.engine_variant_id = ev.id " +
                "JOIN engine_models AS em ON ev.engine_model_id = em.id " +
                "JOIN engine_types AS et ON em.engine_type_id = et.id " +
                "WHERE avev.aircraft_variant_id = " + aircraftVariantId + " " +
                "AND ev.deleted_at IS NULL AND em.deleted_at IS NULL AND et.deleted_at IS NULL " +
                "ORDER BY et.name;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        cursor.moveToFirst();

        ArrayList <EngineType> resultEngineTypes = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            EngineType engineType = new EngineType(cursor.getInt(0), StringUtils.capitalizeFirstLetter(cursor.getString(1)), cursor.getString(2));
            resultEngineTypes.add(engineType);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return sortObjectArrayList(resultEngineTypes);
    }

    /**
     * Lists every part that a variant's description slots call for and that has a cycle limit on
     * that same variant. Returns null when nothing matches.
     */
    public ArrayList<EngineVariantPart> getEngineVariantParts(int engineVariantId) {

        SQLiteDatabase db = getReadableDatabase();
        // The condition cll.engine_variant_id = evpd.engine_variant_id ties the cycle limit to the
        // requested variant. Without it, a part would be listed with the limits it has on other
        // variants too. The cycle_life_limit row's own deleted_at is not filtered.
        String queryString = "SELECT pd.name, evpd.order_number, ep.id, ep.part_number, cll.cycle_limit, ep.current_list_price, ep.catalog_date " +
                "FROM engine_parts AS ep " +
                "JOIN cycle_life_limit AS cll ON ep.id = cll.engine_part_id " +
                "JOIN part_descriptions AS pd ON ep.part_description_id = pd.id " +
                "JOIN engine_variant_part_descriptions AS evpd ON pd.id = evpd.part_description_id " +
                "WHERE evpd.engine_variant_id = " + engineVariantId + " AND " +
                "cll.engine_variant_id = evpd.engine_variant_id AND " +
                "ep.deleted_at IS NULL AND pd.deleted_at IS NULL AND evpd.deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        } else {
            cursor.moveToFirst();
            ArrayList<EngineVariantPart> resultParts = new ArrayList<>();

            while (!cursor.isAfterLast()) {
                // Arguments: variant id, description name, the description's order_number, part
                // id, capitalized part number, cycle limit, list price read as int, and catalog
                // date.
                EngineVariantPart resultPart =
                        new EngineVariantPart(
                                engineVariantId,
                                cursor.getString(0),
                                cursor.getInt(1),
                                cursor.getInt(2),
                                StringUtils.capitalizeFirstLetter(cursor.getString(3)),
                                cursor.getInt(4),
                                cursor.getInt(5),
                                cursor.getString(6));

                resultParts.add(resultPart);
                cursor.moveToNext();
            }

            cursor.close();
            db.close();

            // The returned order comes from the comparator, not from order_number, which only
            // travels inside each object for callers to use.
            return sortObjectArrayList(resultParts);
        }
    }

    /**
     * Aircraft variants that use one engine variant, found through the link table. Returns null
     * when there are none.
     */
    public ArrayList<AircraftVariant> getEngineVariantAircraftVariants(int engineVariantId) {

       SQLiteDatabase db = getReadableDatabase();
       String queryString = "SELECT distinct avev.aircraft_variant_id, av.name " +
               "FROM aircraft_variant_engine_variants AS avev " +
               "JOIN aircraft_variants AS av ON avev.aircraft_variant_id = av.id " +
               "WHERE avev.engine_variant_id = " + engineVariantId + " " +
               "AND av.deleted_at IS NULL ORDER BY name ASC;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            ArrayList<AircraftVariant> resultAircraftVariants = new ArrayList<>();

            while (!cursor.isAfterLast()) {
                AircraftVariant queryAircraftVariant = new AircraftVariant(cursor.getInt(0),StringUtils.capitalizeFirstLetter(cursor.getString(1)), null, null, null, 0, null);
                resultAircraftVariants.add(queryAircraftVariant);
                cursor.moveToNext();
            }

            cursor.close();
            db.close();

            return sortObjectArrayList(resultAircraftVariants);
        } else {
            cursor.close();
            db.close();
            return null;
        }
    }

    /**
     * Gathers the part number, engine type name and engine variant name for one part on one
     * variant. It expects the pair to exist with all rows live: the cursor is read without a
     * row-count check, so no match makes getString throw.
     */
    public CycleValueCalculatorParameters getCycleValueCalculatorParameters(int enginePartId, int engineVariantId) {

        SQLiteDatabase db = getReadableDatabase();
        String queryString = "SELECT ep.part_number, et.name, ev.name " +
                "FROM engine_parts AS ep " +
                "JOIN cycle_life_limit AS cll ON ep.id = cll.engine_part_id " +
                "JOIN engine_variants AS ev ON cll.engine_variant_id = ev.id " +
                "JOIN engine_models AS em ON ev.engine_model_id = em.id " +
                "JOIN engine_types AS et ON em.engine_type_id = et.id " +
                "WHERE ep.id = " + enginePartId + " AND ev.id = " + engineVariantId + " " +
                "AND ep.deleted_at IS NULL AND ev.deleted_at IS NULL " +
                "AND em.deleted_at IS NULL AND et.deleted_at IS NULL;";

        Cursor cursor = db.rawQuery(queryString, new String[]{});

        cursor.moveToFirst();
        db.close();
        CycleValueCalculatorParameters parameters = new CycleValueCalculatorParameters(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        cursor.close();

        return parameters;
    }

    /**
     * Sorts the list in place with AlphanumComparator and returns the same instance. The bound to
     * SortableClass is what lets one helper sort families, variants, parts, operators and
     * quantities alike.
     */
    private <T extends SortableClass> ArrayList<T> sortObjectArrayList(ArrayList<T> inputArrayList) {
        // An empty input is not sorted; a fresh empty list is returned instead, so callers never
        // get back the list they passed in this case.
        if (inputArrayList.size() != 0) {
            Collections.sort(inputArrayList, new AlphanumComparator());
            return inputArrayList;
        } else {
            return new ArrayList<>();
        }
    }

}
