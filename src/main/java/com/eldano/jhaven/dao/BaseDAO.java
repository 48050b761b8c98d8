/*
 * Gives each entity's DAO its reads and writes by wrapping the work in an Op. run executes that Op
 * in a session and transaction opened just for it, then commits, or rolls back on any exception,
 * and always closes. read and write differ only in the exception type they surface. No session
 * outlives a call, so callers hold no Hibernate state between operations.
 */
package com.eldano.jhaven.dao;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Projections;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.IQuery;

/**
 * The operations every DAO has on its entity class. Each runs in a session and transaction of
 * its own, so what it returns is detached: associations and collections are loaded eagerly.
 */
public abstract class BaseDAO<T> {

    /** Work done in a session. */
    protected interface Op<R> {
        R run(Session s);
    }

    /**
     * The entity class, used for get, for criteria and as the prefix of error messages.
     */
    private final Class<T> type;

    protected BaseDAO(Class<T> type) {
        this.type = type;
    }

    public SessionFactory getSessionFactory() throws HibernateException {
        return Activator.getDefault().getSessionFactory();
    }

    /** The row with this id, or null when there is none. */
    public T find(final String id) throws SearchException {
        return read(new Op<T>() {
            public T run(Session s) {
                // Session.get gives null when no row has this id, and the cast passes null
                // through.
                return type.cast(s.get(type, id));
            }
        });
    }

    @SuppressWarnings("unchecked")
    public List<T> find(final IQuery query) throws SearchException {
        return read(new Op<List<T>>() {
            public List<T> run(Session s) {
                return query.createCriteria(s, type).list();
            }
        });
    }

    public int count() throws SearchException {
        // Passing null means no filter, so all rows of the entity are counted.
        return count(null);
    }

    public int count(final IQuery query) throws SearchException {
        return read(new Op<Integer>() {
            public Integer run(Session s) {
                // rowCount yields a Number, and intValue narrows it to int.
                return ((Number) (query == null ? s.createCriteria(type) : query.createCriteria(s, type))
                    .setProjection(Projections.rowCount()).uniqueResult()).intValue();
            }
        });
    }

    /** Inserts a new row, giving the entity its id, or updates an existing one. */
    public void save(final T entity) throws PersistenceException {
        write(new Op<Object>() {
            public Object run(Session s) {
                // A null id counts as new and gets a generated uuid; otherwise the row with that
                // id is updated.
                s.saveOrUpdate(entity);
                return null;
            }
        });
    }

    public void delete(T entity) throws PersistenceException {
        delete(new Object[] { entity });
    }

    /**
     * All deletes share one transaction, so one failure leaves every row in place.
     */
    public void delete(final Object[] entities) throws PersistenceException {
        write(new Op<Object>() {
            public Object run(Session s) {
                for (Object entity : entities) {
                    s.delete(entity);
                }
                return null;
            }
        });
    }

    /** Deletes the rows with these ids; ids without a row are passed over. */
    public void delete(final String[] ids) throws PersistenceException {
        write(new Op<Object>() {
            public Object run(Session s) {
                for (String id : ids) {
                    // Each id is loaded first, because delete takes an entity, not an id.
                    Object entity = s.get(type, id);
                    if (entity != null) {
                        s.delete(entity);
                    }
                }
                return null;
            }
        });
    }

    protected <R> R read(Op<R> op) throws SearchException {
        try {
            return run(op, false);
        } catch (HibernateException e) {
            // run builds a SearchException whenever write is false, so this cast matches.
            throw (SearchException) e;
        }
    }

    protected <R> R write(Op<R> op) throws PersistenceException {
        try {
            return run(op, true);
        } catch (HibernateException e) {
            // run builds a PersistenceException whenever write is true, so this cast matches.
            throw (PersistenceException) e;
        }
    }

    private <R> R run(Op<R> op, boolean write) throws HibernateException {
        Session s = null;
        try {
            s = getSessionFactory().openSession();
            s.beginTransaction();
            R result = op.run(s);
            s.getTransaction().commit();
            return result;
        } catch (Exception e) {
            // s stays null when getting the factory or opening the session fails, so there is
            // nothing to roll back.
            if (s != null && s.getTransaction().isActive()) {
                s.getTransaction().rollback();
            }
            // For example, a failing query on Patient with message "x" surfaces as "Patient: x".
            String message = type.getSimpleName() + ": " + e.getMessage();
            throw write ? new PersistenceException(message, e) : new SearchException(message, e);
        } finally {
            // Closing in finally ends the session on success and on failure alike, which detaches
            // every returned entity.
            if (s != null) {
                s.close();
            }
        }
    }
}
