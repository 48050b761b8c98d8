package com.eldano.jhaven.admin.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

import com.eldano.jhaven.dao.BranchDAO;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.User;

/**
 * The signed-in user and the role checks, and display texts of administration data. A user's
 * roles are the comma-separated role names of User.roles.
 */
public class AdminUtil {

    public static final String SYSTEM_ADMINISTRATOR = "System Administrator";
    public static final String CDAC = "CDAC";
    public static final String CDAC_ABSTRACTOR = "CDAC Abstractor";
    public static final String DATA_ENTRY = "Data Entry";
    public static final String VIEW_ONLY = "View Only";
    /** The role of accounts of the application itself, such as SYSTEM. */
    public static final String APPLICATION = "Application";

    private static final ProviderManager PROVIDER_MANAGER = new ProviderManager();

    /** The signed-in user: session attribute USER. */
    public static User getLoggedInUser() {
        return (User) SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId()).getAttribute("USER");
    }

    /** Whether the user (may be null) has the role, by name, case ignored. */
    public static boolean userHasRole(User user, String role) {
        if (user == null || user.getRoles() == null) {
            return false;
        }
        for (String r : user.getRoles().split(",")) {
            if (r.trim().equalsIgnoreCase(role)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the signed-in user works for the CDAC: role CDAC or CDAC Abstractor. */
    public static boolean isTheUserCDAC() {
        User user = getLoggedInUser();
        return userHasRole(user, CDAC) || userHasRole(user, CDAC_ABSTRACTOR);
    }

    public static boolean isTheUserCDACAbstractor(User user) {
        return userHasRole(user, CDAC_ABSTRACTOR);
    }

    public static boolean isTheUserDataEntry(User user) {
        return userHasRole(user, DATA_ENTRY);
    }

    public static boolean isTheUserViewOnly(User user) {
        return userHasRole(user, VIEW_ONLY);
    }

    public static boolean isUserApplicationRole(User user) {
        return userHasRole(user, APPLICATION);
    }

    public static boolean isUserSystemAdmin(User user) {
        return userHasRole(user, SYSTEM_ADMINISTRATOR);
    }

    /** Whether the signed-in user is view-only. */
    public static boolean isViewOnly() {
        return isTheUserViewOnly(getLoggedInUser());
    }

    /** The one hub of the agency edits' events. */
    public static ProviderManager getProviderManager() {
        return PROVIDER_MANAGER;
    }

    public static String getSingleDisplayProviderName(Provider provider) {
        return provider.getFacilityId() + " - " + provider.getFacilityName();
    }

    public static String getSingleDisplayBranchName(Branch branch) {
        return branch.getBranchId();
    }

    /** The branch's entry in the branch drop-down: a key of getAllDisplayBranchNamesForDropdown. */
    public static String getSingleDisplayBranchNameForDropdown(Branch branch) {
        return branch == null ? null : branch.getBranchId() + " - " + StringUtils.trimToEmpty(branch.getName());
    }

    /** The agency's branches by their drop-down entries. */
    public static HashMap<String, Branch> getAllDisplayBranchNamesForDropdown(Provider provider) throws SearchException {
        CriteriaQuery q = new CriteriaQuery();
        q.add(Restrictions.eq("provider", provider));
        HashMap<String, Branch> branches = new HashMap<String, Branch>();
        for (Branch branch : new BranchDAO().find(q)) {
            branches.put(getSingleDisplayBranchNameForDropdown(branch), branch);
        }
        return branches;
    }

    /** The drop-down entries, sorted. */
    public static List<String> createBranchList(HashMap<String, Branch> branches) {
        List<String> list = new ArrayList<String>(branches.keySet());
        Collections.sort(list);
        return list;
    }

    /** The screen-reader text of the table's row: the table, the row's place, each column's heading and value. */
    public static String getTable508Message(String title, Table table, TableItem item) {
        StringBuilder text = new StringBuilder(title).append(", row ").append(table.indexOf(item) + 1)
            .append(" of ").append(table.getItemCount()).append(".");
        for (int i = 0; i < table.getColumnCount(); i++) {
            text.append(" ").append(table.getColumn(i).getText()).append(": ").append(item.getText(i)).append(".");
        }
        return text.toString();
    }

    /** The date as MM-dd-yyyy; "" for none. */
    public static String formatDateForReport(Date date) {
        return date == null ? "" : new SimpleDateFormat("MM-dd-yyyy").format(date);
    }

    /**
     * The hub of the agency edits' events: the edited Provider as new value, its previous id as
     * old value. Events come from this instance.
     */
    public static class ProviderManager {

        private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

        public void addListener(PropertyChangeListener listener) {
            listeners.addPropertyChangeListener(listener);
        }

        public void removeListener(PropertyChangeListener listener) {
            listeners.removePropertyChangeListener(listener);
        }
    }
}
