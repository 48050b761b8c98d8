/*
 * Editor action that asks the block of a master-detail abstraction editor to generate its error
 * report. The last non-null editor from setActiveEditor is kept as the target.
 */
package com.eldano.jhaven.topic.ui.actions;

import com.eldano.jhaven.topic.ui.master.detail.AbstractionMasterDetailEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Generate Topic Editor Assessment Error Report
 * 
 * 
 */
public class ReportAssessmentErrorsAction implements IEditorActionDelegate {
    private IEditorPart targetEditor;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IEditorPart)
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
        // Other editor types, or no editor yet, make run a no-op, because null fails instanceof.
        if (targetEditor instanceof AbstractionMasterDetailEditor) {
            final AbstractionMasterDetailEditor editor = (AbstractionMasterDetailEditor) targetEditor;
            // The same block also serves the assessment report action; this action uses its
            // generateErrorReport entry point.
            editor.getBlock().generateErrorReport();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.
     *      action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(final IAction action,
            final ISelection selection) {
    }
}
