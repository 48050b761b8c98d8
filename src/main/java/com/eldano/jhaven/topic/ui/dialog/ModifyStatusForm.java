/*
 * Form that lets the user pick a new status for one Topic and saves it. createControl first loads
 * the adjusted status list from AbstractionManager, then builds a labelled combo box preset to the
 * model's current status, plus OK and Cancel. OK upper-cases the chosen value, stamps
 * reabCompleteDate with the current time, saves the topic through TopicDAO and notifies
 * AbstractionManager listeners. Both buttons dispose the shell given to the constructor or to
 * setShell, and the model must be set before createControl.
 */
package com.eldano.jhaven.topic.ui.dialog;

import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.topic.impl.AbstractionManager;
import com.eldano.jhaven.topic.util.DemographicUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.ifmc.qms.exception.ExceptionHandler;
import org.ifmc.qms.ui.forms.DefaultForm;
import org.ifmc.qms.ui.model.attribute.IListContentProvider;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.ifmc.qms.ui.model.attribute.editor.ComboBoxEditor;
import org.ifmc.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public class ModifyStatusForm extends DefaultForm {

	protected Shell shell;

	protected ComboBoxEditor statusEditor;
	private Collection<String> statusList;	// holds the adjusted abstraction status list
	private List<String> statusDisplay;		// holds status list with trimmed text values
	private Topic model;

	public ModifyStatusForm(Shell parentShell) {
		this.shell = parentShell;
	}

	/**
	 * Pull the list of status information
	 */
	protected void init() {
		// Runs on every createControl call, so the list is reloaded each time the form is built.
		statusList = AbstractionManager.getInstance().getAdjAbstractionStatus();
		statusDisplay = new ArrayList<String>();
		
		for (String s : statusList) {
			// Leading and trailing spaces are removed, so " Open " becomes "Open".
			statusDisplay.add(s.trim());
		}
	}
	
	@Override
	public Control createControl(Composite composite, IWidgetSettings settings) {

		init();
		
		Composite group = new Composite(composite, settings.getStyle("Composite.Style"));

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginTop = 15;
		layout.marginBottom = 15;
		layout.marginLeft = 30;
		layout.marginRight = 30;

		group.setLayout(layout);
		settings.setupControl(group);

		try {
			statusEditor = new ComboBoxEditor(settings);

			statusEditor.setLabelText("Status");
			// The adapter's provider returns the untrimmed entries from statusList.
			statusEditor.setInput(new ComboBoxAdapter());
			// Preselects the topic's current status; a null model throws here and is reported, and
			// the buttons are still built.
			statusEditor.setValue(getModel().getStatus());
			ComboBoxFieldEditor statusFieldEditor = (ComboBoxFieldEditor) statusEditor.getFieldEditor(group);
			statusFieldEditor.getControls(group);

		} catch (Exception e) {
			ExceptionHandler.handleException(e, true);
		}

		Composite buttonInfo = new Composite(group, SWT.NONE);

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 2;
		buttonInfo.setLayoutData(gridData);

		RowLayout buttonRowLayout = new RowLayout();
		buttonRowLayout.marginLeft = 50;
		buttonRowLayout.spacing = 5;
		buttonInfo.setLayout(buttonRowLayout);
		settings.setupControl(buttonInfo);

		Button okButton = new Button(buttonInfo, settings.getStyle("Button.Style"));
		settings.setupControl(okButton);
		okButton.setText("&OK");
		RowData rowData = new RowData();
		rowData.width = 115;
		okButton.setLayoutData(rowData);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				requestAndSave();
			}
		});
		// Enter in the shell triggers OK.
		shell.setDefaultButton(okButton);

		Button cancelBtn = new Button(buttonInfo, settings.getStyle("Button.Style"));
		settings.setupControl(cancelBtn);
		cancelBtn.setText("Can&cel");
		rowData = new RowData();
		rowData.width = 50;
		cancelBtn.setLayoutData(rowData);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				event.doit = true;
				// Closes without saving; the model is left unchanged.
				shell.dispose();
			}
		});

		return group;
	}

	private void requestAndSave() {
		try {

			shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));

			Topic topic = getModel();

			// The selected value is cast to String and upper-cased, so "Complete" is saved as
			// "COMPLETE"; a null value throws, nothing is saved, and the catch reports it.
			topic.setStatus(((String) statusEditor.getValue()).toUpperCase());

			new DemographicUtil();
			// Stamped on every status change, whichever status was chosen.
			topic.setReabCompleteDate(new Date());

			new TopicDAO().save(topic);

			// Listeners are notified only after the save call returns without throwing.
			AbstractionManager.getInstance().firePropertyChange(topic);

		} catch (Exception e) {
			ExceptionHandler.handleException(e, false);
		} finally {
			// The cursor is restored and the shell closed whether or not the save succeeded.
			shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));

			shell.dispose();
		}
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	/**
	 * Reads the enclosing form's statusList each time the elements are requested, so the list
	 * loaded by init is what the combo shows.
	 */
	class ComboBoxAdapter extends DefaultComboBoxValueAdapter {

		protected IListContentProvider createListContentProvider(Object object) {

			return new DefaultAttributeListContentProvider() {

				public Object[] getElements(Object inputElement) {
					return statusList.toArray();
				}
			};
		}

	}

	@Override
	public void dispose() {
		// Cleared after disposing so a second call skips the editor and only reaches
		// super.dispose.
		if (statusEditor != null) {
			statusEditor.dispose();
			statusEditor = null;
		}
		super.dispose();
	}

	public Topic getModel() {
		return model;
	}

	public void setModel(Topic model) {
		this.model = model;
	}

}
