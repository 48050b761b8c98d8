/*
 * Editor action that generates an assessment report by calling the AbstractionEditor itself,
 * unlike the master-detail variants, which go through a block. The last non-null editor from
 * setActiveEditor is the target.
 */
package com.eldano.jhaven.topic.ui.actions;

import com.eldano.jhaven.topic.ui.edit.editors.AbstractionEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Generate Topic Editor Assessment Report
 * 
 * 
 */
public class ReportAssessmentSearchWindowAction implements IEditorActionDelegate {
    private IEditorPart targetEditor;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IEditorPart)
     */
    public void setActiveEditor(final IAction action,
            final IEditorPart targetEditor) {
        // Null is ignored, so the stored editor survives a call without one.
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
        // Any other editor type, or no editor yet, leaves run doing nothing.
        if (targetEditor instanceof AbstractionEditor) {
            final AbstractionEditor editor = (AbstractionEditor) targetEditor;
            editor.generateAssessmentReport();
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
