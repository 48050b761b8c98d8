/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.module.util;

/**
 * A measure of a topic, named by its code.
 */
public class TopicRule {

    private final String name;

    public TopicRule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
