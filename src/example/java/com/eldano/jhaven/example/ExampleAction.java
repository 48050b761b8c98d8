/*
 * Runs one screen call per workbench menu item, chosen by the last segment of the action's id.
 * Three ids open a dialog directly. "patientAssessments" and "newAssessment" first ask for a
 * patient id and look the patient up. Every other id asks for an assessment id and looks the topic
 * up. The workbench must call init before run, because run reads the stored window, and every
 * exception inside run ends in ExceptionHandler with a dialog.
 */
package com.eldano.jhaven.example;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.topic.ui.actions.AbstractionSearchEditorAction;
import com.eldano.jhaven.topic.ui.dialog.AppDialog;
import com.eldano.jhaven.topic.ui.dialog.CreateReabDialog;
import com.eldano.jhaven.topic.ui.dialog.EnforcementDialog;
import com.eldano.jhaven.topic.ui.dialog.MDSTypeDialog;
import com.eldano.jhaven.topic.ui.util.TopicReloader;
import com.eldano.jhaven.topic.ui.wizard.CaseWizard;
import com.eldano.jhaven.topic.ui.wizard.CaseWizardDialog;

/**
 * Does the part of the application's other plug-ins: each menu item makes one public call of the
 * assessment screens that no class of theirs makes.
 */
public class ExampleAction implements IWorkbenchWindowActionDelegate {

    /**
     * Set only by init and read by run for its shell, its workbench and the search action's init.
     */
    private IWorkbenchWindow window;

    public void run(IAction action) {
        Shell shell = window.getShell();
        // Keeps only the text after the last dot: "x.example.reload" gives "reload", and an id
        // with no dot stays whole because lastIndexOf returns -1.
        String call = action.getId().substring(action.getId().lastIndexOf('.') + 1);
        try {
            if (call.equals("application")) {
                new AppDialog(shell).open();
            } else if (call.equals("mdsType")) {
                new MDSTypeDialog().open(shell);
            } else if (call.equals("enforcement")) {
                new EnforcementDialog(shell).open();
            } else if (call.equals("patientAssessments")) {
                // ask returns null on Cancel; "PA1" only fills the field in advance.
                String id = ask(shell, "Patient id", "PA1");
                // Cancel skips the lookup, and both Cancel and a patient that is not found leave
                // null, so nothing below runs.
                Patient patient = id == null ? null : new PatientDAO().find(id);
                if (patient != null) {
                    // The patient list hands the patient to the Assessment Search, which lists his
                    // assessments when it takes the focus.
                    SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId())
                        .setAttribute("patientAssessmentLookup", patient);
                    // A fresh search action is built for each call, given this window, and run
                    // with this menu item's action.
                    AbstractionSearchEditorAction search = new AbstractionSearchEditorAction();
                    search.init(window);
                    search.run(action);
                }
            } else if (call.equals("newAssessment")) {
                String id = ask(shell, "Patient id", "PA1");
                Patient patient = id == null ? null : new PatientDAO().find(id);
                if (patient != null) {
                    // The wizard dialog takes the active shell when it is built.
                    activate(shell);
                    CaseWizard wizard = new CaseWizard();
                    // The patient goes to the wizard before the dialog is built around it.
                    wizard.init(window.getWorkbench(), patient);
                    new CaseWizardDialog(shell, wizard).open();
                }
            } else {
                // Reached by "reload" and by any id not matched above, so an unknown id also ends
                // up opening the creation dialog below.
                String id = ask(shell, "Assessment id", "T1");
                Topic topic = id == null ? null : new TopicDAO().find(id);
                // A found topic under "reload" is reloaded by the entered id; with any other id it
                // goes to the dialog below.
                if (topic != null && call.equals("reload")) {
                    TopicReloader.initiate(id);
                } else if (topic != null) {
                    CreateReabDialog dialog = new CreateReabDialog();
                    // The dialog takes an array of topics; here it holds the one found.
                    dialog.setModels(new Topic[] { topic });
                    dialog.open(shell);
                }
            }
        } catch (Exception e) {
            // Logs the failure and, because of true, also shows it in an error dialog.
            ExceptionHandler.handleException(e, true);
        }
    }

    /** Makes the window's shell the active one again once the input dialog has closed. */
    private static void activate(Shell shell) {
        // After asking for activation, pumps the display's events until some shell is active or
        // 5000 ms have passed.
        shell.forceActive();
        long end = System.currentTimeMillis() + 5000;
        while (shell.getDisplay().getActiveShell() == null && System.currentTimeMillis() < end) {
            // With no event waiting, sleep blocks until one arrives, so the deadline is checked
            // only between events.
            if (!shell.getDisplay().readAndDispatch()) {
                shell.getDisplay().sleep();
            }
        }
    }

    /** The value the user enters, or null on Cancel. */
    private static String ask(Shell shell, String what, String initial) {
        // The null validator accepts any text, including an empty one.
        InputDialog dialog = new InputDialog(shell, "Example", what, initial, null);
        // getValue is read only after OK, so Cancel or closing the dialog yields null.
        return dialog.open() == Window.OK ? dialog.getValue() : null;
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }

    /**
     * Stores the window that run later needs.
     */
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }
}
