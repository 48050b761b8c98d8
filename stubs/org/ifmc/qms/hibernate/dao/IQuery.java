/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.hibernate.dao;

import org.hibernate.Criteria;
import org.hibernate.Session;

/**
 * A query a DAO runs on its entity class.
 */
public interface IQuery {

    /** The query as a Criteria on the entity class, in the given session. */
    Criteria createCriteria(Session session, Class<?> entityClass);
}
