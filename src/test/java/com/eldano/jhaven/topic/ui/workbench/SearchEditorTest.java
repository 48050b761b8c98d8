package com.eldano.jhaven.topic.ui.workbench;

import static com.eldano.jhaven.topic.ui.dialog.Shells.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.rcp.session.RCPSessionManager;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.eldano.jhaven.app.Perspective;
import com.eldano.jhaven.app.SignIn;
import com.eldano.jhaven.dao.AuditTableDAO;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.util.LockTableUtil;
import com.eldano.jhaven.topic.ui.Messages;
import com.eldano.jhaven.topic.ui.edit.editors.AbstractionEditor;
import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditor;

/**
 * The Assessment Search editor as a user drives it: opened from the File menu, searched through
 * its form, its rows chosen in the table and acted on with its buttons and editor actions. Rows
 * added here (of John Smith, PA2, or of the hidden Ruth Baker, PA3) are deleted again, with their
 * audit rows and the locks on T1.
 */
public class SearchEditorTest {

    private final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    private final List<String> added = new ArrayList<String>();
    private AbstractionEditor editor;
    /** The messages of the dialogs answered. */
    private final List<String> answers = new ArrayList<String>();

    @Before
    public void noTempViewOnly() {
        session.setAttribute("tempViewOnly", "false");
    }

    /** Runs what the screens left for later on the UI thread. */
    private static void flush() {
        while (Display.getCurrent().readAndDispatch()) {
            // until none is left
        }
    }

    /** Runs the action; each dialog with this title that opens meanwhile is answered with the button. */
    private static void answering(final String title, final String buttonText, Runnable action) {
        final Display display = Display.getCurrent();
        Runnable answer = new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (title.equals(shell.getText()) && shell.isVisible()) {
                        click(button(shell, buttonText));
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, answer);
        try {
            action.run();
        } finally {
            display.timerExec(-1, answer);
        }
    }

    /**
     * Closes every editor. The assessment editor warns ("Stop") when another editor comes to the
     * top while it is open, as the search does while it closes: that warning is answered OK.
     */
    private void closeAll() {
        answering("Stop", IDialogConstants.OK_LABEL, () -> {
            flush();
            page.closeAllEditors(false);
            flush();
        });
    }

    @After
    public void restore() throws Exception {
        closeAll();
        signInAs(System.getProperty("jhaven.user"));
        session.setAttribute("tempViewOnly", "false");
        session.setAttribute("enable508features", "false");
        for (LockTable lock : LockTableUtil.getRowLocks("T1", "topic", false)) {
            LockTableUtil.delete(lock);
        }
        for (String id : added) {
            if (new TopicDAO().find(id) != null) {
                new TopicDAO().delete(new TopicDAO().find(id));
            }
            CriteriaQuery q = new CriteriaQuery();
            q.add(Restrictions.eq("atTableKey", id));
            new AuditTableDAO().delete(new AuditTableDAO().find(q).toArray());
        }
    }

    private void signInAs(String user) {
        String setting = System.getProperty("jhaven.user");
        System.setProperty("jhaven.user", user);
        try {
            assertNotNull(SignIn.signIn(Perspective.ID));
        } finally {
            System.setProperty("jhaven.user", setting);
        }
    }

    /** An assessment of the patient, deleted after the test. */
    private String addAssessment(String patient, String abstractor) throws Exception {
        Topic topic = new Topic();
        topic.setPatient(new PatientDAO().find(patient));
        topic.setName("1 - Start of care-further visits planned");
        topic.setVersion("2.0");
        topic.setCorrectionNumber("00");
        topic.setStatus("IN_USE");
        topic.setAbstractor(abstractor);
        new TopicDAO().save(topic);
        added.add(topic.getId());
        return topic.getId();
    }

    /** Opens the search from the File menu. */
    private AbstractionEditor open() {
        StartTest.runFileMenuItem("com.eldano.jhaven.topic.ui.actions.AbstractionSearchEditorAction");
        editor = (AbstractionEditor) page.getActiveEditor();
        return editor;
    }

