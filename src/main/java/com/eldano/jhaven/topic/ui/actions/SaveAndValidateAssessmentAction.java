/*
 * Editor action that saves and validates the question page held in the detail page of a
 * master-detail abstraction editor's block. It runs only when both DataModelUtil view-only checks
 * are false and the remembered editor is an AbstractionMasterDetailEditor.
 */
package com.eldano.jhaven.topic.ui.actions;

import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.topic.util.DataModelUtil;

public class SaveAndValidateAssessmentAction implements IEditorActionDelegate {
    private IEditorPart targetEditor;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor( org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
     */
    public void setActiveEditor(final IAction action,
            final IEditorPart targetEditor) {
        if (targetEditor != null) {
            this.targetEditor = targetEditor;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action. IAction)
     */
    public void run(final IAction action) {
        // Both the view-only and the temporary view-only checks must be false; if either is true,
        // run returns without touching the editor.
        if (!DataModelUtil.isUserViewOnly()
                && !DataModelUtil.isUserTempViewOnly()) {
            if (targetEditor instanceof AbstractionMasterDetailEditor) {
                final AbstractionMasterDetailEditor editor = (AbstractionMasterDetailEditor) targetEditor;
                // Each step of this chain must return non-null; the question page performs the
                // save and the validation itself.
                editor.getBlock().getDetailPage().getQuestionPage()
                        .doSaveAndValidate();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface. action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(final IAction action,
            final ISelection selection) {
    }
}
