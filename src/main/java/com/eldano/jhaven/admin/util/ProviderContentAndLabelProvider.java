/*
 * Gives a structured viewer every Provider row, without filters, and labels each one through
 * AdminUtil as facility id and name.
 */
package com.eldano.jhaven.admin.util;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;

import com.eldano.jhaven.dao.BaseDAO;
import com.eldano.jhaven.dao.dt.Provider;

/**
 * The agencies of the search form's drop-down, shown by their display name.
 */
public class ProviderContentAndLabelProvider extends LabelProvider implements IStructuredContentProvider {

    /**
     * The viewer's input is ignored, and the empty CriteriaQuery matches all rows.
     */
    public Object[] getElements(Object inputElement) {
        try {
            // An anonymous subclass with an empty body; the Provider class passed to the
            // constructor types the DAO.
            return new BaseDAO<Provider>(Provider.class) {
            }.find(new CriteriaQuery()).toArray();
        } catch (SearchException e) {
            // getElements cannot throw a checked exception, so the SearchException is rethrown as
            // an unchecked HibernateException that keeps the cause.
            throw new org.hibernate.HibernateException(e.getMessage(), e);
        }
    }

    public String getText(Object element) {
        return AdminUtil.getSingleDisplayProviderName((Provider) element);
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
