/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.parts;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Gives the active workbench page and registers part listeners on it.
 */
public class LifecycleManager {

    public IWorkbenchPage getActivePage() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        }
        return window.getActivePage();
    }

    public void addPartListener(IPartListener2 listener) {
        getActivePage().addPartListener(listener);
    }

    /** Safe to call more than once for the same listener. */
    public void removePartListener(IPartListener2 listener) {
        IWorkbenchPage page = getActivePage();
        if (page != null) {
            page.removePartListener(listener);
        }
    }
}
