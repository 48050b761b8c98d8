/*
 * Tests the assessment editor end to end against the running workbench and database. Before each
 * test the seeded assessment T1 is opened from the search editor as a user opens it, answering
 * "Outdated Assessment" on the way; after each, all editors close with "Stop" warnings dismissed
 * and T1's status and completion date are written back. Helpers find form fields by question code,
 * type with a FocusOut, run toolbar actions while capturing native messages, and read stored
 * answers from TopicDAO. Dialogs are answered by a display timer that polls the open shells every
 * 100 ms while an action runs.
 */
package com.eldano.jhaven.topic.ui.workbench;

import static com.eldano.jhaven.topic.ui.dialog.Shells.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.ifmc.qms.datamodel.Question;
import com.eldano.jhaven.topic.ui.Messages;
import com.eldano.jhaven.topic.ui.editors.TimerContribution;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.ifmc.qms.edit.engine.data.ValidationError;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.ui.forms.TopicDetailForm;
import org.ifmc.qms.topic.ui.forms.TopicFormPage;
import org.ifmc.qms.topic.ui.parts.GraphicalTopicViewer;
import org.ifmc.qms.ui.forms.IFormContainer;
import org.ifmc.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.MultipleChoiceFieldEditor2d;
import org.ifmc.qms.ui.model.attribute.editor.PropertyEditor;
import org.ifmc.qms.ui.model.attribute.editor.StringFieldEditor;
import org.ifmc.qms.util.PerspectiveUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.util.LockTableUtil;
import com.eldano.jhaven.topic.ui.edit.editors.AbstractionEditor;
import com.eldano.jhaven.topic.ui.edit.editors.AbstractionEditorInput;
import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditor;
import com.eldano.jhaven.topic.ui.master.detail.QuestionPage;
import com.eldano.qutf.ui.model.attribute.editor.AbstractChoiceItem;

/** The assessment editor, opened from the Assessment Search the way a user opens it. */
public class AssessmentEditorTest {

    /**
     * Session of the current perspective; tests put the patient to look up and the 508 flag on it.
     */
    private final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    private AbstractionMasterDetailEditor editor;
    /**
     * T1's status and completion date as seeded, written back in closeEditors because tests save
     * over them.
     */
    private String status;
    private java.util.Date completed;

    /** Searches Mary Jones' assessments and presses Edit Assessment on the first row. */
    @Before
    public void openSeededAssessment() throws Exception {
        // Read before anything opens, so teardown restores these values whatever a test saves.
        Topic seeded = new TopicDAO().find("T1");
        status = seeded.getStatus();
        completed = seeded.getCompleteDate();
        final AbstractionEditor search = (AbstractionEditor) page.openEditor(new AbstractionEditorInput(),
            "com.eldano.jhaven.app.topic.ui.edit.editors.abstractioneditor");
        // Put in the session before the search gets focus, so Edit Assessment below works on PA1's
        // first assessment.
        session.setAttribute("patientAssessmentLookup", new PatientDAO().find("PA1"));
        search.setFocus();
        // A saved completion date (M0090) over 36 months old asks whether to open it.
        answering("Outdated Assessment", "&Yes", new Runnable() {
            public void run() {
                click(button(search.getSite().getShell(), "&Edit Assessment"));
                settle();
            }
        });
        // The assessment editor is now active; its shell is forced active and the queue drained so
        // later events reach it.
        editor = (AbstractionMasterDetailEditor) page.getActiveEditor();
        editor.getSite().getShell().forceActive();
        settle();
    }

    @After
    public void closeEditors() throws Exception {
        // Closing all editors brings the search editor up while the assessment is still open,
        // which can raise "Stop"; those are closed so teardown does not stall.
        whileStopWarningsClosed(new Runnable() {
            public void run() {
                page.closeAllEditors(false);
                settle();
            }
        });
        // A fresh load, so answers the test saved stay and only status and completion date are
        // reset.
        Topic topic = new TopicDAO().find("T1");
        topic.setStatus(status);
        // A saved completion date over 36 months old would make the next open ask "Outdated Assessment".
        topic.setCompleteDate(completed);
        new TopicDAO().save(topic);
    }

