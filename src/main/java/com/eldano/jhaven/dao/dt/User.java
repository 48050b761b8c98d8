package com.eldano.jhaven.dao.dt;

import java.util.Date;

import javax.persistence.*;

/**
 * A user; the id is the login id. roles is a comma-separated list of role names (see AdminUtil).
 */
@Entity
@Table(name = "USERS")
public class User {

    @Id
    private String id;

    private String roles;

    private Date terminationDate;

    @ManyToOne
    @JoinColumn(name = "PROVIDER_ID")
    private Provider provider;

    @ManyToOne
    @JoinColumn(name = "BRANCH_ID")
    private Branch branch;

    public String getId() {
        return id;
    }

    public String getRoles() {
        return roles;
    }

    public Date getTerminationDate() {
        return terminationDate;
    }

    public Provider getProvider() {
        return provider;
    }

    public Branch getBranch() {
        return branch;
    }
}
