/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.exception;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * An error message with its details below it in a scrolling read-only text of the given height.
 */
public class ErrorDialog extends MessageDialog {

    private final String details;
    private final int detailsHeight;

    public ErrorDialog(Shell parent, String title, String message, String details, int detailsHeight) {
        super(parent, title, null, message, ERROR, new String[] {IDialogConstants.OK_LABEL}, 0);
        this.details = details;
        this.detailsHeight = detailsHeight;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    protected Control createCustomArea(Composite parent) {
        Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        text.setText(details == null ? "" : details);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = detailsHeight;
        data.widthHint = 400;
        text.setLayoutData(data);
        return text;
    }
}
