/*
 * Wizard page that lists the existing abstraction whose name matches the topic chosen on the case
 * info page, so the user can pick it for editing. Selecting or double-clicking a row replaces the
 * wizard's request model with one built for that topic and puts it in SEARCH_EDIT mode. A
 * double-click also presses Next on the dialog. Going back while case search is shown resets the
 * model to ADD with no topic. getNextPage passes the model's topic to the case info page and
 * returns null, so the dialog shows no further page.
 */
package com.eldano.jhaven.topic.ui.wizard;

import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.topic.CARTTopicRequest.Mode;
import com.eldano.jhaven.topic.ui.util.CARTTopicUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.ifmc.qms.ui.util.WidgetToolkit;

public class AbstractionSearchPage extends CaseWizardPage {

	/**
	 * Null until createClientArea runs; isPageComplete checks for that.
	 */
	private TableViewer viewer;

	/**
	 * The same string serves as page name and title.
	 */
	protected AbstractionSearchPage(String pageTitle) {
		super(pageTitle);
		setTitle(pageTitle);
		setDescription("Note: Values entered on the previous screen will be used to update the existing abstraction. Click the Back button to view values.");
	}

	/**
	 * The group is made to fill all spare space in both directions so the table can grow.
	 */
	protected void createClientArea(Composite parent) {
		Composite comp = WidgetToolkit.createGroup(parent,
				"Assessment Information", 1, 4);
		GridData gd = (GridData) comp.getLayoutData();
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		createTable(comp);
	}

	private void createTable(Composite parent) {
		String[] columns = { "Assessment Date", "Assessment Type", "Status",
				"Assessor", "Entry Date", "Discharge Date" };
		// Multiple rows may be selected, but the handlers only use the first selected element.
		int style = SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER;
		viewer = WidgetToolkit.createTableViewer(parent, columns, style,
				25, false);
		
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		viewer.getTable().setLayoutData(gridData);
		viewer.setContentProvider(new SearchTableViewContentProvider());
		viewer.setLabelProvider(new SearchTableLabelProvider());
		// With no abstraction list on the model, the table gets no input and stays empty.
		if (getModel().getAllCartAbstraction() != null) {
			viewer.setInput(getFilteredInput());
			for (TableColumn col : viewer.getTable().getColumns()) {
				col.pack();
			}
		}
		// The model is updated before completion is recomputed, so the Next and Finish buttons
		// reflect the new selection.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleTableSelection((StructuredSelection) event.getSelection());
				setPageComplete(isPageComplete());
			}

		});
		// Requires the container to be a CaseWizardDialog; nextPressed then validates and saves
		// this page.
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				handleTableSelection((StructuredSelection) event.getSelection());
				((CaseWizardDialog)getContainer()).nextPressed();
			}
		});
		WidgetToolkit.setTableColumnWidth(viewer);
	}

	// Only the abstraction whose name matches the topic chosen on the case info page is listed.
	private Topic[] getFilteredInput() {
		// The array has one slot for the match. It is empty when no topic name matches.
		final Topic[] cartAbs = new Topic[1];
		ICaseWizard wizard = (ICaseWizard) getWizard();
		for (Topic topic : getModel().getAllCartAbstraction()) {
			if (topic.getName().equals(wizard.getCaseInfoPage().getTopic())) {
				cartAbs[0] = topic;
				break;
			}
		}
		// Returning an empty array instead of a one-slot array holding null keeps a null row out
		// of the table.
		return cartAbs[0] == null ? new Topic[0] : cartAbs;
	}

	/**
	 * The wizard's request model is replaced first, so the setMode call below acts on the new
	 * model that getModel now returns. An empty selection passes a null topic.
	 */
	private void handleTableSelection(StructuredSelection selection) {
		Topic topicDAO = (Topic) selection
				.getFirstElement();
		ICaseWizard wizard = (ICaseWizard) getWizard();
		wizard.setCartTopicRequest(CARTTopicUtil.createCARTTopicRequest(getModel(), topicDAO));
		getModel().setMode(Mode.SEARCH_EDIT);
	}

	/**
	 * Only when case search is shown does going back reset the model to ADD and drop its topic.
	 */
	public void updatePageOnBackBtnClick() {
		ICaseWizard wizard = (ICaseWizard) getWizard();
		if (wizard.isShowCaseSearch()) {
			getModel().setMode(Mode.ADD);
			getModel().setTopicDAO(null);
		}
	}


	/**
	 * Sets SEARCH_EDIT and hands the case info page a one-element array holding the model's
	 * current topic, which may be null. Returning null makes the dialog stay on this page.
	 */
	public IWizardPage getNextPage() {
		getModel().setMode(Mode.SEARCH_EDIT);
		ICaseInfoPage page = null;
		ICaseWizard wizard = (ICaseWizard) getWizard();
		page = wizard.getCaseInfoPage();
		
		Topic[] abs = new Topic[1];
		abs[0] = (Topic)getModel().getTopicDAO();
		
		page.setAbs(abs);
		page.getTopic();

		
		return null;
	}
	
	

	/**
	 * Also sets SEARCH_EDIT as a side effect. A new abstraction can always move on; otherwise the
	 * parent rule decides.
	 */
	public boolean canFlipToNextPage() {
		getModel().setMode(Mode.SEARCH_EDIT);
		ICaseWizard wizard = (ICaseWizard) getWizard();
		if (wizard.isNewAb())
			return true;
		return super.canFlipToNextPage();
	}

	/**
	 * Complete only when the table exists and at least one row is selected.
	 */
	public boolean isPageComplete() {
		if (viewer != null && !viewer.getSelection().isEmpty()) {
			return true;
		}
		return false;
	}

	class SearchTableViewContentProvider implements IStructuredContentProvider {

		/**
		 * Expects the viewer input to be an Object array, as getFilteredInput gives.
		 */
		public Object[] getElements(Object inputElement) {

			return (Object[]) inputElement;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	class SearchTableLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column order matches the headers in createTable. The Entry Date column shows the admit
		 * date. Null dates give an empty cell.
		 */
		public String getColumnText(Object element, int columnIndex) {
			String result = "";
			Topic cartTopic = (Topic) element;
			Date date = null;
			// An unknown column index leaves the empty string.
			switch (columnIndex) {
			case 0:
				date = cartTopic.getAbstractionDate();
				// A formatting failure goes to ExceptionHandler and the cell stays empty.
				try {
					if (date != null)
						result = new SimpleDateFormat("MM-dd-yyyy").format(date);
				} catch (Exception e) {
					ExceptionHandler.handleException(e, false);
				}
				break;
			case 1:
				result = cartTopic.getName();
				break;
			case 2:
				result = cartTopic.getStatus();
				break;
			case 3:
				result = cartTopic.getAbstractor();
				break;
			case 4:
				date = cartTopic.getAdmitDate();
				try {
					if (date != null)
						result = new SimpleDateFormat("MM-dd-yyyy").format(date);
				} catch (Exception e) {
					ExceptionHandler.handleException(e, false);
				}
				break;
			case 5:
				date = cartTopic.getDischargeDate();
				try {
					if (date != null)
						result = new SimpleDateFormat("MM-dd-yyyy").format(date);
				} catch (Exception e) {
					ExceptionHandler.handleException(e, false);
				}
				break;

			}
			return result;
		}

	}

}
