package com.elrimex.aeropedia.classes;

import java.io.Serializable;

/**
 * Id and name pair that the model classes share, sorted by name with AlphanumComparator.
 * Serializable, since the models travel in Intent extras.
 */
public abstract class SortableClass implements Serializable {
    /**
     * Fixed at 1, so a stored or passed instance still reads back after compatible field changes
     * instead of failing on a computed UID.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
