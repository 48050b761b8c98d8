/*
 * Runs stored assessments through the topic engine the way the screens do. open loads a topic's
 * answer rows into a TopicManager model, select changes an answer in that model, and
 * TopicViewHandler saves the model back to rows. The tests check that loading, saving, deleting
 * replaced rows and storing session-handed answers agree with the database, and that the computed
 * status follows the answers' validity. They also check how an assessment fills a form's field
 * map. SESSION is shared by all tests, so each call to open clears what an earlier save left in
 * it.
 */
package com.eldano.jhaven.topic.ui.util;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.AnswerDAO;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.topic.CARTTopicRequest;
import com.eldano.jhaven.topic.ui.state.CARTTopicViewHandler;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.ifmc.qms.datamodel.DatamodelFactory;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.module.ModuleManagerFactory;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.ui.model.handlers.TopicViewHandler;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.util.PerspectiveUtils;
import org.junit.Test;

/** An assessment run in the topic engine on the in-memory database, through the screens' calls. */
public class TopicEngineTest {

    /**
     * One static session serves the whole class, so attributes set in one test stay for the next
     * unless cleared.
     */
    private static final ISession SESSION = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());

    private static Answer answer(String code, String name, String description) {
        Answer a = new Answer();
        a.setQuestionCode(code);
        a.setName(name);
        a.setDescription(description);
        return a;
    }

    /**
     * Saved and then found again, so the tests work on the topic as the database returns it.
     */
    private static Topic stored(Answer... answers) throws Exception {
        Topic topic = new Topic();
        topic.setPatient(new PatientDAO().find("PA1"));
        topic.setName("1 - Start of care-further visits planned");
        topic.setVersion("2.0");
        topic.setStatus("IN_USE");
        Collections.addAll(topic.getAnswers(), answers);
        new TopicDAO().save(topic);
        return new TopicDAO().find(topic.getId());
    }

    /** Opens the assessment as the search editor does, answers loaded from the database. */
    private static TopicManager open(Topic topic) throws Exception {
        // Cleared because a test that sets collectedAnswers would otherwise have those answers
        // saved with the next topic it opens.
        SESSION.setAttribute("collectedAnswers", null);
        SESSION.setAttribute("answersToDelete", null);
        CARTTopicRequest model = CARTTopicUtil.createCARTTopicRequest(topic);
        SESSION.setAttribute("CURRENT_MODULE", model);
        TopicManager tm = (TopicManager) ModuleManagerFactory.getInstance().getModuleManager(model);
        CARTTopicUtil.launchAbstractionWithCorrectState(model, tm, true, false, true, true, topic.getVersion());
        return tm;
    }

    private static void select(TopicManager tm, String code, String name) {
        // Builds a fresh answer whose name and description are both the given value, and sets it
        // as the question's selection.
        org.ifmc.qms.datamodel.Answer a = DatamodelFactory.eINSTANCE.createAnswer();
        a.setName(name);
        a.setDescription(name);
        DataModelUtil.getQuestion(tm.getModel(), code).setSelected(a);
    }

    /**
     * A sorted set keeps the asserted string independent of row order; two rows with the same code
     * and value would collapse into one.
     */
    private static Set<String> rows(String topicId) throws Exception {
        Set<String> rows = new TreeSet<String>();
        for (Answer a : new TopicDAO().find(topicId).getAnswers()) {
            rows.add(a.getQuestionCode() + "=" + a.getName());
        }
        return rows;
    }

    @Test
    public void answersLoadIntoTheModelAndSaveBackToTheirRows() throws Exception {
        Topic topic = stored(answer("M0030", "03-01-2011", "03-01-2011"), answer("M0150", "1", "1 - Medicare (traditional fee-for-service)"),
                answer("M0150", "3|0", "3 - Medicaid (traditional fee-for-service)"), answer("M0032", "02-01-2011", "02-01-2011"),
                answer("XTRA", "kept", "kept"));
        TopicManager tm = open(topic);
        assertEquals("IN_USE", tm.getModel().getStatus());
        assertEquals("03-01-2011", DataModelUtil.getQuestion(tm.getModel(), "M0030").getSelected().get(0).getName());
        Question m0150 = DataModelUtil.getQuestion(tm.getModel(), "M0150");
        assertEquals(2, m0150.getSelected().size());
        // The 3|0 row must not come back as a selected answer named 3.
        boolean medicaidSelected = false;
        for (org.ifmc.qms.datamodel.Answer a : m0150.getSelected()) {
            medicaidSelected |= a.getName().equals("3") && a.isSelected();
        }
        assertFalse(medicaidSelected);

        select(tm, "M0030", "04-01-2011");
        DataModelUtil.getQuestion(tm.getModel(), "M0032").getSelected().clear();
        // The count covers the whole table. The topic stored five rows; M0030 is replaced by a row
        // with the new value and M0032 is removed, so one row fewer remains, while XTRA is kept.
        int rowsBefore = new AnswerDAO().count();
        new TopicViewHandler(tm).saveCurrentTopicToDatabase();
        assertEquals("[M0030=04-01-2011, M0150=1, M0150=3|0, XTRA=kept]", rows(topic.getId()).toString());
        assertEquals("replaced rows are deleted", rowsBefore - 1, new AnswerDAO().count());

        // The wizard hands its working copies over in the session; they are stored as they are, then loaded.
        Set<Answer> collected = new HashSet<Answer>(new TopicDAO().find(topic.getId()).getAnswers());
        collected.add(answer("M0010", "167001", "167001"));
        SESSION.setAttribute("collectedAnswers", collected);
        TopicViewHandler tvh = new TopicViewHandler(tm);
        tvh.saveCurrentTopicToDatabase();
        // Loading again after the save brings M0010 from the database into the model.
        tvh.load();
        assertEquals("167001", DataModelUtil.getQuestion(tm.getModel(), "M0010").getSelected().get(0).getName());
        assertEquals(5, rows(topic.getId()).size());
        // Drops the cached managers so the next test builds its own.
        ModuleManagerFactory.getInstance().clearManagers();
    }

    @Test
    public void statusOfCompleteAndIncompleteAnswers() throws Exception {
        TopicManager tm = open(stored(answer("M0016", "IA00000001", "Ames"), answer("M0030", "03-01-2011", ""),
                answer("M0066", "04-12-1938", ""), answer("M0090", "03-02-2011", ""), answer("M0100", "01", "")));
        CARTTopicViewHandler cartTVH = new CARTTopicViewHandler(new TopicViewHandler(tm));
        // With all five answers valid, the status is EXPORT_READY.
        assertEquals("EXPORT_READY", cartTVH.executeStatus(false, false));

        select(tm, "M0090", "03-02-2999");
        // A completion date far in the future gives DATA_ENTRY while the second argument is false;
        // with it true, the same answers give EXPORT_READY.
        assertEquals("DATA_ENTRY", cartTVH.executeStatus(false, false));
        assertEquals("EXPORT_READY", cartTVH.executeStatus(false, true));

        select(tm, "M0100", "02");
        // M0100 at 02 keeps DATA_ENTRY even with the second argument true, and validateAll names
        // only M0100.
        assertEquals("DATA_ENTRY", cartTVH.executeStatus(false, true));
        assertEquals("[M0100]", cartTVH.validateAll().getQuestions().toString());

        select(tm, "M0100", "01");
        DataModelUtil.getQuestion(tm.getModel(), "M0066").getSelected().clear();
        // With M0100 restored, the cleared M0066 is now the only failing question.
        assertEquals("DATA_ENTRY", cartTVH.executeStatus(false, true));
        assertEquals("[M0066]", cartTVH.validateAll().getQuestions().toString());
        ModuleManagerFactory.getInstance().clearManagers();
    }

    @Test
    public void populateFormFieldsFromTheAssessment() throws Exception {
        Topic topic = stored();
        SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy");
        topic.setAdmitDate(f.parse("02-20-2011"));
        topic.setAbstractionDate(f.parse("03-02-2011"));
        // Three determinations are added; OTHER has a blank value, and the expected map shows it
        // produces no field at all.
        for (String[] d : new String[][] { { "M0100", "01" }, { "SPEC", "2.00" }, { "OTHER", "" } }) {
            AssessmentDetermination ad = new AssessmentDetermination();
            ad.setQuestionCode(d[0]);
            ad.setName(d[1]);
            ad.setDescription(d[1] + " text");
            topic.getAssessmentDetermination().add(ad);
        }
        Map<String, FormData> values = new HashMap<String, FormData>();
        TopicUtil.populateFormFields(topic, values, topic.getAssessmentDetermination());
        Map<String, Object> shown = new java.util.TreeMap<String, Object>();
        for (Map.Entry<String, FormData> e : values.entrySet()) {
            shown.put(e.getKey(), e.getValue().getData().getValue());
        }
        // Each determination with a value gives its code and a DESC field holding its description.
        // The dates come out as MM-dd-yyyy, and a correction number of 00 appears though the test
        // never set one.
        assertEquals("{ABSTRACT_DATE=03-02-2011, ASSMNT_CORRECTION_NUMBER=00, AdmitDate=02-20-2011, "
                + "M0100=01, M0100DESC=01 text, SPEC=2.00, SPECDESC=2.00 text}", shown.toString());
        // Filling the fields also sets visibleState in the shared session.
        assertEquals("IA", SESSION.getAttribute("visibleState"));
    }
}
