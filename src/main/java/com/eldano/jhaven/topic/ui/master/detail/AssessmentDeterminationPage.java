/*
 * Assessment determination page whose editor-part constructor creates its viewer through the
 * overridable createAssessmentDeterminationViewer and keeps a typed reference to it for
 * getAssDeterViewer, while the TopicEditor constructor relies on the base page.
 */
package com.eldano.jhaven.topic.ui.master.detail;

import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.topic.ui.editors.TopicEditor;

public class AssessmentDeterminationPage extends
		org.ifmc.qms.topic.ui.editors.AssessmentDeterminationPage {

	private AssessmentDeterminationViewer assDeterViewer;

	public AssessmentDeterminationPage(TopicEditor parent) {
		super(parent);
	}

	public AssessmentDeterminationPage(IEditorPart editor) {
		viewer = createAssessmentDeterminationViewer(editor);
	}

	protected AssessmentDeterminationViewer createAssessmentDeterminationViewer(
			IEditorPart editor) {
		assDeterViewer = new AssessmentDeterminationViewer(editor);
		return assDeterViewer;
	}

	public AssessmentDeterminationViewer getAssDeterViewer() {
		return assDeterViewer;
	}

	public void setAssDeterViewer(AssessmentDeterminationViewer assDeterViewer) {
		this.assDeterViewer = assDeterViewer;
	}

}
