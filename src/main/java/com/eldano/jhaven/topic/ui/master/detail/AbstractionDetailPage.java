/*
 * Details page that fills its parent with a tab folder of four pages: assessment questions,
 * patient details, agency details and assessment determination. All four share the model taken
 * from the owning editor's topic manager. initialize must run before createContents, because the
 * form toolkit comes from the managed form. The question page is wired to the agency and
 * determination viewers once those pages exist. Dirty state comes from the question page and the
 * demographics viewer, and dispose releases the pages and the editor part.
 */
package com.eldano.jhaven.topic.ui.master.detail;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.topic.ui.parts.GraphicalTopicViewer;

public class AbstractionDetailPage implements IDetailsPage{
	protected IManagedForm mform;
	protected IEditorPart editorPart;

	protected QuestionPage questionPage;
	protected DemographicsPage demoPage;
	protected AssessmentDeterminationPage assDeterPage;
	protected AgencyPage agencyPage;

 CTabFolder tabFolder;

 private Listener listener;

	public AbstractionDetailPage(IEditorPart editorPart) {
		this.editorPart = editorPart;
	}


	public void createContents(Composite parent) {
		// The filter clears doit for every event whose key code is not a, p, g or d, the letters
		// marked with an ampersand in the tab titles; it is attached to the tab folder for the
		// event types listed below.
		listener = new Listener() {
			public void handleEvent (Event event) {
				// Only the tab mnemonic keys are let through
				if (event.keyCode == 'a' || event.keyCode == 'p' || event.keyCode == 'g' || event.keyCode == 'd') {
				} else {
					event.doit = false;
				}
			}
		};

		TableWrapLayout layout = new TableWrapLayout();
		layout.topMargin = 5;
		layout.leftMargin = 0;
		layout.rightMargin = 2;
		layout.bottomMargin = 2;



		parent.setLayout(layout);
		TableWrapData td = new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		parent.setLayoutData(td);

		tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.TOP);
		mform.getToolkit().adapt(tabFolder, true, true);

		CTabItem qPageTab = new CTabItem(tabFolder, 9);
		// editorPart must be an AbstractionMasterDetailEditor; the casts here and below fail
		// otherwise.
		questionPage = new QuestionPage(editorPart, ((AbstractionMasterDetailEditor)editorPart).getViewHandler());
		
		Model model  = ((AbstractionMasterDetailEditor)editorPart).getModuleTopicManager().getModel();
		questionPage.setModel(model);
		qPageTab.setControl(questionPage.createPageControl(tabFolder));
		// Mouse, modify and focus events go through the same filter as key events.
		int[] filteredEvents =
			new int[] {
			SWT.KeyDown,
			SWT.KeyUp,
			SWT.Modify,
			SWT.MouseDown,
			SWT.MouseUp,
			SWT.FocusIn};
		for (int i = 0; i < filteredEvents.length; i++) {
			tabFolder.addListener (filteredEvents [i], listener);
		}
		String aTitle = "&Assessment";
		qPageTab.setText(aTitle);
		qPageTab.setToolTipText(aTitle);

		//Demographics section
		CTabItem demoPageTab = new CTabItem(tabFolder, 9);
		demoPage = new DemographicsPage(editorPart);
		demoPage.getViewer().setModel(model);

		demoPageTab.setControl(demoPage.createPageControl(tabFolder));
		demoPageTab.setToolTipText("Patient Details");
		demoPageTab.setText("&Patient Details");

		CTabItem agencyPageTab = new CTabItem(tabFolder, 9);
		agencyPage = new AgencyPage(editorPart);
		agencyPage.getViewer().setModel(model);
		// The agency page is built before its viewer is handed to the question page, and the
		// determination page below follows the same order.
		questionPage.setAgencyViewer(agencyPage.getAgencyViewer());
		agencyPageTab.setControl(agencyPage.createPageControl(tabFolder));
		agencyPageTab.setToolTipText("Agency Details");
		agencyPageTab.setText("A&gency Details");

		//Assessment Determination
		CTabItem asdPageTab = new CTabItem(tabFolder, 9);
		assDeterPage = new AssessmentDeterminationPage(editorPart);
		assDeterPage.getViewer().setModel(model);
		questionPage.setAssDeterViewer(assDeterPage.getAssDeterViewer());
		asdPageTab.setControl(assDeterPage.createPageControl(tabFolder));
		asdPageTab.setToolTipText("Assessment Determination");
		asdPageTab.setText("Assessment &Determination");


		// The assessment tab, added first, is the one shown at the start.
		tabFolder.setSelection(0);

		// Sets scrolling of the enclosing page book to 20 per step and 200 per page.
		ScrolledPageBook pageBook = getScrolledParent(tabFolder);
		ScrollBar vertical = pageBook.getVerticalBar();
		if (vertical != null) {
			vertical.setIncrement (20);
			vertical.setPageIncrement (200);
		}
	}

	/**
	 * Walks up the parent chain recursively and returns the nearest ScrolledPageBook ancestor that
	 * has a vertical scroll bar, passing over one that lacks it; returns null when c is null or
	 * the chain runs out.
	 */
	public ScrolledPageBook getScrolledParent(Control c) {
		if (c == null) {
			return null;
		} else {
			Composite parent = c.getParent();
			if (parent == null) {
				return null;
			} else
				if (parent instanceof ScrolledPageBook) {
					ScrollBar vertical = parent.getVerticalBar();
					if (vertical != null) {
						return (ScrolledPageBook)parent;
					}							
				}
			return getScrolledParent(parent);
		}
	}

	public void commit(boolean onSave) {

	}


	public void initialize(IManagedForm form) {
		mform = form;
	}


	public boolean isStale() {
		return false;
	}


	public void refresh() {

	}


	public boolean setFormInput(Object input) {
		return false;
	}


	public void selectionChanged(IFormPart part, ISelection selection) {
	}



	public void dispose() {
		
		// Each page is disposed only if it was created; the editor part is disposed between the
		// determination and question pages.
		if (demoPage != null) {
			demoPage.dispose();
		}

		if (assDeterPage != null) {
			assDeterPage.dispose();
		}
		
		if (editorPart != null) {
				editorPart.dispose();
		}
		
		if (questionPage != null) {
			questionPage.dispose();
		}
		
		if (agencyPage != null) {
			agencyPage.dispose();
		}

	}



	public boolean isDirty() {
		// Because && binds tighter than ||, this is true when the question page is dirty or the
		// demographics viewer is dirty; the agency and determination pages are not consulted.
		if ((questionPage != null) && questionPage.isDirty() || (demoPage != null) && ((GraphicalTopicViewer)demoPage.getViewer()).isDirty()) {
			return true;
		}
		
		return false;
	}



	public void setFocus() {
		// createContents must have run first, or questionPage is null.
		questionPage.setFocus();
	}

	public DemographicsPage getDemoPage() {
		return demoPage;
	}

	public void setDemoPage(DemographicsPage demoPage) {
		this.demoPage = demoPage;
	}

	public QuestionPage getQuestionPage() {
		return questionPage;
	}

	public void setQuestionPage(QuestionPage questionPage) {
		this.questionPage = questionPage;
	}

}
