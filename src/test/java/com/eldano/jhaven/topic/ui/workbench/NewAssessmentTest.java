/*
 * Drives the assessment wizard as a user would: combo items are chosen and their selection
 * listeners fired, dialogs are answered through Shells.whenOpen registered before the blocking
 * open, and the event loop is spun until the assessment editor becomes active. Every topic a
 * finished wizard opens has its id recorded. The cleanup closes editors, removes those topics'
 * locks and deletes the topics. When a test signed in as a temporary user, the cleanup also
 * deletes that user's row through plain SQL and restores the previous user.
 */
package com.eldano.jhaven.topic.ui.workbench;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.hibernate.Session;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;
import org.junit.After;
import org.junit.Test;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.TopicLTDAO;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.CommonManager;
import com.eldano.jhaven.dao.util.LockTableUtil;
import com.eldano.jhaven.topic.ui.dialog.Shells;
import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditor;
import com.eldano.jhaven.topic.ui.wizard.CaseWizard;
import com.eldano.jhaven.topic.ui.wizard.CaseWizardDialog;

/** Job 16: a new assessment for a patient through the wizard; job 17: a stored one reopened in it. */
public class NewAssessmentTest {

    /**
     * Ids of topics the wizard created; each is deleted with its locks after the test.
     */
    private final List<String> added = new ArrayList<String>();
    /**
     * The user signed in before a test swapped in another; null means no swap, and the cleanup
     * then leaves users alone.
     */
    private User signedIn;

    /** Runs this SQL with these values in a transaction of its own. */
    static void execute(String sql, String... values) throws Exception {
        // Each call opens its own Hibernate session and commits before returning, so the change
        // can be seen by reads made in other sessions.
        Session s = Activator.getDefault().getSessionFactory().openSession();
        s.beginTransaction();
        org.hibernate.Query query = s.createSQLQuery(sql);
        // Values bind to the placeholders in order, with indexes counted from 0: for "INSERT INTO
        // USERS (ID, ROLES) VALUES (?, ?)" with "noagency" and "System Administrator", the first
        // value fills ID and the second fills ROLES.
        for (int i = 0; i < values.length; i++) {
            query.setString(i, values[i]);
        }
        query.executeUpdate();
        s.getTransaction().commit();
        s.close();
    }

    /** Spins the event loop until the assessment editor is open, for at most this many milliseconds; null if none opens. */
    static AbstractionMasterDetailEditor awaitAssessmentEditor(long millis) {
        Display display = Display.getCurrent();
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // For 20000 the deadline is 20 seconds from now; null is returned only after it has
        // passed.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            IEditorPart editor = page.getActiveEditor();
            if (editor instanceof AbstractionMasterDetailEditor) {
                // the editor's own deferred work (its focus) runs while it is open
                while (display.readAndDispatch()) {
                }
                return (AbstractionMasterDetailEditor) editor;
            }
            // Sleeping when no event is pending avoids a busy loop; the deadline is checked again
            // when the loop wakes.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return null;
    }

