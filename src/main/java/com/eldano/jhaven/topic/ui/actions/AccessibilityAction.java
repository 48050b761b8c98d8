/*
 * Workbench window action that shows an information box titled Welcome, with the localized
 * welcome-screen text, only when the session of the current perspective has its enable508features
 * attribute set to true. The init, dispose and selection callbacks do nothing.
 */
package com.eldano.jhaven.topic.ui.actions;

import com.eldano.jhaven.topic.ui.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

public class AccessibilityAction
 implements IWorkbenchWindowActionDelegate {

    public AccessibilityAction() {
    }

    @Override public void run(IAction action) {
        Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		ISession session = SessionManager.newInstance()
        .getSession(PerspectiveUtils.getCurrentPerspectiveId());
        // The attribute is read as a String; a null value just fails the check below.
        String enable508 = (String)session.getAttribute("enable508features");
        String message = Messages.getString("AccessibilityAction.508Message.WelcomeScreen");
        // The check is case-sensitive and null-safe: only the exact text true opens the box, and
        // TRUE does not.
        if("true".equals(enable508)){
            MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION|SWT.OK);
            mb.setMessage(message);
            mb.setText("Welcome");
            mb.open();
        }
    }


    @Override public void selectionChanged(IAction action, ISelection selection) {
    }

    @Override public void dispose() {
    }

    @Override public void init(IWorkbenchWindow window) {
    }

}
