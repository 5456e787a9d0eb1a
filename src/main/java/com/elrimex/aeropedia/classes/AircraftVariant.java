/*
 * Holds one aircraft variant. Its id and name go through the inherited setters, while the URL,
 * names, engine count and role are plain fields set once in the constructor. This class adds
 * getters for them but no setters.
 */
package com.elrimex.aeropedia.classes;

public class AircraftVariant extends SortableClass{
    private int numberOfEngines;
    private String wikipediaUrl;
    private String manufacturerName;
    private String aircraftFamilyName;
    private String role;

    /**
     * The argument order differs from the field order: the URL and the two names come before the
     * engine count, so callers must pass them in this sequence.
     */
    public AircraftVariant(
            int aircraftVariantId,
            String aircraftVariantName,
            String wikipediaUrl,
            String manufacturerName,
            String aircraftFamilyName,
            int numberOfEngines,
            String role
    ) {
        setId(aircraftVariantId);
        setName(aircraftVariantName);
        this.wikipediaUrl = wikipediaUrl;
        this.manufacturerName = manufacturerName;
        this.aircraftFamilyName = aircraftFamilyName;
        this.numberOfEngines = numberOfEngines;
        this.role = role;
    }

    public int getNumberOfEngines() {
        return numberOfEngines;
    }

    public String getWikipediaUrl() {
        return wikipediaUrl;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getAircraftFamilyName() {
        return aircraftFamilyName;
    }

    public String getRole() {
        return role;
    }
}
