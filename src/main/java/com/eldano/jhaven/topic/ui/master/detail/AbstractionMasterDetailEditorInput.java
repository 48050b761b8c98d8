/*
 * Wraps any data object as a workbench editor input. Every instance equals every other, so the
 * workbench treats all of them as one input, and the tooltip comes from the title of the editor
 * open on it.
 */
package com.eldano.jhaven.topic.ui.master.detail;

import com.eldano.jhaven.topic.ui.UiPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPersistableElement;

public class AbstractionMasterDetailEditorInput implements IEditorInput
{
    private Object data;

    public AbstractionMasterDetailEditorInput(Object data)
    {
        this.data = data;
    }

    @Override
    public boolean equals(Object other)
    {
        // Equality ignores data: any two inputs of this class are equal. So findEditor(this) in
        // getToolTipText returns the editor opened on any such input, whatever data it holds.
        return other instanceof AbstractionMasterDetailEditorInput;
    }

    @Override
    public int hashCode()
    {
        // Equal inputs have equal hash codes: all inputs of this class share one.
        return AbstractionMasterDetailEditorInput.class.hashCode();
    }

    @Override
    public boolean exists()
    {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return "Abstraction Editor";
    }

    @Override
    public IPersistableElement getPersistable()
    {
        return null;
    }

    @Override
    public String getToolTipText()
    {
        // Gives an empty string, not null, when no editor is open on an equal input.
        IEditorPart editor = UiPlugin.getDefault().getLifecycleManager().getActivePage().findEditor(this);
        return editor != null ? editor.getTitle() : "";
    }

    @Override
    public Object getAdapter(Class adapter)
    {
        return null;
    }

    /**
     * @return the data
     */
    public Object getData()
    {
        return data;
    }
}
