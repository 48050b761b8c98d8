package com.eldano.jhaven.topic.ui.dialog;

import static com.eldano.jhaven.topic.ui.dialog.Shells.*;
import static org.junit.Assert.*;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;
import org.junit.After;
import org.junit.Test;

import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.util.CommonManager;

/** Choosing what to do with an exported assessment. */
public class CorrectionInactivationDialogTest {

    private final Shell parent = new Shell(Display.getDefault());
    private final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());

    @After
    public void closeParent() {
        parent.dispose();
        session.removeAttribute("USER");
    }

    /** Opens the dialog for a topic of this name as this user, chooses the radio (or none) and presses OK. */
    private CorrectionInactivationDialog okWith(String user, String topicName, final String radio) throws Exception {
        session.setAttribute("USER", CommonManager.newInstance().findUserByUserId(user));
        Topic topic = new Topic();
        topic.setName(topicName);
        CorrectionInactivationDialog dialog = new CorrectionInactivationDialog();
        dialog.setModel(topic);
        whenOpen("Exported Assessment", shell -> {
            if (radio != null) {
                choose(button(shell, radio));
            }
            click(button(shell, "&OK"));
        });
        assertTrue(dialog.open(parent));
        return dialog;
    }

    /** The action chosen comes back; OK without a choice gives 0, which the editor reports as not implemented. */
    @Test
    public void okGivesTheChosenActionOrNone() throws Exception {
        assertEquals(3, okWith("admin", "1 - Start of care-further visits planned", "Create an inactivation record").getAction());
        assertEquals(0, okWith("admin", "1 - Start of care-further visits planned", null).getAction());
    }

    /** Inactivation records offer a copy instead of a correction; other users may only read. */
    @Test
    public void theChoicesFollowTheTopicAndTheUser() throws Exception {
        whenOpen("Exported Assessment", shell -> {
            assertNull(button(shell, "Create a correction record"));
            assertNull(button(shell, "Create an inactivation record"));
        });
        assertEquals(5, okWith("admin", "XX - Inactivation", "Create a copy record").getAction());
        whenOpen("Exported Assessment", shell -> assertNull(button(shell, "Reset Status and Edit")));
        assertEquals(1, okWith("dataentry", "1 - Start of care-further visits planned", "Open this assessment in read only mode").getAction());
    }
}
