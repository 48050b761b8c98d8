/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Text;

/**
 * The text field of the question forms.
 */
public class StringFieldEditorEx extends StringFieldEditor {

    public StringFieldEditorEx(PropertyEditor propertyEditor) {
        super(propertyEditor);
    }

    public Text getTextField() {
        return getTextControl();
    }

    /** What a screen reader says for the field. */
    public void setAccessible(String text) {
        setAccessibleDescription(text);
    }
}
