package com.eldano.jhaven.search.engine;

import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.hibernate.dao.IQuery;

/**
 * Queries on the assessments (Topic).
 */
public class AbstractionQueryBuilder {

    /** The assessments of the patient with this abstraction control number. */
    public IQuery existingAbsWithAbCntrlNum(String patientId, String abstractionControlNumber) {
        CriteriaQuery q = new CriteriaQuery();
        q.add(Restrictions.eq("patient.id", patientId));
        q.add(Restrictions.eq("abstractionControlNumber", abstractionControlNumber));
        return q;
    }
}
