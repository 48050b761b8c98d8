/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.adapter;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Asks getElementsRaw for the elements on first use only, and again after the input changes.
 */
public abstract class LazyStructuredContentAdapter implements IStructuredContentProvider {

    private Object[] elements;

    public Object[] getElements(Object inputElement) {
        if (elements == null) {
            elements = getElementsRaw(inputElement);
        }
        return elements;
    }

    protected abstract Object[] getElementsRaw(Object inputElement);

    public void dispose() {
        elements = null;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        elements = null;
    }
}
