/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * Makes the property editor for a question's display type: 2 a combo box, 3, 8, 17, 18 and 19 a
 * date, any other a text field. For a question: also 1 check boxes, 15 check boxes shown
 * read-only, 9 a table of rows.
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

    /**
     * The editor of a question, shown read-only when readOnly (check boxes as checked or not
     * checked lines); its text fields are those of the question forms.
     */
    public PropertyEditor createEditor(IWidgetSettings settings, int displayType, String label,
            IModelPropertyEditorAdapter adapter, boolean readOnly, Question question) {
        PropertyEditor editor;
        if (displayType == 1 || displayType == 15) {
            editor = new MultipleChoiceEditor(settings, readOnly || displayType == 15);
        } else if (displayType == 9) {
            editor = new PropertyEditor(settings) {
                protected QMSFieldEditor createFieldEditor() {
                    return new GridFieldEditor(this);
                }
            };
        } else if (displayType == 0 || displayType == 4) {
            editor = new PropertyEditor(settings) {
                protected QMSFieldEditor createFieldEditor() {
                    return new StringFieldEditorEx(this);
                }
            };
        } else {
            editor = createEditor(settings, displayType, label, adapter);
        }
        editor.setLabelText(label);
        editor.setInput(adapter);
        editor.setQuestion(question);
        return editor;
    }
}
