/*
 * Marks the seeded assessment T1 as EXPORTED before each test, then opens it from the search
 * editor and answers the "Exported Assessment" dialog with one of its radio choices. Each test
 * then checks which record the assessment editor opened and the statuses stored afterwards. Any
 * new record that is opened has its id kept in a list. The cleanup closes the editors, removes
 * locks on those records and on T1, deletes those records and sets T1 back to IN_USE.
 */
package com.eldano.jhaven.topic.ui.workbench;

import static com.eldano.jhaven.topic.ui.dialog.Shells.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.util.LockTableUtil;
import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditor;

/** Job 5: opening an exported assessment from the search screen. */
public class ExportedAssessmentTest {

    /**
     * Ids of records opened by the tests other than T1; they are deleted after each test.
     */
    private final List<String> added = new ArrayList<String>();

    /** Sets the status of the seeded assessment T1. */
    static void setT1Status(String status) throws Exception {
        Topic t1 = new TopicDAO().find("T1");
        t1.setStatus(status);
        new TopicDAO().save(t1);
    }

    /** Lists the assessments in the search editor and presses "Edit Assessment" on the first row (T1). */
    static void editT1FromSearch() {
        StartTest.runFileMenuItem("com.eldano.jhaven.topic.ui.actions.AbstractionSearchEditorAction");
        Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        click(button(window, "&Search"));
        click(button(window, "&Edit Assessment"));
    }

    @Before
    public void exportT1() throws Exception {
        setT1Status("EXPORTED");
    }

    @After
    public void cleanUp() throws Exception {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
        // A copy is used so T1's locks are removed too without putting T1 in the list of ids to
        // delete.
        List<String> locked = new ArrayList<String>(added);
        locked.add("T1");
        for (String id : locked) {
            for (LockTable lock : LockTableUtil.getRowLocks(id, "topic", false)) {
                LockTableUtil.delete(lock);
            }
        }
        new TopicDAO().delete(added.toArray(new String[added.size()]));
        // T1 is put back to IN_USE after the records of its chain are deleted, leaving the seeded
        // state for the next test.
        setT1Status("IN_USE");
        NewAssessmentTest.activateWindow();
    }

    /** Opens T1 from the search screen, chooses the radio in the exported-assessment dialog and presses OK. */
    private Topic openWith(String radio) {
        // The answer is registered before Edit is pressed because the dialog opens while the click
        // is being handled.
        whenOpen("Exported Assessment", shell -> {
            choose(button(shell, radio));
            click(button(shell, "&OK"));
        });
        editT1FromSearch();
        // Waits at most 20000 ms, that is 20 seconds, for the editor.
        AbstractionMasterDetailEditor editor = NewAssessmentTest.awaitAssessmentEditor(20000);
        assertNotNull("the assessment editor", editor);
        Topic topic = editor.getTopic();
        // Read-only and reset open T1 itself, which must not be deleted, so only a different id is
        // recorded.
        if (!"T1".equals(topic.getId())) {
            added.add(topic.getId());
        }
        return topic;
    }

    @Test
    public void correctionOpensANewRecordOfTheChain() throws Exception {
        // The record is reloaded through the DAO so the checks see what was stored rather than the
        // editor's object.
        Topic correction = new TopicDAO().find(openWith("Create a correction record").getId());
        assertEquals("01", correction.getCorrectionNumber());
        assertEquals("T1", correction.getOrigId());
        assertEquals("IN_USE", correction.getStatus());
        assertEquals("PA1", correction.getPatient().getId());
        assertEquals("EXPORTED", new TopicDAO().find("T1").getStatus());
    }

    @Test
    public void inactivationOpensANewXXRecord() throws Exception {
        Topic inactivation = new TopicDAO().find(openWith("Create an inactivation record").getId());
        assertEquals("XX", inactivation.getTopicMeasure());
        assertEquals("01", inactivation.getCorrectionNumber());
        assertEquals("IN_USE", inactivation.getStatus());
        assertTrue(inactivation.getName(), inactivation.getName().startsWith("XX - "));
    }

    /** Read-only and reset-and-edit open the exported record itself; only the reset makes it editable again. */
    @Test
    public void readOnlyKeepsTheRecordExportedAndResetReopensIt() throws Exception {
        // The session is fetched first so the finally block can set tempViewOnly back to "false"
        // and close the read-only editor even when a check fails. This leaves the reset to open T1
        // as an edit.
        ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        try {
            assertEquals("T1", openWith("Open this assessment in read only mode").getId());
            assertEquals("EXPORTED", new TopicDAO().find("T1").getStatus());
        } finally {
            session.setAttribute("tempViewOnly", "false");
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
        }
        // Reset opens T1 itself, and its stored status becomes IN_USE, unlike the read-only open
        // above.
        assertEquals("T1", openWith("Reset Status and Edit").getId());
        assertEquals("IN_USE", new TopicDAO().find("T1").getStatus());
    }
}
