/*
 * Wizard contract owning the shared CARTTopicRequest; pages read it via getModel, and a table
 * selection replaces it.
 */
package com.eldano.jhaven.topic.ui.wizard;

import com.eldano.jhaven.topic.CARTTopicRequest;

import org.eclipse.jface.wizard.IWizard;

public interface ICaseWizard extends IWizard {

	void setCartTopicRequest(CARTTopicRequest cartTopicRequest);
	
	ICaseInfoPage getCaseInfoPage();
	
	boolean isShowCaseSearch();
	
	boolean isNewAb();
	
	CARTTopicRequest getCartTopicRequest();
	

}
