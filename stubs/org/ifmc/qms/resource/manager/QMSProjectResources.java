/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.resource.manager;

import org.ifmc.qms.topic.Topic;

/**
 * The resources loaded for a topic and time period: its topic model.
 */
public class QMSProjectResources {

    private final Topic topic;

    public QMSProjectResources(Topic topic) {
        this.topic = topic;
    }

    public Topic getTopic() {
        return topic;
    }
}
