/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.expression.engine.data;

/**
 * The types of the values the expression engine works on.
 */
public class DataTypes {

    public enum Type {
        String, Date, List
    }
}
