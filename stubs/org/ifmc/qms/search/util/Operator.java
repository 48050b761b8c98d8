/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.search.util;

/**
 * How a search value compares with a field.
 */
public class Operator {

    public static final Operator EQ = new Operator("=");
    public static final Operator NE = new Operator("<>");
    public static final Operator LT = new Operator("<");
    public static final Operator LE = new Operator("<=");
    public static final Operator GT = new Operator(">");
    public static final Operator GE = new Operator(">=");
    public static final Operator LIKE = new Operator("like");

    /** The operators of numbers and dates. */
    public static Operator[] numValues() {
        return new Operator[] {EQ, NE, LT, LE, GT, GE};
    }

    /** The operators of text. */
    public static Operator[] alphaValues() {
        return new Operator[] {EQ, NE, LIKE};
    }

    private final String symbol;

    private Operator(String symbol) {
        this.symbol = symbol;
    }

    public String toString() {
        return symbol;
    }
}
