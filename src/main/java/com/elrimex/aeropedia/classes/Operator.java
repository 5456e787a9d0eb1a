/*
 * Holds an operator's id and name through the inherited setters, plus the numeric id of its world
 * region and a Wikipedia link.
 */
package com.elrimex.aeropedia.classes;

public class Operator extends SortableClass{
    /**
     * Only the region id is kept, not a WorldRegion object, so getting the region's name needs a
     * separate match by id.
     */
    private int worldRegionId;
    private String wikipediaUrl;
    public Operator(int operatorId, String operatorName, int worldRegionId, String wikipediaUrl) {
        setId(operatorId);
        setName(operatorName);
        this.worldRegionId = worldRegionId;
        this.wikipediaUrl = wikipediaUrl;
    }

    public int getWorldRegionId() {
        return worldRegionId;
    }

    public String getWikipediaUrl() {
        return wikipediaUrl;
    }
}
