/*
 * Modal chooser that asks whether to add an MDS 2.0 or an MDS 3.0 assessment. open builds the
 * shell with two radio buttons plus OK and Cancel, centres it on the primary monitor and spins its
 * own event loop until the shell is disposed, so the call blocks. OK sets action from the radios
 * and isOk to true; Cancel resets them to false and 0. Callers check open's return value and then
 * read getAction, which holds a result only after open has returned.
 */
package com.eldano.jhaven.topic.ui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.ifmc.qms.exception.ExceptionHandler;
import org.ifmc.qms.ui.widget.DefaultSettings;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public class MDSTypeDialog {

	private Shell shell;
	/**
	 * Returned by open; true only after OK finished without an exception.
	 */
	private boolean isOk = false;
	private Button mds2Button;
	private Button mds3Button;
	/**
	 * 0 means no choice or cancelled, 1 means MDS 2.0 and 2 means MDS 3.0.
	 */
	private int action = 0;

	public boolean open(Shell parentShell) {

		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		shell = new Shell(parentShell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		shell.setText("Add Assessment");

		IWidgetSettings setting = new DefaultSettings();

		shell.setLayout(new FillLayout());
		setting.setupControl(shell);

		Composite group = new Composite(shell, setting.getStyle("Composite.Style"));

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginTop = 15;
		gridLayout.marginBottom = 15;
		gridLayout.marginLeft = 30;
		gridLayout.marginRight = 30;

		group.setLayout(gridLayout);
		setting.setupControl(group);

		try {
			// If creating the toolkit or the radios fails, the handler reports it and the OK and
			// Cancel buttons are still built below.
			final FormToolkit toolkit = new FormToolkit(group.getDisplay());
			// The toolkit made the radios, so it is disposed with their shell.
			shell.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					toolkit.dispose();
				}
			});
			// Replaces the two-column layout with margins set above with a default one-column
			// GridLayout.
			group.setLayout(new GridLayout());

			mds2Button = toolkit.createButton(group, "Add an MDS 2.0 Assessment", SWT.RADIO);
			mds2Button.setBackground(group.getBackground());

			mds3Button = toolkit.createButton(group, "Add an MDS 3.0 Assessment", SWT.RADIO);
			mds3Button.setBackground(group.getBackground());
			// MDS 3.0 is preselected, so pressing Enter right away gives action 2.
			mds3Button.setFocus();
			mds3Button.setSelection(true);

		} catch (Exception e) {
			ExceptionHandler.handleException(e, true);
		}

		Composite buttonInfo = new Composite(group, SWT.NONE);

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 2;
		buttonInfo.setLayoutData(gridData);

		RowLayout buttonRowLayout = new RowLayout();
		buttonRowLayout.marginLeft = 5;
		buttonRowLayout.spacing = 5;
		buttonInfo.setLayout(buttonRowLayout);
		setting.setupControl(buttonInfo);

		Button okButton = new Button(buttonInfo, setting.getStyle("Button.Style"));
		setting.setupControl(okButton);
		okButton.setText("&OK");
		RowData rowData = new RowData();
		rowData.width = 75;
		okButton.setLayoutData(rowData);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				requestAndSave();
			}
		});
		// Enter in the shell triggers OK.
		shell.setDefaultButton(okButton);

		Button cancelBtn = new Button(buttonInfo, setting.getStyle("Button.Style"));
		setting.setupControl(cancelBtn);
		cancelBtn.setText("Can&cel");
		rowData = new RowData();
		rowData.width = 75;
		cancelBtn.setLayoutData(rowData);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				event.doit = true;
				isOk = false;
				action = 0;
				// Disposing the shell ends the event loop in open, which then returns false.
				shell.dispose();
			}
		});

		shell.pack();

		// Centring example: a 1920 by 1080 monitor and a 400 by 200 dialog give x = 760 and y =
		// 440.
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);

		Display display = shell.getDisplay();
		Rectangle screenSize = display.getPrimaryMonitor().getBounds();

		int x = (screenSize.width - size.x) / 2;
		int y = (screenSize.height - size.y) / 2;
		shell.setLocation(x, y);

		shell.open();

		// Local event loop; only disposal of the shell by OK or Cancel lets open return.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return isOk;
	}

	public int getAction() {
		return action;
	}

	/**
	 * Releases the radio buttons and clears the fields so repeated calls skip the dispose.
	 */
	public void dispose() {

		if (mds2Button != null)
			mds2Button.dispose();
		mds2Button = null;

		if (mds3Button != null)
			mds3Button.dispose();
		mds3Button = null;
	}

	private void requestAndSave() {
		try {

			shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));

			// Radios in one parent are mutually exclusive, so at most one of these checks matches;
			// if neither is selected, action keeps its earlier value.
			if (mds2Button.getSelection())
				action = 1;

			if (mds3Button != null && mds3Button.getSelection())
				action = 2;

			// Reached only when both selection checks ran without throwing.
			isOk = true;
		} catch (Exception e) {
			ExceptionHandler.handleException(e, false);
		} finally {

			// The finally block restores the cursor and closes the shell even after an exception,
			// in which case isOk stays false.
			shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			shell.dispose();

		}

	}

}
