/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.adapter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.ui.model.attribute.IListContentProvider;

/**
 * Holds a value; with none set, getValue gives defaultEmptyValue(). Lists its model object's
 * elements (an array or a collection) as the choices, labelled by toString.
 */
public class DefaultValueAdapter implements IModelPropertyEditorAdapter {

    public static final String VALUE = "value";

    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private Object modelObject;
    private Object value;

    public void setModelObject(Object modelObject) {
        this.modelObject = modelObject;
    }

    public Object getModelObject() {
        return modelObject;
    }

    /** The model object when it is a question, else null. */
    public Question getQuestion() {
        return modelObject instanceof Question ? (Question) modelObject : null;
    }

    public Object getValue() {
        return value != null ? value : defaultEmptyValue();
    }

    public void setValue(Object value) {
        Object old = getValue();
        this.value = value;
        fireValueChange(VALUE, old, getValue());
    }

    /** The value while none is set. */
    public Object defaultEmptyValue() {
        return null;
    }

    public Object getAdapter(Class adapter) {
        if (adapter == IListContentProvider.class) {
            return new DefaultAttributeListContentProvider();
        }
        if (adapter == ILabelProvider.class) {
            return new LabelProvider();
        }
        return null;
    }

    public void fireValueChange(String property, Object oldValue, Object newValue) {
        listeners.firePropertyChange(property, oldValue, newValue);
    }

    public void addValueChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removeValueChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }
}
