/*
 * Rebuilds a topic's snapshot rows of one type in memory, then saves the topic and deletes the
 * replaced rows in a single write transaction through BaseDAO.
 */
package com.eldano.jhaven.dao;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.ifmc.qms.hibernate.PersistenceException;

import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.util.PatientMap;
import com.eldano.jhaven.dao.util.ProviderMap;

public class AssessmentHistoryDAO extends BaseDAO<AssessmentHistory> {

    public AssessmentHistoryDAO() {
        super(AssessmentHistory.class);
    }

    /** Snapshots both the patient and the agency. */
    public void createAssessmentHistory(Topic topic) throws PersistenceException {
        // These are two separate writes: if the second fails, the patient snapshot is already
        // committed.
        createAssessmentHistory(topic, "PATIENT");
        createAssessmentHistory(topic, "PROVIDER");
    }

    /**
     * Replaces the topic's snapshot of this type, PATIENT or PROVIDER, with the current values of
     * its patient or of the patient's agency, and saves the topic.
     */
    public void createAssessmentHistory(final Topic topic, String type) throws PersistenceException {
        // The old rows are collected apart so the collection is not changed while it is iterated,
        // and so they can still be deleted after removal.
        final List<AssessmentHistory> old = new ArrayList<AssessmentHistory>();
        for (AssessmentHistory h : topic.getAssessmentHistory()) {
            if (type.equals(h.getType())) {
                old.add(h);
            }
        }
        topic.getAssessmentHistory().removeAll(old);
        // Any type other than PATIENT, not only PROVIDER, snapshots the patient's agency, which
        // requires the topic to have a patient.
        topic.getAssessmentHistory().addAll("PATIENT".equals(type) ? PatientMap.snapshot(topic.getPatient())
            : ProviderMap.snapshot((Provider) topic.getPatient().getProvider()));
        // Save and delete share one transaction; on failure it rolls back, but the topic's
        // in-memory collection keeps the change.
        write(new Op<Object>() {
            public Object run(Session s) {
                s.saveOrUpdate(topic);
                for (AssessmentHistory h : old) {
                    s.delete(h);
                }
                return null;
            }
        });
    }
}
