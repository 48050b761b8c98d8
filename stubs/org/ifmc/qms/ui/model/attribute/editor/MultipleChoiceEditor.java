/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * A property editor of several choices, one check box each; its value is the String[] of the
 * checked choices' labels; or, read-only, the choices as checked or not checked lines.
 */
public class MultipleChoiceEditor extends PropertyEditor {

    private final boolean readOnly;

    public MultipleChoiceEditor(IWidgetSettings settings) {
        this(settings, false);
    }

    public MultipleChoiceEditor(IWidgetSettings settings, boolean readOnly) {
        super(settings);
        this.readOnly = readOnly;
    }

    protected QMSFieldEditor createFieldEditor() {
        return readOnly ? new MultipleChoiceFieldEditor2dReadOnly(this) : new MultipleChoiceFieldEditor2d(this);
    }
}
