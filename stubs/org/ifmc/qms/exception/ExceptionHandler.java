/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.swt.widgets.Display;
import org.ifmc.qms.util.LogUtils;

/**
 * Reports a failure: always to the log, and, when asked to, in an error dialog on the
 * user-interface thread with the stack trace as its details.
 */
public class ExceptionHandler {

    public static void handleException(Throwable t, boolean showDialog) {
        handleException(t, "error", showDialog);
    }

    public static void handleException(final Throwable t, String source, boolean showDialog) {
        LogUtils.log(String.valueOf(t), source, t);
        if (!showDialog) {
            return;
        }
        // Off the user-interface thread (a background job) the dialog opens on that thread, and the
        // caller waits for it; on that thread it opens at once.
        final Display display = Display.getDefault();
        display.syncExec(new Runnable() {
            public void run() {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                String message = t.getMessage() != null ? t.getMessage() : t.toString();
                new ErrorDialog(display.getActiveShell(), "Error", message, trace.toString(), 200).open();
            }
        });
    }
}
