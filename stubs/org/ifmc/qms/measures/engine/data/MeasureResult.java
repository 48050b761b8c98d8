/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.measures.engine.data;

/**
 * The result of a measure for one topic.
 */
public class MeasureResult {

    private final String value;

    public MeasureResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
