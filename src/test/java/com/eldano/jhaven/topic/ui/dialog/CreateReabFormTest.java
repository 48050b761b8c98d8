/*
 * Saves an exported topic with a known control number, then drives the sample-copy form twice for
 * the same two types. After each run it counts the other topics found by that control number. The
 * first run gives two pending copies with abstractor SYSTEM, and the count is still two after the
 * second run.
 */
package com.eldano.jhaven.topic.ui.dialog;

import static com.eldano.jhaven.topic.ui.dialog.Shells.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ifmc.qms.ui.widget.DefaultSettings;
import org.junit.Test;

import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.search.engine.AbstractionQueryBuilder;

/** Creating the sample copies of an assessment. */
public class CreateReabFormTest {

    /** Each checked sample type gets its own copy; a second run copies nothing again. */
    @Test
    public void eachSampleTypeGetsItsCopyOnce() throws Exception {
        Topic topic = new Topic();
        topic.setPatient(new PatientDAO().find("PA2"));
        topic.setName("1 - Start of care-further visits planned");
        topic.setStatus("EXPORTED");
        // copiesOf finds copies by this number and the patient, so no other topic of that patient
        // may carry it.
        topic.setAbstractionControlNumber("ACN-SAMPLE");
        new TopicDAO().save(topic);

        copy(topic.getId(), "Validation", "Reliability");
        List<Topic> copies = copiesOf(topic);
        assertEquals(2, copies.size());
        for (Topic copy : copies) {
            assertEquals("PENDING", copy.getStatus());
            assertEquals("SYSTEM", copy.getAbstractor());
        }

        copy(topic.getId(), "Validation", "Reliability");
        assertEquals(2, copiesOf(topic).size());
    }

    /** Checks the types in the form of the topic, presses OK and closes the summary. */
    private void copy(String topicId, String... types) throws Exception {
        // Each run needs a new shell, since pressing OK disposes it, as the assertion below
        // checks.
        Shell shell = new Shell(Display.getDefault());
        CreateReabForm form = new CreateReabForm(shell);
        form.setModels(new Topic[] {new TopicDAO().find(topicId)});
        form.createControl(shell, new DefaultSettings());
        form.reabTypeEditor.setValue(types);
        // Registered before OK is pressed, because OK opens the summary dialog, and that dialog's
        // loop runs the timer that closes it.
        whenOpen("Create Sample", summary -> click(button(summary, IDialogConstants.OK_LABEL)));
        click(button(shell, "&OK"));
        assertTrue(shell.isDisposed());
    }

    private static List<Topic> copiesOf(Topic topic) throws Exception {
        List<Topic> copies = new ArrayList<Topic>();
        // The query also returns the original topic, which is skipped by id.
        for (Topic found : new TopicDAO().find(new AbstractionQueryBuilder().existingAbsWithAbCntrlNum("PA2", "ACN-SAMPLE"))) {
            if (!found.getId().equals(topic.getId())) {
                copies.add(found);
            }
        }
        return copies;
    }
}
