/*
 * Holds an engine type's id and name through the inherited setters, plus a Wikipedia link stored
 * exactly as given.
 */
package com.elrimex.aeropedia.classes;

public class EngineType extends SortableClass{
    private String wikipediaUrl;

    public EngineType(int engineTypeId, String engineTypeName, String wikipediaUrl) {
        setId(engineTypeId);
        setName(engineTypeName);
        this.wikipediaUrl = wikipediaUrl;
    }

    public String getWikipediaUrl() {
        return wikipediaUrl;
    }
}
