/*
 * Wizard dialog that validates and saves the current CaseWizardPage before Finish or Next, and
 * lets that page react to Back. Finish is refused with an error box when the page's model holds a
 * topic with status "EXPORTED", and silently when the page's topicValidated flag is false. Next
 * calls onEnterPage on the following page before showing it, so its one-time init runs first.
 */
package com.eldano.jhaven.topic.ui.wizard;

import com.eldano.jhaven.dao.dt.Topic;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class CaseWizardDialog extends WizardDialog {
	
	/**
	 * Built when the dialog is created, so a current display with an active shell must exist then.
	 */
	final MessageBox messageBox = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_ERROR);
	
	public CaseWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	protected void finishPressed() {
		if (isCurrentPageValid()) {
			IWizardPage page = getCurrentPage();
			if(page instanceof CaseWizardPage)
			{
				CaseWizardPage casePage = (CaseWizardPage)page;
				Topic topic = (Topic)casePage.getModel().getTopicDAO();
				// A topic whose status is null fails here.
				if(topic != null && topic.getStatus().equals("EXPORTED"))
				{
					messageBox.setText("Error");
					messageBox
							.setMessage("Duplicate assessment found has a status of \"EXPORTED\" and cannot be opened from this window. Please use the assessment search screen. ");
					messageBox.open();
					return;
				}
			}
			if(page instanceof CaseWizardPage && !((CaseWizardPage)page).topicValidated)
				return;
			super.finishPressed();
		}
	}
	
	protected void nextPressed()
	{
		if (isCurrentPageValid()) {
			// The next page must be a CaseWizardPage or the cast fails.
			IWizardPage page = getCurrentPage().getNextPage();
			if (page != null) {
				((CaseWizardPage) page).onEnterPage();
				showPage(page);
			}
		}
	}
	
	protected void backPressed() {
		// The page's back hook runs before the parent moves to the previous page.
		IWizardPage page = getCurrentPage();
		if(page instanceof CaseWizardPage)
			((CaseWizardPage)page).updatePageOnBackBtnClick();
		super.backPressed();
	}
	
	// A "WARN" result saves the page but still reports it as not valid.
	protected boolean isCurrentPageValid()
	{
		IWizardPage page = getCurrentPage();
		String error = null;
		if(page instanceof CaseWizardPage)
		{
			error = ((CaseWizardPage)page).validatePage();
			// Any message other than "WARN" is shown and nothing is saved; null or "WARN" saves.
			if(error != null && !error.equals("WARN"))
				((CaseWizardPage)page).openError(error);
			else
				((CaseWizardPage)page).save();
			
		}
		if(error == null)
			return true;
		return false;
	}
}
