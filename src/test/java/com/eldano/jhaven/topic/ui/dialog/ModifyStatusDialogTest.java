/*
 * Saves an exported topic and changes its status twice through the dialog, once from the list and
 * once by typing lower case. The saved topic is read again after each change to check that the
 * upper-case status was stored.
 */
package com.eldano.jhaven.topic.ui.dialog;

import static com.eldano.jhaven.topic.ui.dialog.Shells.*;
import static org.junit.Assert.*;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Topic;

/** Modifying an assessment's status. */
public class ModifyStatusDialogTest {

    private final Shell parent = new Shell(Display.getDefault());

    @After
    public void closeParent() {
        parent.dispose();
    }

    /** Shows the saved status, then saves the status chosen from the list or typed (in upper case). */
    @Test
    public void okSavesTheChosenStatus() throws Exception {
        Topic topic = new Topic();
        topic.setPatient(new PatientDAO().find("PA2"));
        topic.setName("1 - Start of care-further visits planned");
        topic.setStatus("EXPORTED");
        new TopicDAO().save(topic);

        changeStatus(topic.getId(), combo -> {
            assertEquals("EXPORTED", combo.getText());
            combo.select(combo.indexOf("DATA_ENTRY"));
            // SWT sends no Selection event for a programmatic select, so the event is fired here
            // as a user's choice would fire it.
            combo.notifyListeners(SWT.Selection, new Event());
        });
        assertEquals("DATA_ENTRY", new TopicDAO().find(topic.getId()).getStatus());

        // Here the text is typed with no selection event; the stored value COMPLETE shows the
        // combo text is taken and upper-cased.
        changeStatus(topic.getId(), combo -> combo.setText("complete"));
        assertEquals("COMPLETE", new TopicDAO().find(topic.getId()).getStatus());
    }

    private void changeStatus(String topicId, final Consumer<Combo> choice) throws Exception {
        ModifyStatusDialog dialog = new ModifyStatusDialog();
        // Found fresh, so the dialog starts from the status saved by the previous run.
        dialog.setModel(new TopicDAO().find(topicId));
        whenOpen("Change Status", shell -> {
            choice.accept(find(shell, Combo.class));
            click(button(shell, "&OK"));
        });
        dialog.open(parent);
    }
}
