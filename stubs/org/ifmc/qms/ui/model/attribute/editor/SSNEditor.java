/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * A property editor of a social security number.
 */
public class SSNEditor extends PropertyEditor {

    public SSNEditor(IWidgetSettings settings) {
        super(settings);
    }

    protected QMSFieldEditor createFieldEditor() {
        return new StringFieldEditorEx(this);
    }
}
