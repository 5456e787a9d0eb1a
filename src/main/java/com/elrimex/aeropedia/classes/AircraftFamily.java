/*
 * Holds an aircraft family's id and name through the inherited setters, plus the id of its
 * manufacturer.
 */
package com.elrimex.aeropedia.classes;

public class AircraftFamily extends SortableClass{
    private int manufacturerId;
    public AircraftFamily(int aircraftFamilyId, String aircraftFamilyName, int manufacturerId) {
        setId(aircraftFamilyId);
        setName(aircraftFamilyName);
        this.manufacturerId = manufacturerId;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }
}
