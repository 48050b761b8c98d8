/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.ifmc.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * Makes the property editor for a question's display type: 2 a combo box, 3, 8, 17, 18 and 19 a
 * date, any other a text field.
 */
public class SimplePropertyEditorFactory {

    public PropertyEditor createEditor(IWidgetSettings settings, int displayType, String label,
            IModelPropertyEditorAdapter adapter) {
        PropertyEditor editor;
        switch (displayType) {
        case 2:
            editor = new ComboBoxEditor(settings);
            break;
        case 3:
        case 8:
        case 17:
        case 18:
        case 19:
            editor = new DateEditor(settings);
            break;
        default:
            editor = new PropertyEditor(settings);
        }
        editor.setLabelText(label);
        editor.setInput(adapter);
        return editor;
    }
}
