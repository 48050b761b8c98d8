/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.entity.demographic;

import java.util.HashMap;
import java.util.Map;

/**
 * The demographic values of an assessment, by property name (AdmitDate, abstractionDate,
 * Abstractor, TotalAbstractionTime...). Unset properties are null.
 */
public class Demographic {

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public Object eGet(String name) {
        return properties.get(name);
    }

    public void eSet(String name, Object value) {
        properties.put(name, value);
    }
}
