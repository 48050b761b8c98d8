/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.util;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The id of the current perspective: the key of every session look-up.
 */
public class PerspectiveUtils {

    /**
     * @return the perspective of the active window, or of the first window when called outside
     *         the UI thread; null when no workbench runs
     */
    public static String getCurrentPerspectiveId() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return null;
        }
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
            window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        }
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        IPerspectiveDescriptor perspective = page == null ? null : page.getPerspective();
        return perspective == null ? null : perspective.getId();
    }
}
