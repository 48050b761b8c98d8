/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic;

import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.entity.demographic.Demographic;

/**
 * The question model of one topic (a reason for assessment), with its demographic values and its
 * status.
 */
public class Topic extends Model {

    private final String name;
    private Demographic demographic;
    private String status;

    public Topic(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Demographic getDemographic() {
        return demographic;
    }

    public void setDemographic(Demographic demographic) {
        this.demographic = demographic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