    /** Makes the workbench window the active shell again, as it is when the user works in it. */
    static void activateWindow() {
        Display display = Display.getCurrent();
        // After forcing activation, waits at most 5 seconds for any shell to become active and
        // returns either way without failing.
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
        // Searches the controls depth first. A match inside a nested composite ends only that
        // composite's search, so the caller goes on scanning its remaining children. When no item
        // starts with the text, nothing is selected.
        for (Control child : parent.getChildren()) {
            if (child instanceof Combo) {
                Combo combo = (Combo) child;
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (combo.getItem(i).startsWith(item)) {
                        combo.select(i);
                        // Combo.select sends no Selection event in SWT, so one is sent here to
                        // make the listeners react as they do to a click.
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
        if (signedIn != null) {
            ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
            // At this point the session user is still the temporary one the test set, so its id is
            // the row deleted before the earlier user is put back.
            execute("DELETE FROM USERS WHERE ID = ?", ((User) session.getAttribute("USER")).getId());
            session.setAttribute("USER", signedIn);
        }
        activateWindow();
    }

    /**
     * Finishes the wizard for patient PA2 with reason 1 and specification 2.00, confirming the
     * page's warnings when asked; the assessment editor that opens, or null.
     */
    private AbstractionMasterDetailEditor finishNewAssessment(final boolean confirm) throws Exception {
        activateWindow();
        Patient patient = new PatientDAO().find("PA2");
        CaseWizard wizard = new CaseWizard();
        wizard.init(PlatformUI.getWorkbench(), patient);
        // Registered before the dialog opens because open() blocks until the wizard closes; the
        // answer runs while it is showing.
        Shells.whenOpen("Assessment", shell -> {
            // Items are matched by prefix: "1 - Start of care" picks the reason and "2.00" the
            // specification.
            choose(shell, "1 - Start of care");
            choose(shell, "2.00");
            if (confirm) {
                // This answer must be registered before Finish, because the Errors dialog opens
                // while the Finish click is handled.
                Shells.whenOpen("Errors", errors -> Shells.click(Shells.button(errors, "OK")));
            }
            try {
                Shells.click(Shells.button(shell, "&Finish"));
            } finally {
                // If Finish leaves the wizard open, Cancel closes it so open() returns and the
                // test reaches the null-editor check instead of waiting forever.
                if (!shell.isDisposed()) {
                    Shells.click(Shells.button(shell, "Cancel"));
                }
            }
        });
        Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        new CaseWizardDialog(parent, wizard).open();
        AbstractionMasterDetailEditor editor = awaitAssessmentEditor(20000);
        if (editor != null) {
            // The id is recorded right away so the cleanup deletes the topic even if a later check
            // fails.
            added.add(((Topic) editor.getTopic()).getId());
        }
        return editor;
    }

    @Test
    public void finishSavesTheNewAssessmentAndOpensItsEditor() throws Exception {
        assertNotNull("the assessment editor", finishNewAssessment(false));
        Topic saved = new TopicDAO().find(added.get(0));
        assertEquals("PA2", saved.getPatient().getId());
        assertEquals("01", saved.getTopicMeasure());
        assertEquals("00", saved.getCorrectionNumber());
        // Maps each question code to its stored value; if a code appeared twice, the later entry
        // would win.
        Map<String, String> determined = new HashMap<String, String>();
        for (AssessmentDetermination ad : saved.getAssessmentDetermination()) {
            determined.put(ad.getQuestionCode(), ad.getName());
        }
        // The chosen reason "1 - Start of care" is stored as "01" under M0100.
        assertEquals("01", determined.get("M0100"));
        assertEquals("2.00", determined.get("SPEC"));
        assertEquals(1, saved.getMeasures().size());
        assertFalse(saved.getAssessmentHistory().isEmpty());
    }

    /** A system administrator of no agency finishes an assessment (no abstractor, a warning): he is its abstractor. */
    @Test
    public void aUserWithoutAnAgencyIsTheAbstractor() throws Exception {
        // The user row gets only an id and roles, so it belongs to no agency.
        execute("INSERT INTO USERS (ID, ROLES) VALUES (?, ?)", "noagency", "System Administrator");
        ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        // Kept so the cleanup can delete "noagency" and sign the earlier user back in.
        signedIn = (User) session.getAttribute("USER");
        session.setAttribute("USER", CommonManager.newInstance().findUserByUserId("noagency"));
        // The confirm flag is true because this user's finish raises warnings that must be
        // answered OK before the wizard completes.
        assertNotNull("the assessment editor", finishNewAssessment(true));
        assertEquals("noagency", new TopicDAO().find(added.get(0)).getAbstractor());
    }

    /** Job 17: a stored assessment opens in the wizard with its determinations, and no conflict is reported. */
    @Test
    public void reopeningAnAssessmentKeepsItsDeterminations() throws Exception {
        assertNotNull("the assessment editor", finishNewAssessment(false));
        activateWindow();
        final CaseWizard wizard = new CaseWizard();
        // Here the wizard is given a selection holding the stored row instead of a patient, so it
        // opens that assessment.
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(new TopicLTDAO().find(added.get(0))));
        final List<String> messages = new ArrayList<String>();
        final Display display = Display.getCurrent();
        // Polls every 50 ms while the wizard is open. A visible Errors shell has its labels
        // recorded and is closed, and polling goes on. Once the Assessment page shows with no
        // Errors shell, Cancel is pressed, which ends open().
        display.timerExec(50, new Runnable() {
            public void run() {
                Shell page = null;
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible() && "Errors".equals(shell.getText())) {
                        for (Label label : Shells.all(shell, Label.class)) {
                            messages.add(label.getText());
                        }
                        shell.close();
                        page = null;
                        break;
                    } else if (shell.isVisible() && "Assessment".equals(shell.getText())) {
                        page = shell;
                    }
                }
                if (page == null) {
                    display.timerExec(50, this);
                } else {
                    Shells.click(Shells.button(page, "Cancel"));
                }
            }
        });
        new CaseWizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard).open();
        // "[]" means no Errors dialog appeared while the stored assessment was loading.
        assertEquals("[]", messages.toString());
        Map<String, String> determined = new HashMap<String, String>();
        // After Cancel the wizard still holds the topic it loaded, so its determinations are read
        // from there.
        for (AssessmentDetermination ad : ((Topic) wizard.getCartTopicRequest().getTopicDAO()).getAssessmentDetermination()) {
            determined.put(ad.getQuestionCode(), ad.getName());
        }
        assertEquals("01", determined.get("M0100"));
        assertEquals("2.00", determined.get("SPEC"));
    }
}
