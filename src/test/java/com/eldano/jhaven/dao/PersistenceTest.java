/*
 * Tests the DAOs and helpers against the in-memory database and its seed rows. It covers saving,
 * finding and deleting by id, row locks kept per user, and the assessment history snapshot
 * compared with the current patient. It also covers how transactions on the current session
 * behave. Each test that writes assessments saves its own new topic of the seeded patient PA2. The
 * lock and session tests work on the seed row T1.
 */
package com.eldano.jhaven.dao;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.SortedMap;

import org.hibernate.Cache;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.junit.Test;

import com.eldano.jhaven.commons.util.CompareUtil;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.util.LockTableUtil;

/** The persistence rules on the in-memory database with its seed rows, through the screens' calls. */
public class PersistenceTest {

    /**
     * Builds a fresh unsaved topic of patient PA2 with status PENDING, so each save adds a new
     * row.
     */
    private static Topic newTopic() throws Exception {
        Topic topic = new Topic();
        topic.setPatient(new PatientDAO().find("PA2"));
        topic.setName("1 - Start of care-further visits planned");
        topic.setStatus("PENDING");
        return topic;
    }

    @Test
    public void saveGivesAnIdFindsAndDeletesByIds() throws Exception {
        Topic topic = newTopic();
        AssessmentDetermination m0100 = new AssessmentDetermination();
        m0100.setQuestionCode("M0100");
        m0100.setName("01");
        // The determination goes into the topic's collection before the save. The later find reads
        // it back from that collection, so it is stored along with the topic.
        topic.getAssessmentDetermination().add(m0100);
        new TopicDAO().save(topic);
        assertNotNull(topic.getId());
        // An unknown id gives null rather than an exception.
        assertNull(new TopicDAO().find("no such id"));

        Topic found = new TopicDAO().find(topic.getId());
        // The same row is read through the list entity TopicLT, which carries the status and the
        // patient.
        TopicLT row = new TopicLTDAO().find(topic.getId());
        assertEquals("PENDING", row.getStatus());
        assertEquals("Smith", row.getPatient().getLastName());
        String adId = found.getAssessmentDetermination().iterator().next().getId();
        // delete takes an array of ids; the unknown id in it does not stop the known one from
        // being removed.
        new AssessmentDeterminationDAO().delete(new String[] { adId, "no such id" });
        found = new TopicDAO().find(topic.getId());
        assertTrue(found.getAssessmentDetermination().isEmpty());

        // Removal is checked with a count on a criteria for the id. A count of 0 means the row is
        // gone.
        new TopicDAO().delete(new Topic[] { found });
        CriteriaQuery q = new CriteriaQuery();
        q.add(Restrictions.eq("id", topic.getId()));
        assertEquals(0, new TopicDAO().count(q));
    }

    @Test
    public void rowLocksAreCreatedFoundAndReleased() {
        // Two users lock the same row and both locks stand; creating a lock does not refuse a row
        // already locked.
        LockTableUtil.createLock("topic", "T1", "cdac");
        LockTableUtil.createLock("topic", "T1", "abstractor");
        assertEquals(2, LockTableUtil.getRowLocks("T1", "topic", false).size());
        // The lock holders are listed as user ids joined by ", " in creation order.
        assertEquals("cdac, abstractor", LockTableUtil.getFormattedUserLocks(LockTableUtil.getRowLocks("T1", "topic", false)));
        // The lock is found by user alone. Each user holds one lock here, so the lookup finds that
        // lock.
        LockTable lock = LockTableUtil.getRowLockLockForUser("cdac");
        assertEquals("cdac", lock.getUserId());
        LockTableUtil.delete(lock);
        LockTableUtil.delete(LockTableUtil.getRowLockLockForUser("abstractor"));
        // After its delete, the user's lookup gives null.
        assertNull(LockTableUtil.getRowLockLockForUser("cdac"));
        assertTrue(LockTableUtil.getRowLocks("T1", "topic", false).isEmpty());
    }

