package com.eldano.jhaven.dao.util;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;

import com.eldano.jhaven.dao.LockTableDAO;
import com.eldano.jhaven.dao.dt.LockTable;

/**
 * Row locks: a user editing a row of a table (the assessments are table "topic") holds a lock
 * on it until the editor closes.
 */
public class LockTableUtil {

    /** The locks on the row key of the table. The flag is not used. */
    public static List<LockTable> getRowLocks(String key, String table, boolean unused) {
        CriteriaQuery q = new CriteriaQuery();
        q.add(Restrictions.eq("tableKey", key));
        q.add(Restrictions.eq("tableName", table));
        return find(q);
    }

    public static void createLock(String table, String key, String userId) {
        LockTable lock = new LockTable();
        lock.setTableName(table);
        lock.setTableKey(key);
        lock.setUserId(userId);
        try {
            new LockTableDAO().save(lock);
        } catch (HibernateException e) {
            throw new org.hibernate.HibernateException(e.getMessage(), e);
        }
    }

    /** The users holding the locks, comma-separated. */
    public static String getFormattedUserLocks(List<LockTable> locks) {
        String[] users = new String[locks.size()];
        for (int i = 0; i < users.length; i++) {
            users[i] = locks.get(i).getUserId();
        }
        return StringUtils.join(users, ", ");
    }

    /** A lock the user holds, or null. */
    public static LockTable getRowLockLockForUser(String userId) {
        List<LockTable> locks = getUserLocks(userId, null);
        return locks.isEmpty() ? null : locks.get(0);
    }

    public static void delete(LockTable lock) {
        try {
            new LockTableDAO().delete(lock);
        } catch (HibernateException e) {
            throw new org.hibernate.HibernateException(e.getMessage(), e);
        }
    }

    /** The user's locks, on one table or (null) on all. */
    static List<LockTable> getUserLocks(String userId, String table) {
        CriteriaQuery q = new CriteriaQuery();
        q.add(Restrictions.eq("userId", userId));
        if (table != null) {
            q.add(Restrictions.eq("tableName", table));
        }
        return find(q);
    }

    private static List<LockTable> find(CriteriaQuery q) {
        try {
            return new LockTableDAO().find(q);
        } catch (HibernateException e) {
            throw new org.hibernate.HibernateException(e.getMessage(), e);
        }
    }
}
