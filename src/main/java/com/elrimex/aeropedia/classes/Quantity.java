/*
 * Holds an id and name through the inherited setters, plus a separate numeric quantity value.
 */
package com.elrimex.aeropedia.classes;

public class Quantity extends SortableClass{
    private int quantity;
    public Quantity(int quantityId, String quantityName, int quantity) {
        setId(quantityId);
        setName(quantityName);
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }
}
