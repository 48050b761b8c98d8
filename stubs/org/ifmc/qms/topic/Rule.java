/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic;

/**
 * A measure of a topic as the measures table shows it: name, description, the measure and its
 * value.
 */
public class Rule {

    private final String name;
    private final String description;
    private final String measure;
    private final String measureValue;

    public Rule(String name, String description, String measure, String measureValue) {
        this.name = name;
        this.description = description;
        this.measure = measure;
        this.measureValue = measureValue;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getMeasure() {
        return measure;
    }

    public String getMeasureValue() {
        return measureValue;
    }
}
