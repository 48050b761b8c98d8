/*
 * Editor action that opens the accessibility popup of a master-detail abstraction editor's block
 * when the current perspective's session has enable508features equal to true. setActiveEditor
 * ignores null, so the last non-null editor is kept.
 */
package com.eldano.jhaven.topic.ui.actions;

import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

public class AssessmentAccessibleAction implements IEditorActionDelegate {
    private IEditorPart targetEditor;
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        if (targetEditor != null)
            this.targetEditor = targetEditor;
    }

    public void run(IAction action) {
    	// Any other editor type, including no editor set yet, makes run a no-op.
    	if(targetEditor instanceof AbstractionMasterDetailEditor){
    		ISession session = SessionManager.newInstance()
            .getSession(PerspectiveUtils.getCurrentPerspectiveId());
			String enable508 = (String)session.getAttribute("enable508features");
			// StringUtils.equals is null-safe, so a missing attribute compares unequal to true
			// rather than throwing.
			if(StringUtils.equals(enable508, Boolean.TRUE.toString())){
				AbstractionMasterDetailEditor editor=(AbstractionMasterDetailEditor)targetEditor;
				editor.getBlock().accessiblePopup();
			}

    	}

    }

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
