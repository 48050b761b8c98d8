/*
 * Binds BaseDAO's generic find, count, save and delete to LockTable rows.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.LockTable;

public class LockTableDAO extends BaseDAO<LockTable> {

    public LockTableDAO() {
        super(LockTable.class);
    }
}
