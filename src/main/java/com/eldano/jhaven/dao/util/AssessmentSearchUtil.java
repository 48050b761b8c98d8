package com.eldano.jhaven.dao.util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.IQuery;
import org.ifmc.qms.search.util.Operator;
import org.ifmc.qms.search.util.SearchCriteria;

import com.eldano.jhaven.dao.TopicLTDAO;
import com.eldano.jhaven.dao.dt.TopicLT;

/**
 * The assessment search: the assessment rows (TopicLT) that meet all the criteria. A criterion
 * names a field of the row, of its patient (lastName, firstName, patient, provider/Provider) or
 * hideResident, which leaves out the patients hidden from lists. A String[] value matches any of
 * its strings; a date matches the whole day.
 */
public class AssessmentSearchUtil {

    /** Field name to the property searched; the patient's properties through the alias "p". */
    private static final String[][] FIELDS = { { "lastName", "p.lastName" }, { "firstName", "p.firstName" },
        { "patient", "patient" }, { "provider", "p.provider" }, { "Provider", "p.provider" }, { "Branch", "branch" },
        { "effectiveDate", "effectiveDate" }, { "correctionNumber", "correctionNumber" }, { "name", "name" },
        { "status", "status" }, { "abstractor", "abstractor" }, { "socDate", "socDate" }, { "rocDate", "rocDate" },
        { "exportDate", "exportDate" }, { "completeDate", "completeDate" }, { "version", "version" },
        { "hideResident", "p.hideResident" } };

    private final SearchCriteria[] criteria;

    /** The area is the form the criteria come from; it may be null, as may the criteria. */
    public AssessmentSearchUtil(SearchCriteria[] criteria, SearchArea area) {
        this.criteria = criteria == null ? new SearchCriteria[0] : criteria;
    }

    /** Every assessment row; without the hidden patients' unless showHidden. */
    public List<TopicLT> getSearchResults(boolean showHidden) throws SearchException {
        SearchCriteria hide = new SearchCriteria();
        hide.setFieldName("hideResident");
        return find(showHidden ? new SearchCriteria[0] : new SearchCriteria[] { hide });
    }

    /** Whether the criteria name a field this search does not know, so all rows must be loaded instead. */
    public boolean useOldSearch(SearchCriteria[] criteria) {
        for (SearchCriteria c : criteria) {
            if (property(c.getFieldName()) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the search under a progress dialog of the shell.
     *
     * @return the matching rows, a List of TopicLT
     * @throws InvocationTargetException holding the error of the query
     */
    public Object start(Shell shell) throws InvocationTargetException, InterruptedException {
        final List<TopicLT> results = new ArrayList<TopicLT>();
        new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                monitor.beginTask("Searching assessments...", IProgressMonitor.UNKNOWN);
                try {
                    results.addAll(find(criteria));
                } catch (SearchException e) {
                    throw new InvocationTargetException(e);
                } finally {
                    monitor.done();
                }
            }
        });
        return results;
    }

    private static List<TopicLT> find(final SearchCriteria[] criteria) throws SearchException {
        return new TopicLTDAO().find(new IQuery() {
            public Criteria createCriteria(Session session, Class<?> entityClass) {
                Criteria c = session.createCriteria(entityClass).createAlias("patient", "p");
                for (SearchCriteria sc : criteria) {
                    c.add(restriction(property(sc.getFieldName()), sc.getOp(), sc.getValue()));
                }
                return c;
            }
        });
    }

    private static String property(String fieldName) {
        for (String[] f : FIELDS) {
            if (f[0].equals(fieldName)) {
                return f[1];
            }
        }
        return null;
    }

    private static Criterion restriction(String property, Operator op, Object value) {
        if (property.equals("p.hideResident")) {
            return Restrictions.ne(property, 1);
        }
        Criterion eq;
        if (value instanceof String[]) {
            eq = Restrictions.in(property, (String[]) value);
        } else if (value instanceof Date) {
            Date day = DateUtils.truncate((Date) value, Calendar.DATE);
            Date next = DateUtils.addDays(day, 1);
            if (op == Operator.LE) {
                return Restrictions.lt(property, next);
            } else if (op == Operator.GT) {
                return Restrictions.ge(property, next);
            } else if (op == Operator.LT || op == Operator.GE) {
                return compare(property, op, day);
            }
            eq = Restrictions.and(Restrictions.ge(property, day), Restrictions.lt(property, next));
        } else if (value instanceof String && op == Operator.LIKE) {
            return Restrictions.ilike(property, (String) value, MatchMode.START);
        } else if (value instanceof String) {
            eq = Restrictions.ilike(property, (String) value, MatchMode.EXACT);
        } else {
            eq = Restrictions.eq(property, value);
        }
        if (op == null || op == Operator.EQ) {
            return eq;
        }
        return op == Operator.NE ? Restrictions.not(eq) : compare(property, op, value);
    }

    private static Criterion compare(String property, Operator op, Object value) {
        if (op == Operator.LT) {
            return Restrictions.lt(property, value);
        } else if (op == Operator.LE) {
            return Restrictions.le(property, value);
        } else if (op == Operator.GT) {
            return Restrictions.gt(property, value);
        }
        return Restrictions.ge(property, value);
    }
}
