/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * A property editor of a date.
 */
public class DateEditor extends PropertyEditor {

    public DateEditor(IWidgetSettings settings) {
        super(settings);
    }

    protected QMSFieldEditor createFieldEditor() {
        return new DateFieldEditor(this);
    }
}
