/*
 * Serves abstractor lookups by agency and assessment change events through one shared instance:
 * listeners register with the object getInstance returns, and firePropertyChange sends each
 * changed assessment to them. The id methods build on the user queries and turn a SearchException
 * into an unchecked Hibernate exception, since the interface declares none for them.
 */
package com.eldano.jhaven.topic.impl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;

import com.eldano.jhaven.dao.BaseDAO;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.CommonManager;
import com.eldano.jhaven.topic.IAbstractionManager;

/**
 * The assessments' abstractors and the hub of assessment change events: each changed Topic,
 * TopicLT or TopicExport is the new value of an event from this instance.
 */
public class AbstractionManager implements IAbstractionManager {

    private static final AbstractionManager INSTANCE = new AbstractionManager();

    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public static AbstractionManager getInstance() {
        return INSTANCE;
    }

    public void addListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    /** Tells the listeners that the assessment changed. */
    public void firePropertyChange(Object assessment) {
        // With a null old value, PropertyChangeSupport fires every time, even when the same
        // assessment is sent twice.
        listeners.firePropertyChange("assessment", null, assessment);
    }

    /** The statuses an assessment can be given by hand. */
    public Collection<String> getAdjAbstractionStatus() {
        // Builds a new fixed-size list on each call, holding the same seven values as
        // AbstractionStatus.getStatus in the same order.
        return Arrays.asList("PENDING", "IN_USE", "DATA_ENTRY", "COMPLETE", "OUTDATED", "EXPORT_READY", "EXPORTED");
    }

    public List<User> getAbstractorsForTheProvider(String providerId) throws SearchException {
        CriteriaQuery q = new CriteriaQuery();
        q.add(Restrictions.eq("provider.id", providerId));
        // The empty anonymous subclass gives a BaseDAO typed for User; the query matches users
        // whose provider id equals providerId.
        return new BaseDAO<User>(User.class) {
        }.find(q);
    }

    public Collection<String> getAbstractorIDsForTheProvider(String providerId) {
        try {
            return ids(getAbstractorsForTheProvider(providerId));
        } catch (SearchException e) {
            throw new org.hibernate.HibernateException(e.getMessage(), e);
        }
    }

    public Collection<String> getAllCARTAbstractorIDs() {
        try {
            return ids(CommonManager.newInstance().findUsers());
        } catch (SearchException e) {
            throw new org.hibernate.HibernateException(e.getMessage(), e);
        }
    }

    /**
     * Keeps the users' order; an empty list gives an empty list.
     */
    private static List<String> ids(List<User> users) {
        List<String> ids = new ArrayList<String>();
        for (User user : users) {
            ids.add(user.getId());
        }
        return ids;
    }
}
