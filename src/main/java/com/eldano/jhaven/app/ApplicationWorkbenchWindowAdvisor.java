/*
 * Gives each window its action bar advisor, a 1024 by 768 size, a cool bar, a status line and a
 * title. Once the window exists it adds a perspective listener. On each action set hide, that
 * listener clears the active perspective's always-off action sets through reflection on internal
 * workbench classes. A failure there is only logged.
 */
package com.eldano.jhaven.app;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;

import com.eldano.jhaven.app.exception.ExceptionHandler;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        // Each window gets its own advisor, and with it its own File menu.
        return new ApplicationActionBarAdvisor(configurer);
    }

    @Override
    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setInitialSize(new Point(1024, 768));
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        configurer.setTitle("Home Health Assessments");
    }

    /**
     * On this workbench hideActionSet also turns the action set off for good in the perspective,
     * and showActionSet then leaves it off. Each set hidden is left hidden but not turned off, so
     * that the editors' showActionSet brings it back.
     */
    @Override
    public void postWindowCreate() {
        getWindowConfigurer().getWindow().addPerspectiveListener(new PerspectiveAdapter() {
            @Override
            public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
                // Every other kind of perspective change is ignored.
                if (!IWorkbenchPage.CHANGE_ACTION_SET_HIDE.equals(changeId)) {
                    return;
                }
                try {
                    // These two methods are not public, so they are looked up by reflection and
                    // opened with setAccessible. A missing method throws, and the catch below
                    // handles it.
                    Method activePerspective = WorkbenchPage.class.getDeclaredMethod("getActivePerspective");
                    Method removeAlwaysOff = org.eclipse.ui.internal.Perspective.class.getDeclaredMethod("removeAlwaysOff",
                        IActionSetDescriptor.class);
                    activePerspective.setAccessible(true);
                    removeAlwaysOff.setAccessible(true);
                    // The internal Perspective is named in full so it does not clash with the
                    // application's own Perspective class.
                    org.eclipse.ui.internal.Perspective active = (org.eclipse.ui.internal.Perspective) activePerspective.invoke(page);
                    // The loop runs over a copy, so its iteration does not depend on what
                    // removeAlwaysOff does to the perspective's own collection.
                    for (IActionSetDescriptor off : new ArrayList<IActionSetDescriptor>(active.getAlwaysOffActionSets())) {
                        removeAlwaysOff.invoke(active, off);
                    }
                } catch (Exception e) {
                    // Passing false logs the failure without a dialog, and the hide itself still
                    // stands.
                    ExceptionHandler.handleException(e, false);
                }
            }
        });
    }
}