    private Shell shell() {
        return editor.getSite().getShell();
    }

    private Table table() {
        return find(shell(), Table.class);
    }

    /** Fills the text after the label, or leaves it empty for null, and presses Search. */
    private List<String> search(String label, String text) {
        if (label != null) {
            Text field = textAfter(shell(), label + ":");
            field.setText(text);
        }
        return NativeDialogs.messagesShownBy(() -> click(button(shell(), "&Search")));
    }

    private static Text textAfter(Composite parent, String label) {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Label && label.equals(((Label) children[i]).getText())) {
                return (Text) children[i + 2];
            }
            Text found = children[i] instanceof Composite ? textAfter((Composite) children[i], label) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The ids of the table's rows. */
    private Set<String> rows() {
        Set<String> ids = new HashSet<String>();
        for (TableItem item : table().getItems()) {
            ids.add(((TopicLT) item.getData()).getId());
        }
        return ids;
    }

    /** Selects the row of the assessment as a click does. */
    private void select(String id) {
        Table table = table();
        for (int i = 0; i < table.getItemCount(); i++) {
            if (((TopicLT) table.getItem(i).getData()).getId().equals(id)) {
                table.setSelection(i);
                table.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        fail("no row " + id);
    }

    /** When a dialog with this title opens, its message is kept in the answers and the button is pressed. */
    private void answer(String title, final String buttonText) {
        whenOpen(title, dialog -> {
            for (Label label : all(dialog, Label.class)) {
                if (label.getText().length() > 0) {
                    answers.add(label.getText());
                }
            }
            click(button(dialog, buttonText));
        });
    }

    private Button labelled(String key) {
        return button(shell(), Messages.getString(key));
    }

    private Set<String> set(String... ids) {
        return new HashSet<String>(Arrays.asList(ids));
    }

    /** Job 1 and 2: the search form finds by its criteria and says when nothing is found. */
    @Test
    public void searchFindsByCriteriaAndTellsWhenNothingIsFound() {
        open();
        assertEquals("Assessment Search", editor.getTitle());
        assertEquals(Collections.emptyList(), search("Patient Last Name", "jones"));
        assertEquals(set("T1"), rows());
        answer("Search Error", IDialogConstants.OK_LABEL);
        search("Patient Last Name", "Nobody");
        answer("Search Error", IDialogConstants.OK_LABEL);
        textAfter(shell(), "Patient Last Name:").setText("");
        search("Effective Date", "01-01-1990");
        assertEquals(Arrays.asList("No data was found.  Please refine your search.",
            "No data was found.  Please refine your search.\n\nNOTE:  Dates are in MM-DD-YYYY format."), answers);
    }

    /** Job 2: the rows each role sees, and the agency criterion for system admins only. */
    @Test
    public void eachRoleSeesItsRows() throws Exception {
        String system = addAssessment("PA2", "SYSTEM");
        String cdac = addAssessment("PA2", "cdac");
        Set<String> all = set("T1", system, cdac);
        assertEquals(all, rowsSeenBy("admin", true));
        assertEquals(set(system, cdac), rowsSeenBy("cdac", false));
        assertEquals(all, rowsSeenBy("dataentry", false));
        assertEquals(all, rowsSeenBy("viewonly", false));
        assertEquals(set(system), rowsSeenBy("SYSTEM", false));
    }

    private Set<String> rowsSeenBy(String user, boolean agency) {
        closeAll();
        signInAs(user);
        open();
        assertEquals(agency, hasLabel("Agency:"));
        search(null, null);
        Set<String> rows = rows();
        rows.retainAll(added);
        if (rows().contains("T1")) {
            rows.add("T1");
        }
        return rows;
    }

    private boolean hasLabel(String text) {
        for (Label label : all(shell(), Label.class)) {
            if (text.equals(label.getText())) {
                return true;
            }
        }
        return false;
    }

    /** Job 3: a patient left in the session by another screen gets his assessments listed, once. */
    @Test
    public void aPatientHandedOverIsSearched() throws Exception {
        session.setAttribute("patientAssessmentLookup", new PatientDAO().find("PA1"));
        open();
        assertEquals(set("T1"), rows());
        assertNull(session.getAttribute("patientAssessmentLookup"));
    }

    /**
     * Job 4: Edit opens the assessment editor and locks the row in client mode; a row locked by
     * another user is refused on a double-click.
     */
    @Test
    public void editOpensTheAssessmentAndALockOfAnotherUserRefusesIt() throws Exception {
        boolean client = (Boolean) session.getAttribute("client");
        Topic before = new TopicDAO().find("T1");
        try {
            editAndRefuse(client);
        } finally {
            // opening saves the assessment: its status and completion date are put back
            Topic after = new TopicDAO().find("T1");
            after.setStatus(before.getStatus());
            after.setCompleteDate(before.getCompleteDate());
            new TopicDAO().save(after);
        }
    }

    private void editAndRefuse(boolean client) {
        open();
        search("Patient Last Name", "Jones");
        select("T1");
        answering("Outdated Assessment", "&Yes", () -> click(labelled("AbstractionEditor.Edit.label")));
        assertTrue(page.getActiveEditor() instanceof AbstractionMasterDetailEditor);
        assertEquals(client ? 1 : 0, LockTableUtil.getRowLocks("T1", "topic", false).size());
        // the Assessment Search item, hidden while the assessment is open, is back once it closes
        String searchItem = "com.eldano.jhaven.topic.ui.actions.AbstractionSearchEditorAction";
        assertFalse(visible(searchItem));
        answering("Stop", IDialogConstants.OK_LABEL, () -> {
            flush();
            page.closeEditor(page.getActiveEditor(), false);
            flush();
        });
        assertTrue(visible(searchItem));
        closeAll();
        assertTrue(visible(searchItem));
        assertEquals(0, LockTableUtil.getRowLocks("T1", "topic", false).size());
        if (!client) {
            return;
        }
        LockTableUtil.createLock("topic", "T1", "cdac");
        open();
        search("Patient Last Name", "Jones");
        select("T1");
        // the outdated prompt comes first when the completion date is over 36 months old
        assertEquals(Arrays.asList("Assessment has been locked by: cdac"), NativeDialogs.messagesShownBy(() ->
            answering("Outdated Assessment", "&Yes", () -> table().notifyListeners(SWT.DefaultSelection, new Event()))));
        // two locks refuse even when one is the user's own
        LockTableUtil.createLock("topic", "T1", "admin");
        List<String> shown = NativeDialogs.messagesShownBy(() ->
            answering("Outdated Assessment", "&Yes", () -> table().notifyListeners(SWT.DefaultSelection, new Event())));
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("Assessment has been locked by multiple users: "));
        assertSame(editor, page.getActiveEditor());
        assertEquals(1, page.getEditorReferences().length);
    }

    /** Job 7: the View Only checkbox makes later opens read-only, without a lock, and disables Delete. */
    @Test
    public void viewOnlyCheckboxOpensReadOnly() {
        open();
        search("Patient Last Name", "Jones");
        select("T1");
        Button viewOnly = labelled("AbstractionEditor.ViewOnly.label");
        viewOnly.setSelection(true);
        viewOnly.notifyListeners(SWT.Selection, new Event());
        assertEquals("true", session.getAttribute("tempViewOnly"));
        assertFalse(labelled("AbstractionEditor.Delete.label").isEnabled());
        Button view = labelled("AbstractionEditor.View.label");
        click(view);
        assertTrue(page.getActiveEditor() instanceof AbstractionMasterDetailEditor);
        assertEquals(0, LockTableUtil.getRowLocks("T1", "topic", false).size());
    }

    /** A view-only user gets View instead of Edit, and neither the checkbox nor Delete. */
    @Test
    public void aViewOnlyUserOnlyViews() {
        signInAs("viewonly");
        open();
        assertNotNull(labelled("AbstractionEditor.View.label"));
        assertNull(labelled("AbstractionEditor.Edit.label"));
        assertNull(labelled("AbstractionEditor.ViewOnly.label"));
        assertNull(labelled("AbstractionEditor.Delete.label"));
    }

    /** The Del key released in the table. */
    private void pressDel() {
        Event key = new Event();
        key.keyCode = 127;
        table().notifyListeners(SWT.KeyUp, key);
    }

    /** Job 8: Delete asks first; OK deletes the row and writes its audit row. The Del key does the same. */
    @Test
    public void deleteAsksThenDeletesAndAudits() throws Exception {
        String id = addAssessment("PA2", "admin");
        open();
        search("Patient Last Name", "Smith");
        select(id);
        answer(Messages.getString("AbstractionEditor.ConfirmSingleDelete.title"), "&Cancel");
        click(labelled("AbstractionEditor.Delete.label"));
        assertNotNull(new TopicDAO().find(id));
        answer(Messages.getString("AbstractionEditor.ConfirmSingleDelete.title"), "&OK");
        pressDel();
        assertNull(new TopicDAO().find(id));
        assertFalse(rows().contains(id));
        CriteriaQuery q = new CriteriaQuery();
        q.add(Restrictions.eq("atTableKey", id));
        q.add(Restrictions.eq("atEvent", "D"));
        q.add(Restrictions.eq("atUpdatedUser", "admin"));
        assertEquals(1, new AuditTableDAO().count(q));
    }

    /** With 508 features a delete is followed by a message naming the patient. */
    @Test
    public void deleteWith508FeaturesSaysWhatWasDeleted() throws Exception {
        session.setAttribute("enable508features", "true");
        String id = addAssessment("PA2", "admin");
        open();
        search("Patient Last Name", "Smith");
        select(id);
        answer(Messages.getString("AbstractionEditor.ConfirmSingleDelete.title"), "&OK");
        assertEquals(Arrays.asList("The assessment of John Smith was deleted. Deleted"),
            NativeDialogs.messagesShownBy(() -> click(labelled("AbstractionEditor.Delete.label"))));
        assertNull(new TopicDAO().find(id));
    }

    /** Delete is disabled for a locked row and refused for a hidden patient's. */
    @Test
    public void lockedOrHiddenRowsAreNotDeleted() throws Exception {
        String hidden = addAssessment("PA3", "admin");
        LockTableUtil.createLock("topic", "T1", "cdac");
        open();
        search(null, null);
        select("T1");
        assertFalse(labelled("AbstractionEditor.Delete.label").isEnabled());
        pressDel();
        assertNotNull(new TopicDAO().find("T1"));
        select(hidden);
        answer("Patients Hidden", IDialogConstants.OK_LABEL);
        click(labelled("AbstractionEditor.Delete.label"));
        assertNotNull(new TopicDAO().find(hidden));
        assertEquals(1, answers.size());
    }

    /**
     * Job 9: a CDAC user changes the status; the row is then locked for adjudication: found again,
     * it can be selected, is not deleted and refuses another change.
     */
    @Test
    public void cdacModifiesTheStatus() throws Exception {
        signInAs("cdac");
        String id = addAssessment("PA2", "SYSTEM");
        open();
        search("Patient Last Name", "Smith");
        select(id);
        answer(Messages.getString("AbstractionEditor.ConfirmModifyStatus.title"), IDialogConstants.OK_LABEL);
        whenOpen("Change Status", dialog -> {
            Combo combo = find(dialog, Combo.class);
            combo.select(combo.indexOf("DATA_ENTRY"));
            combo.notifyListeners(SWT.Selection, new Event());
            click(button(dialog, "&OK"));
        });
        click(labelled("AbstractionEditor.ModifyStatus.label"));
        Topic topic = new TopicDAO().find(id);
        assertEquals("DATA_ENTRY", topic.getStatus());
        assertNotNull(topic.getReabCompleteDate());
        search("Patient Last Name", "Smith");
        select(id);
        assertFalse(labelled("AbstractionEditor.Delete.label").isEnabled());
        answer("Abstraction Locked", IDialogConstants.OK_LABEL);
        click(labelled("AbstractionEditor.ModifyStatus.label"));
        assertEquals(2, answers.size());
    }

    /** Whether the File menu item with this id shows: hidden while an editor hides its action set. */
    private static boolean visible(String id) {
        MenuManager file = (MenuManager) RCPSessionManager.newInstance().getCurrentSession().get("FILE_MENU");
        return file.find(id).isVisible();
    }

    /** A row another user removed since the search is reported by Edit and by Modify Status alike. */
    @Test
    public void aRowRemovedSinceTheSearchIsReported() throws Exception {
        signInAs("cdac");
        String id = addAssessment("PA2", "SYSTEM");
        open();
        search("Patient Last Name", "Smith");
        select(id);
        new TopicDAO().delete(new TopicDAO().find(id));
        answer("Record No Longer Exists", IDialogConstants.OK_LABEL);
        click(labelled("AbstractionEditor.Edit.label"));
        answer("Record No Longer Exists", IDialogConstants.OK_LABEL);
        click(labelled("AbstractionEditor.ModifyStatus.label"));
        assertEquals(Arrays.asList("The selected record has been removed by another user.",
            "The selected record has been removed by another user."), answers);
    }

    /** Job 10: a system admin unlocks a row locked by another user. */
    @Test
    public void adminUnlocksARow() {
        if (!(Boolean) session.getAttribute("client")) {
            return;
        }
        LockTableUtil.createLock("topic", "T1", "cdac");
        open();
        search("Patient Last Name", "Jones");
        select("T1");
        Button unlock = labelled("AbstractionEditor.UnlockRow.label");
        assertTrue(unlock.isEnabled());
        assertEquals(Arrays.asList("Assessment unlocked"), NativeDialogs.messagesShownBy(() -> click(unlock)));
        assertEquals(0, LockTableUtil.getRowLocks("T1", "topic", false).size());
    }

    /** Job 11: the report action asks for a row, then prints the one selected. */
    @Test
    public void printAsksForARowThenPrintsIt() {
        Runnable print = () -> StartTest.runFileMenuItem("com.eldano.jhaven.topic.ui.actions.ReportAssessmentSearchWindowAction");
        open();
        assertEquals(Arrays.asList("Please select an assessment to print"), NativeDialogs.messagesShownBy(print));
        search("Patient Last Name", "Jones");
        select("T1");
        print.run();
        Shell report = null;
        for (Shell s : shell().getDisplay().getShells()) {
            if (s.getData() instanceof JasperPrint) {
                report = s;
            }
        }
        assertNotNull("the report window", report);
        assertEquals("Jones, Mary", report.getText());
        report.close();
    }

    /**
     * Job 12: with 508 features the screen description is shown, and the Accessibility Welcome item
     * hidden while the search is open is back once it closes; without, the action is not on the menu.
     */
    @Test
    public void screenDescriptionOnlyWith508Features() {
        String id = "cart.cdac.admin.cdacabstractor.manager.abstractor.ui.accessible.patient.viewonly.dataentry.action";
        String welcome = "com.eldano.jhaven.topic.ui.actions.AccessibilityAction";
        session.setAttribute("enable508features", "true");
        open();
        assertFalse(visible(welcome));
        assertEquals(Arrays.asList(Messages.getString("AbstractionEditor.Search.508ScreenDescription")),
            NativeDialogs.messagesShownBy(() -> StartTest.runFileMenuItem(id)));
        closeAll();
        assertTrue(visible(welcome));
        session.setAttribute("enable508features", "false");
        open();
        MenuManager file = (MenuManager) RCPSessionManager.newInstance().getCurrentSession().get("FILE_MENU");
        assertNull(file.find(id));
    }
}
