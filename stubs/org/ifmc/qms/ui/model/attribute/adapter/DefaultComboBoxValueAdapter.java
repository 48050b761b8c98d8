/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.adapter;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.ifmc.qms.ui.model.attribute.IListContentProvider;

/**
 * The value of a combo box: its choices and their labels come from the two hooks.
 */
public class DefaultComboBoxValueAdapter extends DefaultValueAdapter {

    public Object getAdapter(Class adapter) {
        if (adapter == IListContentProvider.class) {
            return createListContentProvider(getModelObject());
        }
        if (adapter == ILabelProvider.class) {
            return createLabelProvider();
        }
        return super.getAdapter(adapter);
    }

    /** The combo's elements for the model object. */
    protected IListContentProvider createListContentProvider(Object object) {
        return new DefaultAttributeListContentProvider();
    }

    protected ILabelProvider createLabelProvider() {
        return new LabelProvider();
    }
}
