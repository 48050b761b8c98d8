/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

/**
 * The text field of a date.
 */
public class DateFieldEditor extends StringFieldEditorEx {

    public DateFieldEditor(PropertyEditor propertyEditor) {
        super(propertyEditor);
    }
}
