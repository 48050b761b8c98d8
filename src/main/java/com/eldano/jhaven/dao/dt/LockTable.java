/*
 * Maps one lock row; Java sets the table, the key and the user, but can read back only the user.
 */
package com.eldano.jhaven.dao.dt;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

/**
 * A row lock: the user editing the row tableKey of table tableName.
 */
@Entity
@Table(name = "LOCK_TABLE")
public class LockTable {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    private String tableName;

    private String tableKey;

    /**
     * This is free text, not a link to User, so no mapping checks that it names an existing user.
     */
    private String userId;

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setTableKey(String tableKey) {
        this.tableKey = tableKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
