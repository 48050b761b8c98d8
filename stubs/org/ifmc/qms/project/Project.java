/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.project;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * The project of an application: its question models and its time periods.
 */
public class Project {

    private final String name;
    private final EList<Model> model = new BasicEList<Model>();
    private final EList<TimePeriod> timePeriod = new BasicEList<TimePeriod>();

    public Project(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public EList<Model> getModel() {
        return model;
    }

    public EList<TimePeriod> getTimePeriod() {
        return timePeriod;
    }
}
