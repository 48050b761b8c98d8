/*
 * Binds BaseDAO's generic find, count, save and delete to AuditTable rows.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.AuditTable;

public class AuditTableDAO extends BaseDAO<AuditTable> {

    public AuditTableDAO() {
        super(AuditTable.class);
    }
}