    /** Runs what the editors queued on the UI thread. */
    private static void settle() {
        // readAndDispatch returns false once the queue is empty, ending the loop; timers not yet
        // due are not waited for.
        Display display = Display.getCurrent();
        while (display.readAndDispatch()) {
        }
    }

    /** Runs the action, closing the editor's "Stop" warning, raised when the search editor comes to the top
     * while the assessment editor is open. */
    private static void whileStopWarningsClosed(Runnable action) {
        answering("Stop", null, action);
    }

    /**
     * Runs the action; each dialog with this title it opens is answered with the button (null: closed).
     *
     * @return how many were answered
     */
    private static int answering(final String title, final String label, Runnable action) {
        final Display display = Display.getCurrent();
        // One-element array, because the anonymous closer can only change a final variable through
        // its contents.
        final int[] answered = { 0 };
        Runnable closer = new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (title.equals(shell.getText()) && shell.isVisible()) {
                        answered[0]++;
                        if (label == null) {
                            shell.close();
                        } else {
                            click(button(shell, label));
                        }
                    }
                }
                // Re-arms itself, so a matching dialog opened at any point during the action,
                // including inside a modal loop, is caught within about 100 ms.
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closer);
        try {
            action.run();
        } finally {
            // A delay of -1 cancels the pending closer, also when the action throws, so later
            // dialogs are not answered by it.
            display.timerExec(-1, closer);
        }
        // Counts one per pass for each visible matching shell; a dialog still open on the next
        // pass would be counted again.
        return answered[0];
    }

    private QuestionPage questions() {
        return editor.getBlock().getDetailPage().getQuestionPage();
    }

    private PropertyEditor field(String code) {
        // Searches every form of the question page's container in order; the first field editor
        // whose question name equals the code is returned, and no match fails the test.
        IFormContainer container = ((TopicFormPage) ((GraphicalTopicViewer) questions().getViewer()).getContainer()).getForm();
        for (int i = 0; i < container.size(); i++) {
            for (PropertyEditor e : ((TopicDetailForm) container.get(i)).getFormEditors()) {
                if (code.equals(e.getQuestion().getName())) {
                    return e;
                }
            }
        }
        throw new AssertionError("no field " + code);
    }

    /** Types into a text field and leaves it, as a user does. */
    private void type(String code, String value) {
        // FocusOut is sent after setText as leaving the field does; tests read the field's value
        // only after this.
        Text text = ((StringFieldEditor) field(code).getFieldEditor(null)).getTextControl();
        text.setText(value);
        text.notifyListeners(SWT.FocusOut, new Event());
    }

    private static String savedAnswer(String code) throws Exception {
        // Read from a fresh load of T1, so it shows what Save wrote, not the editor's state; null
        // when no answer row has the code.
        for (Answer a : new TopicDAO().find("T1").getAnswers()) {
            if (code.equals(a.getQuestionCode())) {
                return a.getName();
            }
        }
        return null;
    }

    /** Runs the assessment editor's action with this id as its toolbar button does; returns the messages shown. */
    private List<String> runAction(String id) {
        // Editor toolbar items may be wrapped in SubContributionItem, so the inner item is
        // unwrapped before the cast.
        IContributionItem item = editor.getEditorSite().getActionBars().getToolBarManager().find(id);
        assertNotNull("toolbar item " + id, item);
        if (item instanceof SubContributionItem) {
            item = ((SubContributionItem) item).getInnerItem();
        }
        final ActionContributionItem action = (ActionContributionItem) item;
        // The action runs directly rather than through a toolbar click, and every native message
        // it shows is collected in order.
        return NativeDialogs.messagesShownBy(new Runnable() {
            public void run() {
                action.getAction().run();
            }
        });
    }

    /** The toolbar item of the assessment editor that this type is, or whose action has this text. */
    private IContributionItem toolbarItem(Class<?> type, String text) {
        for (IContributionItem item : editor.getEditorSite().getActionBars().getToolBarManager().getItems()) {
            if (item instanceof SubContributionItem) {
                item = ((SubContributionItem) item).getInnerItem();
            }
            // With text null the first item of the type is returned; otherwise the item must be an
            // ActionContributionItem whose action text matches.
            if (type.isInstance(item) && (text == null || text.equals(((ActionContributionItem) item).getAction().getText()))) {
                return item;
            }
        }
        throw new AssertionError("no toolbar item " + text);
    }

    private List<String> questionsShown() {
        TreeViewer tree = editor.getBlock().getViewer().getTreeViewer();
        // Expanded first so items under collapsed nodes exist to be walked.
        tree.expandAll();
        List<String> names = new ArrayList<String>();
        questions(tree.getTree().getItems(), names);
        return names;
    }

    private static void questions(TreeItem[] items, List<String> names) {
        for (TreeItem item : items) {
            // Only items whose data is a Question are named; all other items are walked but not
            // added.
            if (item.getData() instanceof Question) {
                names.add(((Question) item.getData()).getName());
            }
            questions(item.getItems(), names);
        }
    }

    /** The texts of the open report window, which is closed. */
    private static String reportText(String title) {
        Shell report = null;
        // The report window is the shell whose data is a JasperPrint; if several are open, the
        // last one found is used.
        for (Shell shell : Display.getCurrent().getShells()) {
            if (shell.getData() instanceof JasperPrint) {
                report = shell;
            }
        }
        assertNotNull("the report window", report);
        StringBuilder text = new StringBuilder();
        for (JRPrintPage p : ((JasperPrint) report.getData()).getPages()) {
            // Text elements of every page are joined, each followed by '|', so a report opening
            // with its heading yields "HHA Record Report|...".
            for (JRPrintElement element : p.getElements()) {
                if (element instanceof JRPrintText) {
                    text.append(((JRPrintText) element).getFullText()).append('|');
                }
            }
        }
        // The title is checked after the text is read, and the window is closed so it does not
        // stay open for later tests.
        assertEquals(title, report.getText());
        report.close();
        return text.toString();
    }

    private static void texts(Composite parent, List<String> out) {
        // Collects label and text contents depth-first through every nested composite.
        for (Control c : parent.getChildren()) {
            if (c instanceof Label) {
                out.add(((Label) c).getText());
            } else if (c instanceof Text) {
                out.add(((Text) c).getText());
            }
            if (c instanceof Composite) {
                texts((Composite) c, out);
            }
        }
    }

    /** Save stores an edited answer, and the timer's total, which the timer goes on from when opened again. */
    @Test
    public void anEditedAnswerMakesTheEditorDirtyAndSaveStoresIt() throws Exception {
        // Dispatches events for up to 5 seconds until the timer shows at least 2, so the total
        // saved below is at least that.
        TimerContribution timer = (TimerContribution) toolbarItem(TimerContribution.class, null);
        long end = System.currentTimeMillis() + 5000;
        while (timer.getTime() < 2 && System.currentTimeMillis() < end) {
            Display.getCurrent().readAndDispatch();
        }
        // The editor starts clean, so the dirty state can only come from the typed answer.
        assertFalse(editor.isDirty());
        type("M0018", "1234567893");
        assertEquals("1234567893", field("M0018").getValue());
        assertTrue(editor.isDirty());
        page.saveEditor(editor, false);
        assertFalse(editor.isDirty());
        assertEquals("1234567893", savedAnswer("M0018"));

        // Clears the answer and saves again, leaving T1 without it; this save also stores the
        // timer total checked below.
        type("M0018", "");
        page.saveEditor(editor, false);
        int saved = new TopicDAO().find("T1").getTotalAbstractionTime().intValue();
        assertTrue(saved >= 2);
        // Closing and reopening restores T1 and opens it fresh; the reopened timer must start from
        // at least the saved total.
        closeEditors();
        openSeededAssessment();
        assertTrue(((TimerContribution) toolbarItem(TimerContribution.class, null)).getTime() >= saved);
    }

    /** (M0150) "0" or "UK" disables the other payers until it is unticked; ticked, it is saved. */
    @Test
    public void anExclusivePayerDisablesTheOthersAndIsSaved() throws Exception {
        Shell shell = editor.getSite().getShell();
        List<Button> payers = new ArrayList<Button>();
        // Buttons for every choice of the payer field are found by their labels in the editor
        // shell.
        for (AbstractChoiceItem choice : ((MultipleChoiceFieldEditor2d) field("M0150").getFieldEditor(null)).getChoices()) {
            payers.add(button(shell, choice.getName()));
        }
        for (String exclusive : new String[] { "0 - None; no charge for current services", "UK - Unknown" }) {
            Button box = button(shell, exclusive);
            // Ticked first, then clicked, so the field sees the box already selected, as a user's
            // click leaves it.
            box.setSelection(true);
            click(box);
            for (Button other : payers) {
                // Only the exclusive box stays enabled; the failure message names the button that
                // did not match.
                assertEquals(other.getText(), other == box, other.isEnabled());
            }
            box.setSelection(false);
            click(box);
            assertTrue(button(shell, "2 - Medicare (HMO/managed care/Advantage plan)").isEnabled());
        }
        // The first choice is the one whose saved answer is "0".
        Button none = payers.get(0);
        none.setSelection(true);
        click(none);
        page.saveEditor(editor, false);
        assertEquals("0", savedAnswer("M0150"));

        // Unticked and saved again so T1 keeps no M0150 answer for other tests.
        none.setSelection(false);
        click(none);
        page.saveEditor(editor, false);
    }

    /** Each branch picked in (M0016) is saved with the assessment, and nothing fails on the way; the seeded one is picked last. */
    @Test
    public void aPickedBranchIsSaved() throws Exception {
        Combo branches = ((ComboBoxFieldEditor) field("M0016").getFieldEditor(null)).getComboField();
        List<RuntimeException> failed = new ArrayList<RuntimeException>();
        // Runtime exceptions on the display go to this list while branches are picked, and the
        // usual handler returns in finally; the list must end empty.
        Consumer<RuntimeException> logging = branches.getDisplay().getRuntimeExceptionHandler();
        branches.getDisplay().setRuntimeExceptionHandler(failed::add);
        try {
            // The seeded branch comes last, so T1 is left with the branch it started with.
            for (String pick : new String[] { "N - No branches", "IA00000001 - Ames" }) {
                branches.select(branches.indexOf(pick));
                branches.notifyListeners(SWT.Selection, new Event());
                branches.notifyListeners(SWT.FocusOut, new Event());
                page.saveEditor(editor, false);
                // The id is the text before the first space, for example "N - No branches" gives
                // "N".
                String id = pick.substring(0, pick.indexOf(' '));
                assertEquals(id, new TopicDAO().find("T1").getBranch().getBranchId());
                assertEquals(id, savedAnswer("M0016"));
            }
        } finally {
            branches.getDisplay().setRuntimeExceptionHandler(logging);
        }
        assertEquals(new ArrayList<RuntimeException>(), failed);
    }

    @Test
    public void saveAndValidateSetsTheStatusAndHippsAndPrintsTheEdits() throws Exception {
        // Save and Validate shows exactly one message, the notice about checking before export.
        assertEquals(
            java.util.Arrays.asList("Validation checks this assessment for submission. Before you export it, make sure its answers are complete and correct."),
            runAction("cart.cdac.cdacabstractor.manager.abstractor.cdac.vut.dataentry.master.detail.editor"));
        // Reloaded so the status and HIPPS value asserted are the stored ones.
        Topic topic = new TopicDAO().find("T1");
        // No payer (M0150) among 1-4 keeps the record from export-ready.
        assertEquals("COMPLETE", topic.getStatus());
        assertNotNull(topic.getHippsValue());
        // The stored HIPPS value must also be what the form's HIPPS field shows.
        assertEquals(topic.getHippsValue(), ((Text) ((StringFieldEditor) field("1. HIPPS").getFieldEditor(null)).getTextControl()).getText());
        List<ValidationError> edits = editor.getBlock().getEditViewer().getEditErrors();
        assertFalse(edits.isEmpty());

        click(button(editor.getSite().getShell(), "Print Error &Report"));
        // Print Error Report opens a report window whose text must contain the first edit's
        // message.
        String shown = reportText("01 - Jones, Mary 03-02-2011");
        assertTrue(shown, shown.contains(edits.get(0).getMessage()));
    }

    /** Save and Validate with edits on several items shows each edit once. */
    @Test
    public void saveAndValidateShowsEachEditOnce() throws Exception {
        // Two required dates are cleared, so validation must list exactly two rows, start of care
        // first, then birth date.
        type("M0030", "");
        type("M0066", "");
        try {
            runAction("cart.cdac.cdacabstractor.manager.abstractor.cdac.vut.dataentry.master.detail.editor");
            List<String> rows = new ArrayList<String>();
            for (TableItem row : editor.getBlock().getEditViewer().getTableViewer().getTable().getItems()) {
                rows.add(row.getText());
            }
            assertEquals(rows.toString(), 2, rows.size());
            assertTrue(rows.get(0), rows.get(0).endsWith("Start of Care Date is required."));
            assertTrue(rows.get(1), rows.get(1).endsWith("Birth Date is required."));
        } finally {
            // Puts the seeded dates back and saves, also when an assertion fails.
            type("M0030", "03-01-2011");
            type("M0066", "04-12-1938");
            page.saveEditor(editor, false);
        }
    }

    /** Save and Validate of an inactivation ("XX") without its completion date runs through: no error, the cursor given back. */
    @Test
    public void saveAndValidateOfAnInactivationRunsThrough() throws Exception {
        // T1 is closed and marked EXPORTED, so opening it raises "Exported Assessment", answered
        // by creating an inactivation record.
        closeEditors();
        ExportedAssessmentTest.setT1Status("EXPORTED");
        whenOpen("Exported Assessment", shell -> {
            choose(button(shell, "Create an inactivation record"));
            click(button(shell, "&OK"));
        });
        ExportedAssessmentTest.editT1FromSearch();
        editor = NewAssessmentTest.awaitAssessmentEditor(20000);
        // The inactivation is a separate topic; its id is kept to delete it afterwards.
        String inactivation = editor.getTopic().getId();
        try {
            Shell shell = editor.getSite().getShell();
            shell.forceActive();
            type("M0090", "");
            settle();
            // Captured before validation, so any cursor change made during it must have been
            // undone afterwards.
            Cursor cursor = shell.getCursor();
            // Zero answered "Error" dialogs means validation raised none.
            assertEquals(0, answering("Error", IDialogConstants.OK_LABEL, new Runnable() {
                public void run() {
                    runAction("cart.cdac.cdacabstractor.manager.abstractor.cdac.vut.dataentry.master.detail.editor");
                    settle();
                }
            }));
            assertSame(cursor, shell.getCursor());
        } finally {
            closeEditors();
            new TopicDAO().delete(new String[] { inactivation });
        }
    }

    @Test
    public void theTabsShowTheSnapshotOfPatientAgencyAndDetermination() {
        List<String> shown = new ArrayList<String>();
        Control tabs = ((StringFieldEditor) field("M0018").getFieldEditor(null)).getTextControl();
        // Climbs from the M0018 text field to its enclosing CTabFolder, then collects the texts
        // under it.
        while (!(tabs instanceof CTabFolder)) {
            tabs = tabs.getParent();
        }
        texts((Composite) tabs, shown);
        assertTrue(shown.toString(), shown.contains("Jones"));
        assertTrue(shown.toString(), shown.contains("Riverside Home Health"));
        assertTrue(shown.toString(), shown.contains("1 - Start of care-further visits planned"));
    }

    @Test
    public void theAnsweredQuestionsFilterHidesAnsweredQuestionsUntilToggledOff() {
        Action filter = (Action) ((ActionContributionItem) toolbarItem(ActionContributionItem.class, "Answered Questions")).getAction();
        // Starts checked, hiding answered questions such as M0010 while unanswered ones such as
        // M0032 stay listed.
        assertTrue(filter.isChecked());
        assertFalse(questionsShown().contains("M0010"));
        assertTrue(questionsShown().contains("M0032"));
        // setChecked then run is what a toggle press does; afterwards answered questions are
        // listed again.
        filter.setChecked(false);
        filter.run();
        assertTrue(questionsShown().contains("M0010"));
    }

    @Test
    public void pauseStopsTheTimerUntilTheDialogIsClosed() {
        final TimerContribution timer = (TimerContribution) toolbarItem(TimerContribution.class, null);
        final Action pause = (Action) ((ActionContributionItem) toolbarItem(ActionContributionItem.class, "Pause")).getAction();
        final Display display = Display.getCurrent();
        final int[] seen = new int[2];
        // Armed before pause.run, which does not return while the Paused dialog is open: 200 ms in
        // the time is read, 2500 ms later read again and the dialog answered with OK.
        display.timerExec(200, new Runnable() {
            public void run() {
                seen[0] = timer.getTime();
                display.timerExec(2500, new Runnable() {
                    public void run() {
                        seen[1] = timer.getTime();
                        for (Shell shell : display.getShells()) {
                            if ("Paused".equals(shell.getText())) {
                                click(button(shell, IDialogConstants.OK_LABEL));
                            }
                        }
                    }
                });
            }
        });
        pause.run();
        // Equal readings show the timer did not advance while paused.
        assertEquals(seen[0], seen[1]);
        // Dispatches events for 2.5 seconds after the dialog closes, so the running timer must
        // pass the paused reading.
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            display.readAndDispatch();
        }
        assertTrue(timer.getTime() > seen[1]);
    }

    @Test
    public void theScreenDescriptionIsShownIn508Mode() throws Exception {
        // The editor is reopened with the 508 flag set; finally turns the flag off again for the
        // other tests.
        closeEditors();
        session.setAttribute("enable508features", "true");
        try {
            openSeededAssessment();
            // The accessibility action shows one message, the screen description from Messages.
            assertEquals(Arrays.asList(Messages.getString("AbstractionMasterDetailBlock.Assessment.508ScreenDescription")),
                runAction("cart.cdac.admin.manager.abstractor.ui.accessible.patient.viewonly.dataentry.action"));
        } finally {
            session.setAttribute("enable508features", "false");
        }
    }

    @Test
    public void printsTheAssessmentReport() {
        runAction("com.eldano.jhaven.topic.ui.actions.ReportAssessmentAction");
        // The first text element of the report is its heading.
        assertTrue(reportText("Jones, Mary").startsWith("HHA Record Report|"));
    }

    /** Closing another part (the Assessment Search) keeps the lock of the open assessment. */
    @Test
    public void closingAnotherPartKeepsTheLock() throws Exception {
        // Exactly one search editor is open, the one the setup used.
        final IEditorReference[] search = page.findEditors(null, "com.eldano.jhaven.app.topic.ui.edit.editors.abstractioneditor", IWorkbenchPage.MATCH_ID);
        assertEquals(1, search.length);
        whileStopWarningsClosed(new Runnable() {
            public void run() {
                page.closeEditors(search, false);
                settle();
            }
        });
        assertNotNull(page.findEditor(editor.getEditorInput()));
        // T1 keeps exactly one row lock after the search editor closes.
        assertEquals(1, LockTableUtil.getRowLocks("T1", "topic", false).size());
    }

    /** Focus asked for just before the assessment closes does not hold the screen up. */
    @Test
    public void aFocusRequestForAClosedAssessmentDoesNotFreezeTheScreen() {
        // Focus is asked for on the question page and the editor closed in the same run; the whole
        // sequence must finish within 10 seconds.
        long start = System.currentTimeMillis();
        whileStopWarningsClosed(new Runnable() {
            public void run() {
                questions().setFocus();
                page.closeEditor(editor, false);
                settle();
            }
        });
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    @Test
    public void closingTheAssessmentReleasesItsLock() throws Exception {
        // The session must be in client mode, and T1 holds one row lock while open.
        assertEquals(Boolean.TRUE, session.getAttribute("client"));
        assertEquals(1, LockTableUtil.getRowLocks("T1", "topic", false).size());
        // The search editor comes to the top as this one closes: that raises no "Stop" warning.
        assertEquals(0, answering("Stop", null, new Runnable() {
            public void run() {
                // Closed through the editor's own toolbar action; afterwards the editor is gone
                // and T1 holds no row lock.
                runAction("com.eldano.jhaven.topic.ui.actions.assessment.CloseTopicEditorAction");
                settle();
            }
        }));
        assertNull(page.findEditor(editor.getEditorInput()));
        assertEquals(0, LockTableUtil.getRowLocks("T1", "topic", false).size());
    }
}
