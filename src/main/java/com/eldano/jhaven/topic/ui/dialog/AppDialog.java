/*
 * JFace dialog whose button bar is painted white and carries OK and Cancel with ids 0 and 1; the
 * button handler decides whether the workbench or only this dialog ends.
 */
package com.eldano.jhaven.topic.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.UIPlugin;

public class AppDialog
	extends Dialog
{

	public Combo combo;
	public String selectedApp;

    public static final int OK_ID                                = 0;

    public static final int CANCEL_ID                            = 1;

    /**
     * Fetched from the workbench display when the dialog object is built, so the workbench must be
     * running at construction.
     */
    public Color white =  UIPlugin.getDefault().getWorkbench().getDisplay ().
        getSystemColor(SWT.COLOR_WHITE);

    public Shell shell;
	public AppDialog(Shell parent)
	{
		super(parent);
		shell = parent;
	}

	
	/**
	 * Creates the dialog area using the default implementation.
	 *
	 * @param parent the parent composite
	 */
	@Override
	public Control createDialogArea(Composite parent) {
		return super.createDialogArea(parent);
	}

	/**
	 * Configures the shell before it is opened.
	 *
	 * @param shell the shell
	 */
	@Override
	protected void configureShell(final Shell shell)
	{
		super.configureShell(shell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setBackground(white);
		// OK is created as the default button, so Enter triggers it.
		createButton(parent, OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	} // createButtonsForButtonBar(Composite)

	@Override
	protected Control createButtonBar(Composite parent) {

		// The background is set on the composite that will hold the bar before super builds it.
		parent.setBackground(white);
		return super.createButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Cancel closes the whole workbench; every button closes the dialog
		if (buttonId != OK_ID) {
			if (buttonId == CANCEL_ID) {
				PlatformUI.getWorkbench().close();
			} else {
				super.buttonPressed(buttonId);
			}
		}
		// For OK (0) this is the only step: super.buttonPressed, and so okPressed, is never
		// called.
		close();
	}
}
