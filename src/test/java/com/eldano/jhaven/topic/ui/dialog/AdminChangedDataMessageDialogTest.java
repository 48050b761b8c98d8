/*
 * Saves a topic with an assessment history and changes one patient field in memory. The
 * changed-data dialog is then opened on that comparison. The test checks its three-column table,
 * that closing the window is refused, and that Yes ends the dialog with return code 0.
 */
package com.eldano.jhaven.topic.ui.dialog;

import static com.eldano.jhaven.topic.ui.dialog.Shells.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.SortedMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;

import com.eldano.jhaven.commons.util.CompareUtil;
import com.eldano.jhaven.dao.AssessmentHistoryDAO;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Topic;

/** Reviewing what changed in the patient since the assessment was entered. */
public class AdminChangedDataMessageDialogTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own parent shell, which is
     * disposed after it.
     */
    private final Shell parent = new Shell(Display.getDefault());

    @After
    public void closeParent() {
        parent.dispose();
    }

    @Test
    public void tableListsFieldBeforeAndAfterUntilAnswered() throws Exception {
        Topic topic = new Topic();
        topic.setPatient(new PatientDAO().find("PA2"));
        topic.setName("1 - Start of care-further visits planned");
        new TopicDAO().save(topic);
        // The topic is saved and its history recorded before any change, so the stored social
        // security number is what the table shows as Before.
        new AssessmentHistoryDAO().createAssessmentHistory(topic);
        Patient current = new PatientDAO().find("PA2");
        current.setSocialSecurityNumber("111223333");
        // The changed patient is never saved; only this comparison sees it, and with one field
        // changed it yields a single row.
        SortedMap<String, String[]> changed = CompareUtil.patientUpdatedItems(new TopicDAO().find(topic.getId()), current,
            new ArrayList<String>());

        AdminChangedDataMessageDialog dialog = new AdminChangedDataMessageDialog(parent, "Patient Data Changed", null,
            "The patient data has been changed.", MessageDialog.QUESTION, new String[] {"Yes", "No"}, 0, changed);
        // Without blocking, open returns at once, so the test can read the shell's widgets on its
        // own thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        Shell shell = dialog.getShell();
        Table table = find(shell, Table.class);
        assertEquals("Field", table.getColumn(0).getText());
        assertEquals("Before", table.getColumn(1).getText());
        assertEquals("After", table.getColumn(2).getText());
        assertEquals(1, table.getItemCount());
        TableItem row = table.getItem(0);
        assertEquals("Social Security Number (M0064)", row.getText(0));
        assertEquals("987654321", row.getText(1));
        assertEquals("111223333", row.getText(2));

        // Closing the window is refused: the user must answer.
        shell.close();
        assertFalse(shell.isDisposed());
        click(button(shell, "Yes"));
        assertTrue(shell.isDisposed());
        // A MessageDialog returns the index of the pressed button in its labels array, and Yes is
        // index 0.
        assertEquals(0, dialog.getReturnCode());
    }
}
