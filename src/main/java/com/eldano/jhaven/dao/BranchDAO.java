/*
 * Binds BaseDAO's generic find, count, save and delete to Branch rows.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Branch;

public class BranchDAO extends BaseDAO<Branch> {

    public BranchDAO() {
        super(Branch.class);
    }
}
