/*
 * Maps one audit row; Java code only sets its fields, and Hibernate writes them directly since
 * there are no getters.
 */
package com.eldano.jhaven.dao.dt;

import java.util.Date;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

/**
 * One audit record of a change to a row.
 */
@Entity
@Table(name = "AUDIT_TABLE")
public class AuditTable {

    /**
     * A generated string key, so each record gets its own.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    private String atEvent;

    private String atTable;

    /**
     * The changed row's key is kept as text, not as a foreign key, so rows of any table can be
     * referenced.
     */
    private String atTableKey;

    private Date atUpdatedDate;

    private String atUpdatedUser;

    public void setAtEvent(String atEvent) {
        this.atEvent = atEvent;
    }

    public void setAtTable(String atTable) {
        this.atTable = atTable;
    }

    public void setAtTableKey(String atTableKey) {
        this.atTableKey = atTableKey;
    }

    public void setAtUpdatedDate(Date atUpdatedDate) {
        this.atUpdatedDate = atUpdatedDate;
    }

    public void setAtUpdatedUser(String atUpdatedUser) {
        this.atUpdatedUser = atUpdatedUser;
    }
}
