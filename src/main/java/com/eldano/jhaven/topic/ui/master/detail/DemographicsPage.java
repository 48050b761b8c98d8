/*
 * Demographics page whose editor-part constructor creates this package's DemographicsViewer
 * through the overridable createDemographicsViewer, while the TopicEditor constructor relies on
 * the base page.
 */
package com.eldano.jhaven.topic.ui.master.detail;

import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.topic.ui.editors.TopicEditor;

public class DemographicsPage extends org.ifmc.qms.topic.ui.editors.DemographicsPage {

	public DemographicsPage(TopicEditor parent) {
		super(parent);
	}

	public DemographicsPage(IEditorPart editor) {
		viewer = createDemographicsViewer(editor);
	}

	protected DemographicsViewer createDemographicsViewer(IEditorPart editor)
	{		
		return new DemographicsViewer(editor);
	}

}
