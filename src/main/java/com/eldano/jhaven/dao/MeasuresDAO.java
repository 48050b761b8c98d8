/*
 * Binds BaseDAO's generic find, count, save and delete to Measure rows.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Measure;

public class MeasuresDAO extends BaseDAO<Measure> {

    public MeasuresDAO() {
        super(Measure.class);
    }
}
