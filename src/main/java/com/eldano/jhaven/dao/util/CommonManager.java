/*
 * Looks up User rows through a generic DAO bound to User: one by primary key, or every row through
 * an empty criteria query.
 */
package com.eldano.jhaven.dao.util;

import java.util.List;

import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;

import com.eldano.jhaven.dao.BaseDAO;
import com.eldano.jhaven.dao.dt.User;

/**
 * Looks up users.
 */
public class CommonManager {

    private final BaseDAO<User> users = new BaseDAO<User>(User.class) {
    };

    public static CommonManager newInstance() {
        return new CommonManager();
    }

    /** The user with this login id, or null. */
    public User findUserByUserId(String userId) throws SearchException {
        // A null id returns null without querying.
        return userId == null ? null : users.find(userId);
    }

    /** Every user. */
    public List<User> findUsers() throws SearchException {
        return users.find(new CriteriaQuery());
    }
}
