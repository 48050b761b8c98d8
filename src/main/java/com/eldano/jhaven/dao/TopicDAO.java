/*
 * Binds BaseDAO's generic find, count, save and delete to Topic rows.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Topic;

public class TopicDAO extends BaseDAO<Topic> {

    public TopicDAO() {
        super(Topic.class);
    }
}
