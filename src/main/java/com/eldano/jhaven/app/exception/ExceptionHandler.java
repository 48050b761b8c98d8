/*
 * Both overloads log the throwable through LogUtils, the shorter one with the source "error". A
 * dialog follows only when asked for and while the workbench runs. It is queued with asyncExec, so
 * callers on any thread return without waiting.
 */
package com.eldano.jhaven.app.exception;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.ifmc.qms.util.LogUtils;

/**
 * Reports a failure: always to the log, and to the user in an error dialog when asked to.
 */
public class ExceptionHandler {

    public static void handleException(Throwable t, boolean showDialog) {
        handleException(t, "error", showDialog);
    }

    public static void handleException(Throwable t, String source, boolean showDialog) {
        LogUtils.log(String.valueOf(t), source, t);
        // Without a running workbench there is no display to show the dialog on.
        if (!showDialog || !PlatformUI.isWorkbenchRunning()) {
            return;
        }
        // An exception without a message is shown by its toString instead.
        final String message = t.getMessage() != null ? t.getMessage() : t.toString();
        final Display display = PlatformUI.getWorkbench().getDisplay();
        display.asyncExec(new Runnable() {
            public void run() {
                // The dialog's parent is whichever shell is active when the runnable runs, not
                // when the failure happened.
                MessageDialog.openError(display.getActiveShell(), "Error", message);
            }
        });
    }
}
