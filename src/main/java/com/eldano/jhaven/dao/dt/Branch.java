/*
 * Maps one agency branch that is read-only from Java: there are no setters, so Hibernate fills the
 * fields directly.
 */
package com.eldano.jhaven.dao.dt;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

/**
 * A branch of an agency; branchId is "N", "P" or a 10-character id.
 */
@Entity
@Table(name = "BRANCH")
public class Branch {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    /**
     * The branch's own code; id is the generated key.
     */
    private String branchId;

    private String name;

    private String stateCode;

    /**
     * A ManyToOne loads eagerly by default, so the agency arrives with the branch.
     */
    @ManyToOne
    @JoinColumn(name = "PROVIDER_ID")
    private Provider provider;

    public String getId() {
        return id;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getName() {
        return name;
    }

    public String getStateCode() {
        return stateCode;
    }
}
