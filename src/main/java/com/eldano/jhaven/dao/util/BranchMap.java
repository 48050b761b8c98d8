package com.eldano.jhaven.dao.util;

import java.util.HashMap;
import java.util.Map;

import org.ifmc.qms.hibernate.SearchException;

import com.eldano.jhaven.dao.BranchDAO;
import com.eldano.jhaven.dao.dt.Branch;

/**
 * Decodes branch values for the form.
 */
public class BranchMap {

    private static final Map<String, String> STATES = new HashMap<String, String>();

    static {
        String states = "AL Alabama,AK Alaska,AZ Arizona,AR Arkansas,CA California,CO Colorado,CT Connecticut,"
            + "DE Delaware,DC District of Columbia,FL Florida,GA Georgia,HI Hawaii,ID Idaho,IL Illinois,IN Indiana,"
            + "IA Iowa,KS Kansas,KY Kentucky,LA Louisiana,ME Maine,MD Maryland,MA Massachusetts,MI Michigan,"
            + "MN Minnesota,MS Mississippi,MO Missouri,MT Montana,NE Nebraska,NV Nevada,NH New Hampshire,"
            + "NJ New Jersey,NM New Mexico,NY New York,NC North Carolina,ND North Dakota,OH Ohio,OK Oklahoma,"
            + "OR Oregon,PA Pennsylvania,RI Rhode Island,SC South Carolina,SD South Dakota,TN Tennessee,TX Texas,"
            + "UT Utah,VT Vermont,VA Virginia,WA Washington,WV West Virginia,WI Wisconsin,WY Wyoming,"
            + "AS American Samoa,GU Guam,MP Northern Mariana Islands,PR Puerto Rico,VI Virgin Islands";
        for (String state : states.split(",")) {
            STATES.put(state.substring(0, 2), state.substring(0, 2) + " - " + state.substring(3));
        }
    }

    /** The decode table is fixed in this class, so there is nothing to load into it; the search area given is not changed. */
    public static void loadSearchArea(SearchArea area) {
    }

    /**
     * The display text of a field's code: for M0014 (branch state) "IA - Iowa"; an unknown
     * state code as it is; null for other fields.
     */
    public static Object getDesc(String field, String code) {
        if (!"M0014".equals(field)) {
            return null;
        }
        return STATES.containsKey(code) ? STATES.get(code) : code;
    }

    /** The branch with this primary key, or null. */
    public static Branch getBranchFromId(String id) {
        try {
            return new BranchDAO().find(id);
        } catch (SearchException e) {
            throw new org.hibernate.HibernateException(e.getMessage(), e);
        }
    }
}
