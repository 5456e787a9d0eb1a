package com.elrimex.aeropedia.classes;

/**
 * Parameter name and value of a share link.
 */
public class KeyValuePair {
    private String key;
    private int value;

    /**
     * Both fields are set only here; the pair has no setters and never changes.
     */
    public KeyValuePair(String key, int value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
