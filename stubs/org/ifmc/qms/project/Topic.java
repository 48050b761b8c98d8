/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.project;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.ifmc.qms.module.util.TopicRule;

/**
 * A topic of a time period: its name, the name of its question model and its measures.
 */
public class Topic {

    private final String name;
    private final String model;
    private final EList<TopicRule> rule = new BasicEList<TopicRule>();

    public Topic(String name, String model) {
        this.name = name;
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public EList<TopicRule> getRule() {
        return rule;
    }
}
