/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.entity.demographic;

public class DemographicFactory {

    public static final DemographicFactory eINSTANCE = new DemographicFactory();

    public Demographic createDemographic() {
        return new Demographic();
    }
}
