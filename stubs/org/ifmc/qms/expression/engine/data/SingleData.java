/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.expression.engine.data;

/**
 * One value with its type: a String, a date as an MM-dd-yyyy String, or a list of Strings.
 */
public class SingleData {

    private final Object value;
    private final DataTypes.Type type;

    public SingleData(Object value, DataTypes.Type type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public DataTypes.Type getType() {
        return type;
    }
}
