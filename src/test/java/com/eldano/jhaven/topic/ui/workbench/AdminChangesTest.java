/*
 * Tests how patient data changed after an assessment was entered reaches that assessment's stored
 * snapshot when the assessment is opened again. Setup builds a new assessment for patient PA2 from
 * the name and version of seeded topic T1 and records its history snapshot. Each test changes the
 * Medicare number through PatientDAO and arms a handler for the "Patient Data Changed" prompt
 * before the call that raises it. It then opens the assessment from the search screen or through
 * TopicReloader. Teardown closes editors, resets the number, removes row locks and deletes the
 * topic, in that order.
 */
package com.eldano.jhaven.topic.ui.workbench;

import static com.eldano.jhaven.topic.ui.dialog.Shells.*;
import static org.junit.Assert.*;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.eldano.jhaven.dao.AssessmentHistoryDAO;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.util.LockTableUtil;
import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditor;
import com.eldano.jhaven.topic.ui.util.TopicReloader;

/** Jobs 6 and 29: patient data changed by the admin screens since the assessment was entered. */
public class AdminChangesTest {

    /**
     * Created in setup and deleted by its id in cleanUp; the snapshot checks load it by this id.
     */
    private Topic topic;

    /** An assessment of John Smith (PA2) with a snapshot of his data. */
    @Before
    public void addAssessmentOfJohnSmith() throws Exception {
        // T1 only supplies the name and version, so the new topic is the same form as the seeded
        // one without sharing its rows.
        Topic t1 = new TopicDAO().find("T1");
        topic = new Topic();
        topic.setPatient(new PatientDAO().find("PA2"));
        topic.setName(t1.getName());
        topic.setVersion(t1.getVersion());
        topic.setStatus("IN_USE");
        topic.setCorrectionNumber("00");
        topic.setTopicMeasure("01");
        topic.setTopicReason("01");
        topic.setCreateDate(new Date());
        new TopicDAO().save(topic);
        // Taken right after the save, so the snapshot holds PA2's values at this moment, the
        // baseline that later admin changes are compared with.
        new AssessmentHistoryDAO().createAssessmentHistory(topic);
    }

    @After
    public void cleanUp() throws Exception {
        // Editors close first without saving, so no open editor still holds the topic when its
        // locks and row are removed below.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
        // Resets the number the tests change, so later tests see PA2 as before.
        setMedicareNumber("987654321B");
        // Opening the assessment takes row locks on it; each one is deleted before the topic row
        // itself.
        for (LockTable lock : LockTableUtil.getRowLocks(topic.getId(), "topic", false)) {
            LockTableUtil.delete(lock);
        }
        new TopicDAO().delete(new String[] { topic.getId() });
        NewAssessmentTest.activateWindow();
    }

    /** The admin screens change John Smith's Medicare number, a field of the assessment's form (M0063). */
    private static void setMedicareNumber(String number) throws Exception {
        Patient p = new PatientDAO().find("PA2");
        p.setMedicareNumber(number);
        new PatientDAO().save(p);
    }

    /** The Medicare number in the assessment's stored patient snapshot. */
    private String snapshotMedicareNumber() throws Exception {
        // Reloads the topic rather than reading the field, so the check sees what the opened
        // editor stored; null when no MEDICARE_NUMBER row exists.
        for (AssessmentHistory h : new TopicDAO().find(topic.getId()).getAssessmentHistory()) {
            if ("MEDICARE_NUMBER".equals(h.getQuestionCode())) {
                return h.getName();
            }
        }
        return null;
    }

    /** Answers the "Patient Data Changed" prompt with this button once it shows. */
    private static void answerPatientPrompt(String button) {
        // Only registers the answer; both tests call it before the step that raises the prompt.
        whenOpen("Patient Data Changed", shell -> click(button(shell, button)));
    }

    /** Selects the row of the assessment in a table under the composite, as a click does. */
    private static void select(Composite parent, String id) {
        // Walks the control tree depth-first; in every table, a row whose data is a TopicLT with
        // this id is selected and sent a Selection event, since setSelection alone notifies no
        // listeners.
        for (Control child : parent.getChildren()) {
            if (child instanceof Table) {
                Table table = (Table) child;
                for (int i = 0; i < table.getItemCount(); i++) {
                    Object row = table.getItem(i).getData();
                    if (row instanceof TopicLT && id.equals(((TopicLT) row).getId())) {
                        table.setSelection(i);
                        table.notifyListeners(SWT.Selection, new Event());
                    }
                }
            } else if (child instanceof Composite) {
                select((Composite) child, id);
            }
        }
    }

    /** Opens the assessment from the search screen. */
    static void openFromSearch(String id) {
        StartTest.runFileMenuItem("com.eldano.jhaven.topic.ui.actions.AbstractionSearchEditorAction");
        Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // Search runs first so the table has rows to select; Edit Assessment then acts on the
        // selected row.
        click(button(window, "&Search"));
        select(window, id);
        click(button(window, "&Edit Assessment"));
    }

    @Test
    public void acceptingChangesFromTheSearchScreenRecordsThem() throws Exception {
        // Changed before opening, so PA2's data differs from the snapshot and the open raises the
        // prompt.
        setMedicareNumber("111111111A");
        answerPatientPrompt("&Yes");
        openFromSearch(topic.getId());
        AbstractionMasterDetailEditor editor = NewAssessmentTest.awaitAssessmentEditor(20000);
        assertNotNull("the assessment editor", editor);
        assertEquals(topic.getId(), editor.getTopic().getId());
        // After Yes the test expects the new number in the stored snapshot.
        assertEquals("111111111A", snapshotMedicareNumber());
    }

    @Test
    public void reloadAppliesTheChangesOnYesAndBacksOutOnCancel() throws Exception {
        openFromSearch(topic.getId());
        AbstractionMasterDetailEditor open = NewAssessmentTest.awaitAssessmentEditor(20000);
        assertNotNull("the assessment editor", open);
        // the other plug-in reloads while only the assessment editor is open
        IWorkbenchPage page = open.getSite().getPage();
        // Every editor except the assessment editor, such as the search screen, is closed without
        // saving.
        for (IEditorReference ref : page.getEditorReferences()) {
            if (ref.getPart(false) != open) {
                page.closeEditors(new IEditorReference[] { ref }, false);
            }
        }
        setMedicareNumber("111111111A");
        answerPatientPrompt("&Yes");
        // First round: answering Yes must bring the editor back and copy 111111111A into the
        // snapshot.
        TopicReloader.initiate(topic.getId());
        assertNotNull("the editor opens again on Yes", NewAssessmentTest.awaitAssessmentEditor(20000));
        assertEquals("111111111A", snapshotMedicareNumber());

        // Second round: a new number 222222222A with Cancel must open no editor within three
        // seconds and leave the snapshot at 111111111A.
        setMedicareNumber("222222222A");
        answerPatientPrompt("Cancel");
        TopicReloader.initiate(topic.getId());
        assertNull("no editor after Cancel", NewAssessmentTest.awaitAssessmentEditor(3000));
        assertEquals("111111111A", snapshotMedicareNumber());
    }
}
