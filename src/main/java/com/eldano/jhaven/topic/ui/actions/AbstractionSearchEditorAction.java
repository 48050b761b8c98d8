/*
 * Workbench window action that opens the abstraction editor on a fresh AbstractionEditorInput. The
 * window stored by init is only used to reach the workbench; the editor opens on the active page
 * of whichever window is active when run is called.
 */
package com.eldano.jhaven.topic.ui.actions;

import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.topic.ui.edit.editors.AbstractionEditorInput;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

public class AbstractionSearchEditorAction implements IWorkbenchWindowActionDelegate {
    /**
     * Set by init and dereferenced by run, so init must come first.
     */
    private IWorkbenchWindow window;

    /*
     * 	@See org.eclipse.ui.IWorkbenchWindowActionDelegate#run(org.eclipse.jface.action.IAction)
     **/
    @Override public void run (IAction action)
    {
    	try {
            window.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage().openEditor(new AbstractionEditorInput(),
                    "com.eldano.jhaven.app.topic.ui.edit.editors.abstractioneditor");
    	} catch (PartInitException e) {
            // A PartInitException goes to ExceptionHandler instead of reaching the workbench, and
            // the action simply ends.
            ExceptionHandler.handleException (e, false);

    	} // catch

        return;

    } // run

	/*
     * @See org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 **/
    @Override public void dispose ()
    {
        return;

    } // dispose

	/*
     * @See org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 **/
    @Override public void init(IWorkbenchWindow window)
    {
        this.window = window;

    } // init

	/*
     * @See org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 **/
	public void selectionChanged(IAction action, ISelection selection) {
		// do nothing
	}

} // end of file
