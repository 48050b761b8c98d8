package com.eldano.jhaven.admin.util;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;

import com.eldano.jhaven.dao.BranchDAO;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.User;

/**
 * The branches of the search form's drop-down, shown by their drop-down name.
 */
public class BranchContentAndLabelProvider extends LabelProvider implements IStructuredContentProvider {

    private final boolean userAgencyOnly;

    /** @param userAgencyOnly whether a user other than a system administrator sees only the branches of the user's agency */
    public BranchContentAndLabelProvider(boolean userAgencyOnly) {
        this.userAgencyOnly = userAgencyOnly;
    }

    public Object[] getElements(Object inputElement) {
        CriteriaQuery q = new CriteriaQuery();
        User user = AdminUtil.getLoggedInUser();
        if (userAgencyOnly && !AdminUtil.isUserSystemAdmin(user)) {
            q.add(Restrictions.eq("provider", user.getProvider()));
        }
        try {
            return new BranchDAO().find(q).toArray();
        } catch (SearchException e) {
            throw new org.hibernate.HibernateException(e.getMessage(), e);
        }
    }

    public String getText(Object element) {
        return AdminUtil.getSingleDisplayBranchNameForDropdown((Branch) element);
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
