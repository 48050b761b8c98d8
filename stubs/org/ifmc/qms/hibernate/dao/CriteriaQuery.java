/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.hibernate.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;

/**
 * Restrictions, all of which a row must meet, and the order of the results.
 */
public class CriteriaQuery implements IQuery {

    private final List<Criterion> criteria = new ArrayList<Criterion>();
    private final List<Order> orders = new ArrayList<Order>();

    public void add(Criterion criterion) {
        criteria.add(criterion);
    }

    public void add(Criterion[] criterion) {
        criteria.addAll(Arrays.asList(criterion));
    }

    public void add(Order order) {
        orders.add(order);
    }

    public Criteria createCriteria(Session session, Class<?> entityClass) {
        Criteria c = session.createCriteria(entityClass);
        for (Criterion criterion : criteria) {
            c.add(criterion);
        }
        for (Order order : orders) {
            c.addOrder(order.ascending ? org.hibernate.criterion.Order.asc(order.property)
                : org.hibernate.criterion.Order.desc(order.property));
        }
        return c;
    }
}
