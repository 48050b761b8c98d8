/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Combo;

/**
 * A combo box field for long lists; its filtered field is the combo itself.
 */
public class FilteredComboBoxFieldEditor extends ComboBoxFieldEditor {

    public FilteredComboBoxFieldEditor(PropertyEditor propertyEditor) {
        super(propertyEditor);
    }

    public Combo getFilteredComboField() {
        return getComboField();
    }
}
