/*
 * Modal "Change Status" window that hosts a ModifyStatusForm for one Topic. setModel must be
 * called before open because the form reads the topic's status while building its controls. open
 * centres the shell on the primary monitor and blocks in its own event loop until the form's OK or
 * Cancel disposes it.
 */
package com.eldano.jhaven.topic.ui.dialog;

import com.eldano.jhaven.dao.dt.Topic;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ifmc.qms.ui.widget.DefaultSettings;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public class ModifyStatusDialog {

	private Shell shell;
	private ModifyStatusForm form;
	private Topic model;

	public void open(Shell parentShell) {

		shell = new Shell(parentShell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		shell.setText("Change Status");

		IWidgetSettings setting = new DefaultSettings();

		shell.setLayout(new FillLayout());
		setting.setupControl(shell);

		form = new ModifyStatusForm(shell);
		// The same Topic reference is shared with the form, so after open returns the caller's
		// object carries any status the form saved.
		form.setModel(model);
		form.createControl(shell, setting);

		shell.pack();

		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);

		Display display = shell.getDisplay();
		Rectangle screenSize = display.getPrimaryMonitor().getBounds();

		int x = (screenSize.width - size.x) / 2;
		int y = (screenSize.height - size.y) / 2;
		shell.setLocation(x, y);

		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	public Topic getModel() {
		return model;
	}

	public void setModel(Topic model) {
		this.model = model;
	}

}
