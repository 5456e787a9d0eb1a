/*
 * Describes one part as listed under an engine variant, with the rank of its description in an
 * ordering, its cycle life limit, list price and catalog date. The part id and part number are
 * stored as the inherited id and name, so getPartId and getPartNumber simply return getId and
 * getName.
 */
package com.elrimex.aeropedia.classes;

public class EngineVariantPart extends SortableClass{
    private int engineVariantId;
    private String description;
    private int descriptionOrder;
    private int cycleLifeLimit;
    /**
     * The list price is an int here, while Part keeps its list price as a long.
     */
    private int currentListPrice;
    private String catalogDate;

    /**
     * The engine variant id comes first and the part id fourth, so this argument order does not
     * follow the id-then-name pattern of the other entity constructors.
     */
    public EngineVariantPart(
            int engineVariantId,
            String description,
            int descriptionOrder,
            int partId,
            String partNumber,
            int cycleLifeLimit,
            int currentListPrice,
            String catalogDate
    ) {
        this.engineVariantId = engineVariantId;
        this.description = description;
        this.descriptionOrder = descriptionOrder;
        setId(partId);
        setName(partNumber);
        this.cycleLifeLimit = cycleLifeLimit;
        this.currentListPrice = currentListPrice;
        this.catalogDate = catalogDate;
    }

    public int getEngineVariantId() {
        return engineVariantId;
    }

    public int getPartId() {
        return getId();
    }

    public int getCycleLifeLimit() {
        return cycleLifeLimit;
    }

    public int getCurrentListPrice() {
        return currentListPrice;
    }

    public int getDescriptionOrder() {
        return descriptionOrder;
    }

    public String getDescription() {
        return description;
    }

    public String getPartNumber() {
        return getName();
    }

    public String getCatalogDate() {
        return catalogDate;
    }
}
