package com.eldano.jhaven.dao;

import org.hibernate.Session;
import org.ifmc.qms.hibernate.SearchException;

import com.eldano.jhaven.dao.dt.AssessmentHistory;

/**
 * Reads single values of the assessments' snapshots.
 */
public class AssessmentHistoryLTDAO extends BaseDAO<AssessmentHistory> {

    public AssessmentHistoryLTDAO() {
        super(AssessmentHistory.class);
    }

    /**
     * The value of a column (see PatientMap, ProviderMap) in the assessment's snapshot of this
     * type, PATIENT or PROVIDER; null when there is none. Dates are yyyy-MM-dd.
     */
    public String getAssessmentHistoryValue(final String column, final String topicId, final String type) {
        try {
            return read(new Op<String>() {
                public String run(Session s) {
                    return (String) s.createQuery("select h.name from Topic t join t.assessmentHistory h"
                        + " where t.id = :topic and h.type = :type and h.questionCode = :column")
                        .setParameter("topic", topicId).setParameter("type", type).setParameter("column", column)
                        .setMaxResults(1).uniqueResult();
                }
            });
        } catch (SearchException e) {
            throw new org.hibernate.HibernateException(e.getMessage(), e);
        }
    }
}
