/*
 * Holds a world region's id and name through the inherited setters, plus one extra key string
 * stored exactly as given.
 */
package com.elrimex.aeropedia.classes;

public class WorldRegion extends SortableClass{
    private String airbusKey;
    public WorldRegion(int worldRegionId, String worldRegionName, String airbusKey) {
        setId(worldRegionId);
        setName(worldRegionName);
        this.airbusKey = airbusKey;
    }

    public String getAirbusKey() {
        return airbusKey;
    }
}