    /** The snapshot is read back by column; a later change of the patient is then reported. */
    @Test
    public void historySnapshotIsReadByColumnAndChangesAreReported() throws Exception {
        Topic topic = newTopic();
        new TopicDAO().save(topic);
        // The snapshot stores patient and provider values per column under a table name, keyed by
        // the topic id.
        new AssessmentHistoryDAO().createAssessmentHistory(topic);
        AssessmentHistoryLTDAO history = new AssessmentHistoryLTDAO();
        assertEquals("1945-11-02", history.getAssessmentHistoryValue("BIRTH_DT", topic.getId(), "PATIENT"));
        assertEquals("987654321", history.getAssessmentHistoryValue("SOCIAL_SEC_NUMBER", topic.getId(), "PATIENT"));
        assertEquals("167001", history.getAssessmentHistoryValue("CCN", topic.getId(), "PROVIDER"));
        assertNull(history.getAssessmentHistoryValue("CCN", "no such id", "PROVIDER"));

        topic = new TopicDAO().find(topic.getId());
        Patient current = new PatientDAO().find("PA2");
        // An empty list of required items compares every patient field, and an unchanged patient
        // gives an empty map.
        assertTrue(CompareUtil.patientUpdatedItems(topic, current, new ArrayList<String>()).isEmpty());
        current.setSocialSecurityNumber("111223333");
        current.setLastName("Smyth");
        // The SSN and last name changed, giving two entries. Each value is {snapshot value,
        // current value}, for example {"987654321", "111223333"}.
        SortedMap<String, String[]> changed = CompareUtil.patientUpdatedItems(topic, current, new ArrayList<String>());
        assertArrayEquals(new String[] { "987654321", "111223333" }, changed.get("Social Security Number (M0064)"));
        assertEquals(2, changed.size());
        // Required items limit the comparison to the fields on the form.
        assertEquals(Arrays.asList("Social Security Number (M0064)"),
            new ArrayList<String>(CompareUtil.patientUpdatedItems(topic, current, new ArrayList<String>(Arrays.asList("M0064"))).keySet()));
        // Agency comparison ignores the patient field changes.
        assertTrue(CompareUtil.agencyUpdatedItems(topic, current, new ArrayList<String>()).isEmpty());

        // Taking the snapshot again replaces it.
        topic.setPatient(current);
        // Only the "PATIENT" snapshot is taken again here, from the changed patient now set on the
        // topic.
        new AssessmentHistoryDAO().createAssessmentHistory(topic, "PATIENT");
        assertEquals("111223333", history.getAssessmentHistoryValue("SOCIAL_SEC_NUMBER", topic.getId(), "PATIENT"));
        // The total history row count is checked after the second snapshot.
        assertEquals(26, new TopicDAO().find(topic.getId()).getAssessmentHistory().size());
    }

    /**
     * A transaction left open on the current session does not break the next begin and eviction,
     * and a topic refreshed there can be used after the commit closed the session.
     */
    @Test
    public void currentSessionTransactionsAsTheScreensUseThem() throws Exception {
        // A transaction is begun and left open on the DAO factory's current session. Then another
        // is begun on the current session of the Activator's factory, and neither begin may fail.
        Session s = new TopicDAO().getSessionFactory().getCurrentSession();
        s.beginTransaction();
        s = Activator.getDefault().getSessionFactory().getCurrentSession();
        s.beginTransaction();
        // The second-level cache regions of both Topic and TopicLT are evicted and the session
        // cleared, so later reads go to the database.
        Cache cache = s.getSessionFactory().getCache();
        cache.evictEntityRegion(Topic.class);
        cache.evictEntityRegion(TopicLT.class);
        s.clear();
        s.getTransaction().commit();
        // The commit closes the current session, so a new getCurrentSession call is needed
        // afterwards.
        assertFalse(s.isOpen());

        Topic topic = new TopicDAO().find("T1");
        s = new TopicDAO().getSessionFactory().getCurrentSession();
        // The topic found by the DAO is refreshed inside a new transaction. After that commit its
        // collections and the patient's provider can still be read.
        Transaction t = s.beginTransaction();
        s.refresh(topic);
        t.commit();
        // The seed row T1 holds two determinations and one measure.
        assertEquals(2, topic.getAssessmentDetermination().size());
        assertEquals(1, topic.getMeasures().size());
        assertEquals("Riverside Home Health", topic.getPatient().getProvider().getFacilityName());
    }
}
