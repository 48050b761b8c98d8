/*
 * Opens an editor for the given input and id on the page from the inherited getActivePage; a
 * PartInitException goes to ExceptionHandler rather than reaching the caller.
 */
package com.eldano.jhaven.topic.ui;

import com.eldano.jhaven.app.exception.ExceptionHandler;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;

public class LifecycleManager extends org.ifmc.qms.topic.ui.parts.LifecycleManager {

    public void openEditor (IEditorInput input, String Id, boolean activate)
    {
        try {
            getActivePage ().openEditor (input, Id, activate);
        } catch (final PartInitException e) {
            ExceptionHandler.handleException (e, false);

        } // catch
        return;

    } // openEditor

} // class LifecycleManager

// end of file
