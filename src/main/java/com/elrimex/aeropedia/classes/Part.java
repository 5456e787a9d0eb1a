/*
 * Describes a part: its part number, the engine variant it is listed under (id and name), a
 * description, list price, cycle limit, repair cost and catalog date. The part id and number are
 * stored as the inherited id and name, so getPartId and getPartNumber just return getId and
 * getName.
 */
package com.elrimex.aeropedia.classes;

public class Part extends SortableClass {
    private int engineVariantId;
    private String engineVariantName;
    private int cycleLimit;
    private String description;
    /**
     * The list price is a long here, while EngineVariantPart stores it as an int, so copying a
     * value from here to there narrows it.
     */
    private long currentListPrice;
    private int repairCost;
    private String catalogDate;

    /**
     * The description comes before the price and the price before the cycle limit, which differs
     * from the field order. Callers must follow this sequence, and cycleLimit and repairCost are
     * both ints, so swapping them still compiles.
     */
    public Part(
            int partId,
            String partNumber,
            int engineVariantId,
            String engineVariantName,
            String description,
            long currentListPrice,
            int cycleLimit,
            int repairCost,
            String catalogDate
    ) {
        setId(partId);
        this.engineVariantId = engineVariantId;
        this.engineVariantName = engineVariantName;
        this.cycleLimit = cycleLimit;
        setName(partNumber);
        this.description = description;
        this.currentListPrice = currentListPrice;
        this.repairCost = repairCost;
        this.catalogDate = catalogDate;
    }

    public int getPartId() {
        return getId();
    }

    public int getEngineVariantId() {
        return engineVariantId;
    }

    public long getCurrentListPrice() {
        return currentListPrice;
    }

    public int getCycleLimit() {
        return cycleLimit;
    }

    public int getRepairCost() {
        return repairCost;
    }

    public String getPartNumber() {
        return getName();
    }

    public String getEngineVariantName() {
        return engineVariantName;
    }

    public String getDescription() {
        return description;
    }

    public String getCatalogDate() {
        return catalogDate;
    }
}
