/*
 * Opens a modal warning box with a single OK button over the active shell and returns once the
 * user closes it.
 */
package com.eldano.jhaven.commons.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * The reminder shown before an assessment is validated for submission.
 */
public class SubmissionWarning {

    public static void showSubmissionWarning() {
        // Display.getCurrent returns null off the UI thread, so this must be called on it.
        MessageBox box = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_WARNING | SWT.OK);
        box.setText("Submission");
        box.setMessage("Validation checks this assessment for submission. Before you export it, make sure its answers are complete and correct.");
        box.open();
    }
}
