/*
 * Editor action that closes the editor it last saw, on the active page of the active workbench
 * window. setActiveEditor ignores null, so the previous editor is kept.
 */
package com.eldano.jhaven.topic.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class CloseTopicEditorAction implements IEditorActionDelegate {
    private IEditorPart targetEditor;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(
     *     org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
     **/
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        if (targetEditor != null)
            this.targetEditor = targetEditor;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.
     *     IAction)
     **/
    public void run(IAction action) {
    	// The editor closed is whatever setActiveEditor last stored, not necessarily the one
    	// active now; passing true asks the page to save its contents if needed before closing.
    	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(targetEditor,true);
    }

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
