/*
 * Holds an engine variant's id and name through the inherited setters, plus its part count stored
 * exactly as given.
 */
package com.elrimex.aeropedia.classes;

public class EngineVariant extends SortableClass{
    private int numberOfParts;

    public EngineVariant(int engineVariantId, String engineVariantName, int numberOfParts) {
        setId(engineVariantId);
        setName(engineVariantName);
        this.numberOfParts = numberOfParts;
    }

    public int getNumberOfParts() {
        return numberOfParts;
    }
}
