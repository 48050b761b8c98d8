/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.adapter;

import java.beans.PropertyChangeListener;

/**
 * The value model of a property editor: the value, the model object it belongs to, and the
 * helpers (list and label providers) its field editor asks for with getAdapter. A change of the
 * value reaches the listeners as a PropertyChangeEvent whose source is the adapter.
 */
public interface IModelPropertyEditorAdapter {

    void setModelObject(Object modelObject);

    Object getModelObject();

    Object getValue();

    void setValue(Object value);

    void addValueChangeListener(PropertyChangeListener listener);

    void removeValueChangeListener(PropertyChangeListener listener);

    Object getAdapter(Class adapter);
}
