/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.adapter;

import java.util.Collection;

import org.eclipse.jface.viewers.Viewer;
import org.ifmc.qms.ui.model.attribute.IListContentProvider;

/**
 * The elements of an array or a collection input; nothing for any other input.
 */
public class DefaultAttributeListContentProvider implements IListContentProvider {

    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof Object[]) {
            return (Object[]) inputElement;
        }
        if (inputElement instanceof Collection) {
            return ((Collection<?>) inputElement).toArray();
        }
        return new Object[0];
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
