/*
 * Opens the MDS type dialog twice. Choosing the 2.0 radio over the preselected 3.0 and pressing OK
 * returns true with action 1. Cancel returns false and leaves the action at 0.
 */
package com.eldano.jhaven.topic.ui.dialog;

import static com.eldano.jhaven.topic.ui.dialog.Shells.*;
import static org.junit.Assert.*;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/** Choosing the MDS type of a new assessment. */
public class MDSTypeDialogTest {

    private final Shell parent = new Shell(Display.getDefault());

    @After
    public void closeParent() {
        parent.dispose();
    }

    @Test
    public void okGivesTheChosenTypeAndCancelGivesNone() {
        MDSTypeDialog dialog = new MDSTypeDialog();
        // Set up before open, because open blocks in its own loop until the timer presses a
        // button.
        whenOpen("Add Assessment", shell -> {
            assertTrue(button(shell, "Add an MDS 3.0 Assessment").getSelection());
            choose(button(shell, "Add an MDS 2.0 Assessment"));
            click(button(shell, "&OK"));
        });
        assertTrue(dialog.open(parent));
        assertEquals(1, dialog.getAction());

        MDSTypeDialog cancelled = new MDSTypeDialog();
        whenOpen("Add Assessment", shell -> click(button(shell, "Can&cel")));
        assertFalse(cancelled.open(parent));
        assertEquals(0, cancelled.getAction());
    }
}
