/*
 * Pairs an aircraft class id with its name, kept through the inherited setters.
 */
package com.elrimex.aeropedia.classes;

public class AircraftClass extends SortableClass{
    public AircraftClass(int aircraftClassId, String aircraftClassName) {
        setId(aircraftClassId);
        setName(aircraftClassName);
    }
}
