/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

/**
 * The text field of a date with a time.
 */
public class DateTimeFieldEditor extends StringFieldEditorEx {

    public DateTimeFieldEditor(PropertyEditor propertyEditor) {
        super(propertyEditor);
    }
}
