/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.hibernate.dao;

/**
 * The order of a query's results by one property.
 */
public class Order {

    final String property;
    final boolean ascending;

    private Order(String property, boolean ascending) {
        this.property = property;
        this.ascending = ascending;
    }

    /** Descending by the property. */
    public static Order dec(String property) {
        return new Order(property, false);
    }
}
