/*
 * Drives the application dialog and the enforcement dialog without blocking, pressing their
 * buttons as a user does, over a new parent shell that each test disposes afterwards. The
 * enforcement test opens its dialog twice in order: the first save turns enforcement off and shows
 * one native message, and the second open must read that saved setting back.
 */
package com.eldano.jhaven.topic.ui.workbench;

import static com.eldano.jhaven.topic.ui.dialog.Shells.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.ifmc.qms.util.PropertiesUtil;
import org.junit.After;
import org.junit.Test;

import com.eldano.jhaven.topic.ui.dialog.AppDialog;
import com.eldano.jhaven.topic.ui.dialog.EnforcementDialog;

/** The application dialog and the enforcement setting, which need the running workbench. */
public class AppDialogTest {

    /**
     * A new shell per test instance, disposed in closeParent so no dialog outlives its test.
     */
    private final Shell parent = new Shell();

    @After
    public void closeParent() {
        parent.dispose();
    }

    @Test
    public void okClosesTheApplicationDialogOnly() {
        AppDialog dialog = new AppDialog(parent);
        // A non-blocking open returns at once, letting the test press the dialog's buttons on the
        // same thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        click(button(dialog.getShell(), IDialogConstants.OK_LABEL));
        // A null shell shows OK closed and disposed the dialog, while the workbench itself keeps
        // running.
        assertNull(dialog.getShell());
        assertEquals(Window.OK, dialog.getReturnCode());
        assertFalse(PlatformUI.getWorkbench().isClosing());
    }

    @Test
    public void enforcementIsOnUntilSavedOffAndStaysSaved() {
        final Shell first = open();
        Button strong = button(first, "&Enable Strong Enforcement");
        assertTrue(strong.getSelection());
        assertEquals("true", PropertiesUtil.getProperty("enableEnforcement", ""));

        // Unticked without an event; the save that follows must turn enforcement off.
        strong.setSelection(false);
        assertEquals(Arrays.asList("Enforcement has been turned off."),
            NativeDialogs.messagesShownBy(() -> click(button(first, "&Save"))));
        assertTrue(first.isDisposed());

        Shell second = open();
        assertFalse(button(second, "&Enable Strong Enforcement").getSelection());
        // Saving with enforcement already off shows no message, and the property stays "false".
        assertEquals(Arrays.asList(), NativeDialogs.messagesShownBy(() -> click(button(second, "&Save"))));
        assertEquals("false", PropertiesUtil.getProperty("enableEnforcement", ""));
    }

    private Shell open() {
        EnforcementDialog dialog = new EnforcementDialog(parent);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // the dialog's shell takes no layout, and the parent shell keeps its own
        assertEquals(new Point(90, 220), button(dialog.getShell(), "&Save").getLocation());
        assertNull(parent.getLayout());
        return dialog.getShell();
    }
}
