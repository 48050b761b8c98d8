/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * A property editor shown as a combo box.
 */
public class ComboBoxEditor extends PropertyEditor {

    public ComboBoxEditor(IWidgetSettings settings) {
        super(settings);
    }

    protected QMSFieldEditor createFieldEditor() {
        return new ComboBoxFieldEditor(this);
    }
}
