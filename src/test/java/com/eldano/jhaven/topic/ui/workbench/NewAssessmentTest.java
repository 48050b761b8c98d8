package com.eldano.jhaven.topic.ui.workbench;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.util.LockTableUtil;
import com.eldano.jhaven.topic.ui.dialog.Shells;
import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditor;
import com.eldano.jhaven.topic.ui.wizard.CaseWizard;
import com.eldano.jhaven.topic.ui.wizard.CaseWizardDialog;

/** Job 16: a new assessment for a patient through the wizard. */
public class NewAssessmentTest {

    private final List<String> added = new ArrayList<String>();

    /** Spins the event loop until the assessment editor is open, for at most this many milliseconds; null if none opens. */
    static AbstractionMasterDetailEditor awaitAssessmentEditor(long millis) {
        Display display = Display.getCurrent();
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            IEditorPart editor = page.getActiveEditor();
            if (editor instanceof AbstractionMasterDetailEditor) {
                // the editor's own deferred work (its focus) runs while it is open
                while (display.readAndDispatch()) {
                }
                return (AbstractionMasterDetailEditor) editor;
            }
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return null;
    }

    /** Makes the workbench window the active shell again, as it is when the user works in it. */
    static void activateWindow() {
        Display display = Display.getCurrent();
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().forceActive();
        long end = System.currentTimeMillis() + 5000;
        while (display.getActiveShell() == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /** Chooses the combo item that starts with this text, as a click does. */
    static void choose(Composite parent, String item) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Combo) {
                Combo combo = (Combo) child;
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (combo.getItem(i).startsWith(item)) {
                        combo.select(i);
                        combo.notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
            } else if (child instanceof Composite) {
                choose((Composite) child, item);
            }
        }
    }

    @After
    public void cleanUp() throws Exception {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
        for (String id : added) {
            for (LockTable lock : LockTableUtil.getRowLocks(id, "topic", false)) {
                LockTableUtil.delete(lock);
            }
        }
        new TopicDAO().delete(added.toArray(new String[added.size()]));
        activateWindow();
    }

    @Test
    public void finishSavesTheNewAssessmentAndOpensItsEditor() throws Exception {
        activateWindow();
        Patient patient = new PatientDAO().find("PA2");
        CaseWizard wizard = new CaseWizard();
        wizard.init(PlatformUI.getWorkbench(), patient);
        Shells.whenOpen("Assessment", shell -> {
            choose(shell, "1 - Start of care");
            choose(shell, "2.00");
            Shells.click(Shells.button(shell, "&Finish"));
        });
        Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        new CaseWizardDialog(parent, wizard).open();
        AbstractionMasterDetailEditor editor = awaitAssessmentEditor(20000);
        assertNotNull("the assessment editor", editor);
        Topic topic = (Topic) editor.getTopic();
        added.add(topic.getId());
        Topic saved = new TopicDAO().find(topic.getId());
        assertEquals("PA2", saved.getPatient().getId());
        assertEquals("01", saved.getTopicMeasure());
        assertEquals("00", saved.getCorrectionNumber());
        Map<String, String> determined = new HashMap<String, String>();
        for (AssessmentDetermination ad : saved.getAssessmentDetermination()) {
            determined.put(ad.getQuestionCode(), ad.getName());
        }
        assertEquals("01", determined.get("M0100"));
        assertEquals("2.00", determined.get("SPEC"));
        assertEquals(1, saved.getMeasures().size());
        assertFalse(saved.getAssessmentHistory().isEmpty());
    }
}
