package com.eldano.jhaven.topic.ui.actions;

import com.eldano.jhaven.topic.ui.edit.editors.AbstractionEditor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

/**
 * The AccessibleAction class implements the
 * IEditorActionDelegate
 */

public class AccessibleAction
    implements IEditorActionDelegate  {
        /**
         * The last non-null editor reported by the workbench; it stays null until one is set.
         */
        private IEditorPart targetEditor;


    /**
     * Remembers the active editor; a null editor keeps the previous one.
     * @param action : The action that triggered the call.
     * @param targetEditor : the new active editor.
     */
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        if (targetEditor != null)
            this.targetEditor = targetEditor;
    }

    public void run(IAction action) {
    		// Only AbstractionEditor has the popup. Any other editor, or a null one, fails
    		// instanceof and the action does nothing.
    		if(targetEditor instanceof AbstractionEditor){
    			ISession session = SessionManager.newInstance()
                .getSession(PerspectiveUtils.getCurrentPerspectiveId());
    			String enable508 = (String)session.getAttribute("enable508features");
    			// StringUtils.equals accepts null, so a session without the attribute simply skips
    			// the popup.
    			if(StringUtils.equals(enable508, Boolean.
    					TRUE.toString())){
    				AbstractionEditor editor=(AbstractionEditor)targetEditor;
    				editor.accessiblePopup();
    			}
    		}

    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }
}
//End of File AccessibleAction
