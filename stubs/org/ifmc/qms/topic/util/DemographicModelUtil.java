/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.util;

import org.ifmc.qms.entity.demographic.Demographic;
import org.ifmc.qms.entity.demographic.DemographicFactory;
import org.ifmc.qms.topic.Topic;

/**
 * Reads and writes the named properties of a demographic, or of a topic's demographic.
 */
public class DemographicModelUtil {

    /** The property's value; null when unset or when there is no demographic. */
    public Object getDemographicProperty(Demographic demographic, String name) {
        return demographic == null ? null : demographic.eGet(name);
    }

    public Object getDemographicProperty(Topic topic, String name) {
        return getDemographicProperty(topic.getDemographic(), name);
    }

    public void setDemographicProperty(Demographic demographic, String name, Object value) {
        demographic.eSet(name, value);
    }

    /** Sets the property on the topic's demographic, which is created when the topic has none. */
    public void setDemographicProperty(Topic topic, String name, Object value) {
        if (topic.getDemographic() == null) {
            topic.setDemographic(DemographicFactory.eINSTANCE.createDemographic());
        }
        setDemographicProperty(topic.getDemographic(), name, value);
    }
}
