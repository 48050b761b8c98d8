/*
 * Binds BaseDAO's generic find, count, save and delete to PreviousExport rows.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.PreviousExport;

public class PreviousExportDAO extends BaseDAO<PreviousExport> {

    public PreviousExportDAO() {
        super(PreviousExport.class);
    }
}
