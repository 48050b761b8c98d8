/*
 * Binds BaseDAO's generic find, count, save and delete to TopicExport rows.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.TopicExport;

public class TopicExportDAO extends BaseDAO<TopicExport> {

    public TopicExportDAO() {
        super(TopicExport.class);
    }
}
