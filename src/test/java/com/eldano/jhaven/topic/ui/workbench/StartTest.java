/*
 * Checks the workbench after start-up against the jhaven.* system properties and runs File menu
 * actions. All tests share the ISession of the current perspective. closeEditors runs after each
 * test, closing editors without saving and setting the 508 flag to "false", so every test starts
 * with no open editor and 508 features off.
 */
package com.eldano.jhaven.topic.ui.workbench;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.ifmc.qms.rcp.session.RCPSessionManager;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;
import org.junit.After;
import org.junit.Test;

import com.eldano.jhaven.topic.ui.Messages;
import com.eldano.jhaven.topic.ui.edit.editors.AbstractionEditor;

/** The start: signed in, the File menu with its actions, the accessibility welcome message. */
public class StartTest {

    private final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());

    /** Runs the File menu item with this id the way the menu does. */
    static void runFileMenuItem(String id) {
        // The File menu is kept in the RCP session under FILE_MENU. The id must match an item the
        // application added, or the assertion fails, and the wrapped action's run() is then called
        // directly.
        MenuManager file = (MenuManager) RCPSessionManager.newInstance().getCurrentSession().get("FILE_MENU");
        SubContributionItem item = (SubContributionItem) file.find(id);
        assertNotNull("File menu item " + id, item);
        ((ActionContributionItem) item.getInnerItem()).getAction().run();
    }

    @After
    public void closeEditors() {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
        session.setAttribute("enable508features", "false");
    }

    @Test
    public void startsSignedInWithTheSettings() {
        // The client attribute holds a Boolean, so the property string is converted; a missing
        // property gives false.
        assertEquals(Boolean.valueOf(System.getProperty("jhaven.client")), session.getAttribute("client"));
        assertEquals(System.getProperty("jhaven.enable508features"), session.getAttribute("enable508features"));
        assertEquals("false", session.getAttribute("resetStatus"));
    }

    @Test
    public void fileMenuOpensTheAssessmentSearch() {
        runFileMenuItem("com.eldano.jhaven.topic.ui.actions.AbstractionSearchEditorAction");
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IEditorReference[] editors = page.getEditorReferences();
        // Exactly one editor is expected because closeEditors closed those of earlier tests.
        assertEquals(1, editors.length);
        assertEquals("com.eldano.jhaven.app.topic.ui.edit.editors.abstractioneditor", editors[0].getId());
        // getEditor(true) restores the editor part if it has not been created yet, so the type
        // check sees the real editor.
        assertTrue(editors[0].getEditor(true) instanceof AbstractionEditor);
    }

    @Test
    public void accessibilityWelcomeShowsOnlyWith508FeaturesOn() {
        Runnable action = new Runnable() {
            public void run() {
                runFileMenuItem("com.eldano.jhaven.topic.ui.actions.AccessibilityAction");
            }
        };
        // The action reads the flag each time it runs: with "true" it shows the single welcome
        // message, and with "false" it shows no dialog.
        session.setAttribute("enable508features", "true");
        assertEquals(Arrays.asList(Messages.getString("AccessibilityAction.508Message.WelcomeScreen")),
            NativeDialogs.messagesShownBy(action));
        session.setAttribute("enable508features", "false");
        assertEquals(Collections.emptyList(), NativeDialogs.messagesShownBy(action));
    }
}
