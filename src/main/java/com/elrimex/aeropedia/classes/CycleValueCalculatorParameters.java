/*
 * Bundles the three names a cycle value calculation is given, a part, an engine type and an engine
 * variant, as strings that are read-only after construction.
 */
package com.elrimex.aeropedia.classes;

public class CycleValueCalculatorParameters {
    private String partName;
    private String engineTypeName;
    private String engineVariantName;

    /**
     * The order is part, engine type, engine variant; all three are strings, so swapping them
     * still compiles.
     */
    public CycleValueCalculatorParameters(String partName, String engineTypeName, String engineVariantName) {
        this.partName = partName;
        this.engineTypeName = engineTypeName;
        this.engineVariantName = engineVariantName;
    }

    public String getPartName() {
        return partName;
    }

    public String getEngineTypeName() {
        return engineTypeName;
    }

    public String getEngineVariantName() {
        return engineVariantName;
    }
}
