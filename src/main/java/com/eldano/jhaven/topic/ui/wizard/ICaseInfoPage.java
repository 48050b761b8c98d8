/*
 * Case info page contract: AbstractionSearchPage reads the chosen topic name and hands found
 * abstractions through setAbs.
 */
package com.eldano.jhaven.topic.ui.wizard;

import com.eldano.jhaven.dao.dt.Preference;
import com.eldano.jhaven.dao.dt.Topic;

import java.util.Collection;

import org.eclipse.jface.wizard.IWizardPage;

public interface ICaseInfoPage extends IWizardPage {
	void setAbs(Topic[] abs);
	String getTopic();
	Collection<Preference> getPreferenceList(); 
	Object[] getAbs();
}
