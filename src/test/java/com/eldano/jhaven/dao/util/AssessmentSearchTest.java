/*
 * Tests the assessment search on the seed rows plus two assessments added once for the whole
 * class. One belongs to a new patient of a new agency, the other to the hidden seeded patient PA3.
 * The static ids other and hidden are shared by every test. search runs AssessmentSearchUtil.start
 * on a temporary Shell and reduces the returned TopicLT rows to their ids, so assertions compare
 * sets of ids.
 */
package com.eldano.jhaven.dao.util;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ifmc.qms.hibernate.dao.PagingModel;
import org.ifmc.qms.search.util.Operator;
import org.ifmc.qms.search.util.SearchCriteria;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldano.jhaven.dao.BaseDAO;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicLT;

/**
 * The assessment search on the seed rows (T1: Jones, abstractor admin, agency P1) and two more
 * assessments: one of a patient of another agency, one of the hidden patient PA3.
 */
public class AssessmentSearchTest {

    /**
     * These are set once by seed before any test, and stay fixed for all of them.
     */
    private static Provider otherAgency;
    private static Patient hiddenPatient;
    private static String other;
    private static String hidden;

    @BeforeClass
    public static void seed() throws Exception {
        otherAgency = new Provider();
        otherAgency.setFacilityId("HHA0002");
        // An empty anonymous subclass gives a DAO typed for Provider to save the new agency.
        new BaseDAO<Provider>(Provider.class) {
        }.save(otherAgency);
        Patient quill = new Patient();
        quill.setLastName("Quill");
        quill.setProvider(otherAgency);
        new PatientDAO().save(quill);
        // The new patient's assessment has status SEARCH_A, abstractor quill1, and effective time
        // 14:30 on 05-10-2012. The date tests rely on that afternoon time.
        other = save(quill, "SEARCH_A", "quill1", "05-10-2012 14:30");
        hiddenPatient = new PatientDAO().find("PA3");
        // The hidden patient's assessment is abstracted by "SYSTEM" with an effective time at
        // midnight.
        hidden = save(hiddenPatient, "SEARCH_B", "SYSTEM", "05-10-2012 00:00");
    }

    private static String save(Patient patient, String status, String abstractor, String effective) throws Exception {
        Topic topic = new Topic();
        topic.setPatient(patient);
        topic.setName("1 - Start of care-further visits planned");
        topic.setStatus(status);
        topic.setAbstractor(abstractor);
        // The effective time is parsed with MM-dd-yyyy HH:mm in the default time zone.
        topic.setEffectiveDate(new SimpleDateFormat("MM-dd-yyyy HH:mm").parse(effective));
        new TopicDAO().save(topic);
        return topic.getId();
    }

    private static SearchCriteria criterion(String field, Operator op, Object value) {
        SearchCriteria c = new SearchCriteria();
        c.setFieldName(field);
        c.setOp(op);
        c.setValue(value);
        return c;
    }

    /** The ids of the rows found, the way the search editor runs the search. */
    @SuppressWarnings("unchecked")
    private static Set<String> search(SearchCriteria... criteria) throws Exception {
        // Every criteria set searched here must answer false to useOldSearch before start runs.
        AssessmentSearchUtil search = new AssessmentSearchUtil(criteria, null);
        assertFalse(search.useOldSearch(criteria));
        // start needs a Shell. It is disposed in finally even when the search throws.
        Shell shell = new Shell(Display.getDefault());
        try {
            return ids((List<TopicLT>) search.start(shell));
        } finally {
            shell.dispose();
        }
    }

    private static Set<String> ids(Collection<TopicLT> rows) {
        Set<String> ids = new HashSet<String>();
        for (TopicLT row : rows) {
            ids.add(row.getId());
        }
        return ids;
    }

    /** The form's fields, the role filters (agency, abstractor as String[] or String) and a patient's hand-off. */
    @Test
    public void criteriaFindTheirAssessments() throws Exception {
        Set<String> one = new HashSet<String>();
        one.add(other);
        // The lower-case value still finds the last name saved capitalised, so matching on
        // lastName ignores case here.
        assertEquals(one, search(criterion("lastName", Operator.EQ, "quill")));
        assertEquals(one, search(criterion("lastName", Operator.LIKE, "Qu"), criterion("status", Operator.EQ, "SEARCH_A")));
        // The provider and patient criteria take the entity itself as their value.
        assertEquals(one, search(criterion("provider", Operator.EQ, otherAgency)));

        // An array value for abstractor matches any listed id, while a single String matches only
        // that id.
        Set<String> mine = search(criterion("abstractor", Operator.EQ, new String[] { "quill1", "SYSTEM" }));
        assertTrue(mine.contains(other) && mine.contains(hidden) && !mine.contains("T1"));
        mine = search(criterion("abstractor", Operator.EQ, "admin"));
        assertTrue(mine.contains("T1") && !mine.contains(other));

        // a date is a whole day
        SimpleDateFormat day = new SimpleDateFormat("MM-dd-yyyy");
        // EQ with the day's midnight finds the 14:30 row. LE on the day before excludes it, and GT
        // on the same date excludes it too, since GT starts after that whole day.
        assertTrue(search(criterion("effectiveDate", Operator.EQ, day.parse("05-10-2012"))).contains(other));
        assertFalse(search(criterion("effectiveDate", Operator.LE, day.parse("05-09-2012"))).contains(other));
        assertFalse(search(criterion("effectiveDate", Operator.GT, day.parse("05-10-2012"))).contains(other));
        assertFalse(search(criterion("status", Operator.NE, "SEARCH_A")).contains(other));

        one.clear();
        one.add(hidden);
        assertEquals(one, search(criterion("patient", Operator.EQ, hiddenPatient)));
        // Adding hideResident, even with a null value, leaves out the hidden patient's own
        // assessment.
        assertTrue(search(criterion("hideResident", Operator.EQ, null), criterion("patient", Operator.EQ, hiddenPatient)).isEmpty());
        // An unknown field name makes useOldSearch answer true.
        assertTrue(new AssessmentSearchUtil(null, null).useOldSearch(new SearchCriteria[] { criterion("no such field", Operator.EQ, "x") }));
    }

    /** Loading every row leaves out the hidden patients' unless they are asked for. */
    @Test
    public void hiddenPatientsOnlyWhenAsked() throws Exception {
        // Passing true includes the hidden patients' rows, and false leaves them out.
        Set<String> all = ids(new AssessmentSearchUtil(null, null).getSearchResults(true));
        assertTrue(all.contains(hidden) && all.contains(other) && all.contains("T1"));
        Set<String> shown = ids(new AssessmentSearchUtil(null, null).getSearchResults(false));
        assertTrue(!shown.contains(hidden) && shown.contains(other) && shown.contains("T1"));
    }

    /** A page is cut from the sorted list; the last may be short, and one past the end throws. */
    @Test
    public void pagesOfTheResults() {
        List<TopicLT> rows = new ArrayList<TopicLT>();
        for (int i = 0; i < 5; i++) {
            rows.add(new TopicLT());
        }
        PagingModel page = new PagingModel();
        // Start 3 with length 3 over 5 rows clips the end at 5, giving rows 3 and 4.
        page.setStart(3);
        page.setMaxLength(3);
        assertEquals(rows.subList(3, 5), SearchUtil.subRange(page, rows));
        // Start 6 lies past the 5 rows, and subRange throws.
        page.setStart(6);
        try {
            SearchUtil.subRange(page, rows);
            fail();
        } catch (IndexOutOfBoundsException e) {
            // as the search editor expects
        }
    }
}
