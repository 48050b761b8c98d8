/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.forms.editors;

import org.ifmc.qms.datamodel.Display;

/**
 * The value of a check-box list of its model object's (a question's) answers: it holds the
 * checked labels and stores them as the question's selected answers after each change.
 */
public class ListValueAdapter extends FormEditorValueAdapter {

    public ListValueAdapter() {
        super(null, Display.CHECKBOX, false);
    }

    public void setValue(Object value) {
        super.setValue(value);
        store();
    }

    /** Writes the value to the model object. */
    public void store() {
        write(getValue());
    }
}
