package com.elrimex.aeropedia.classes;

/**
 * Sortable id and name paired with a numeric quantity value.
 */
public class Quantity extends SortableClass{
    private int quantity;
    public Quantity(int quantityId, String quantitName, int quantity) {
        setId(quantityId);
        setName(quantitName);
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }
}
