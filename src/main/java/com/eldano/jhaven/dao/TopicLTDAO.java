/*
 * Binds BaseDAO's generic find, count, save and delete to TopicLT rows.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.TopicLT;

public class TopicLTDAO extends BaseDAO<TopicLT> {

    public TopicLTDAO() {
        super(TopicLT.class);
    }
}
