/*
 * Pairs a country id with its name, kept through the inherited setters.
 */
package com.elrimex.aeropedia.classes;

public class CountryIdNamePair extends SortableClass {
    public CountryIdNamePair(int countryId, String countryName) {
        setId(countryId);
        setName(countryName);
    }
}
