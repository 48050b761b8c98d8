/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * A property editor of several choices, one check box each; its value is the String[] of the
 * checked choices' labels.
 */
public class MultipleChoiceEditor extends PropertyEditor {

    public MultipleChoiceEditor(IWidgetSettings settings) {
        super(settings);
    }

    protected QMSFieldEditor createFieldEditor() {
        return new MultipleChoiceFieldEditor2d(this);
    }
}
