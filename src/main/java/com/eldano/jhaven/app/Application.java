/*
 * Creates the display and runs the workbench with the application's advisor until it closes, then
 * turns the workbench's return code into the application's exit code. stop asks a running
 * workbench to close from any thread.
 */
package com.eldano.jhaven.app;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Starts the workbench with the application's advisor.
 */
public class Application implements IApplication {

    public Object start(IApplicationContext context) {
        Display display = PlatformUI.createDisplay();
        try {
            int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            // The restart code maps to EXIT_RESTART; any other code means a normal exit.
            return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            // The display is disposed even when the workbench throws.
            display.dispose();
        }
    }

    public void stop() {
        // With no running workbench there is nothing to close.
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        // syncExec runs the close on the UI thread and waits for it; the display may already be
        // disposed by then, hence the check.
        display.syncExec(new Runnable() {
            public void run() {
                if (!display.isDisposed()) {
                    workbench.close();
                }
            }
        });
    }
}
