/*
 * Loads a topic's data model for the time period of one version and flattens it into a list of
 * names to check the screens' questions, categories and choices. The topic model is loaded from
 * the period's start and end dates. The determination model is found by name among the project's
 * models and loaded separately. names walks category, question and answer, and expands only the
 * choices of one chosen question.
 */
package com.eldano.jhaven.app;

import static org.junit.Assert.*;

import com.eldano.jhaven.importexport.code.Import;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.topic.Topic;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.util.ProjectUtils;
import org.junit.Test;

public class PluginResourceManagerTest {

    /**
     * Each category description comes first, then each of its question names. Only the question
     * whose name equals code adds its answers, as "name=description", so for "M0150" the list gets
     * "1=1 - Medicare (traditional fee-for-service)".
     */
    private static List<String> names(Model model, String code) {
        List<String> names = new ArrayList<String>();
        for (Category c : model.getCategory()) {
            names.add(c.getDescription());
            for (Question q : c.getQuestion()) {
                names.add(q.getName());
                if (q.getName().equals(code)) {
                    for (Answer a : q.getAnswer()) {
                        names.add(a.getName() + "=" + a.getDescription());
                    }
                }
            }
        }
        return names;
    }

    /**
     * The topic model is loaded as the search editor loads it (time period of the topic's version,
     * then its bounds), and holds every question, category and choice the screens name.
     */
    @Test
    public void topicModelOfAPeriodHoldsWhatTheScreensName() throws Exception {
        // The period is looked up by project name, topic and version. Its bounds are XMLCalendar
        // values, unwrapped to Dates for loadTopicResources.
        TimePeriod tp = ProjectUtils.getTimePeriodForSelectedTopicVersion(ProjectUtils.getCurrentProject().getName(), "XX - Inactivation", "2.0");
        Topic topic = new PluginResourceManager().loadTopicResources("XX - Inactivation",
                ((XMLCalendar) tp.getStartDate()).getDate(), ((XMLCalendar) tp.getEndDate()).getDate()).getTopic();
        assertEquals("XX - Inactivation", topic.getName());
        List<String> names = names(topic, "M0150");
        assertTrue(names.containsAll(Arrays.asList("M0010", "M0014", "M0016", "M0018", "M0018_UK", "M0030", "M0032", "M0063",
                "M0063_NA", "M0064", "M0064_UK", "M0065", "M0065_NA", "M0066", "M0090", "M0100", "M0150", "M0150_O", "M0906",
                "SPEC", "ASSMNT_CORRECTION_NUMBER", "1. HIPPS", "2. HIPPS", "3. HIPPS", "4. HIPPS", "DischargeDate",
                "PATIENT TRACKING SHEET", "Inactivation Request",
                "1=1 - Medicare (traditional fee-for-service)", "2=2 - Medicare (HMO/managed care/Advantage plan)",
                "3=3 - Medicaid (traditional fee-for-service)", "4=4 - Medicaid (HMO/managed care)", "UK=UK - Unknown",
                "0=0 - None; no charge for current services")));
        // The M0018_UK choice is spaced differently from M0150's "UK - Unknown", and the exact
        // text is checked.
        assertTrue(names(topic, "M0018_UK").contains("UK=UK -Unknown or Not Available"));
        // An unknown version gives null instead of throwing.
        assertNull(ProjectUtils.getTimePeriodForSelectedTopicVersion("jhaven", "XX - Inactivation", "9.9"));

        // The standard model gives the determination descriptions; the wizard's determination model asks M0100 and SPEC.
        assertTrue(names(Import.getStandardModel("Assessment"), "M0100").contains("XX=XX - Inactivation"));
        // The loop keeps the last project model named after the determination XML of "3.0"; with
        // no match, determination stays null when passed to loadModel.
        org.ifmc.qms.project.Model determination = null;
        for (org.ifmc.qms.project.Model m : ProjectUtils.getProject().getModel()) {
            if (m.getName().equals(DataModelUtil.getAssessmentDeterminationXMLName("3.0"))) {
                determination = m;
            }
        }
        // The whole list is compared in order. That order is the category description, its two
        // questions, then only SPEC's two choices, because names expands the answers of SPEC
        // alone.
        assertEquals("[ASSESSMENT DETERMINATION, M0100, SPEC, 2.00=2.00 - OASIS-C (01-01-2010), 2.10=2.10 - OASIS-C (07-01-2012)]",
                names(new PluginResourceManager().loadModel(determination), "SPEC").toString());
    }
}
