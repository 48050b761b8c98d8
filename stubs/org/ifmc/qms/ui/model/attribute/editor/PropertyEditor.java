/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * Pairs an input (the value) with a field editor (the widgets); a text field unless a subclass
 * makes another. Set the input before the field editor's controls are built.
 */
public class PropertyEditor implements IPropertyEditor {

    protected final IWidgetSettings settings;
    private IModelPropertyEditorAdapter input;
    private QMSFieldEditor fieldEditor;
    private String labelText = "";
    private boolean required;
    private Question question;

    public PropertyEditor(IWidgetSettings settings) {
        this.settings = settings;
    }

    public QMSFieldEditor getFieldEditor(Composite parent) {
        if (fieldEditor == null && parent != null) {
            fieldEditor = createFieldEditor();
        }
        return fieldEditor;
    }

    protected QMSFieldEditor createFieldEditor() {
        return new StringFieldEditor(this);
    }

    public IModelPropertyEditorAdapter getInput() {
        return input;
    }

    public void setInput(IModelPropertyEditorAdapter input) {
        this.input = input;
    }

    public Object getValue() {
        return input == null ? null : input.getValue();
    }

    /** Sets the input's value; the field editor shows it. */
    public void setValue(Object value) {
        input.setValue(value);
    }

    /** Stores what the field shows into the input, which tells its listeners. */
    public void fireValueChanged() {
        if (fieldEditor != null) {
            fieldEditor.store();
        }
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    /** The question edited: the one set, else the input's model object when it is a question. */
    public Question getQuestion() {
        if (question == null && input != null && input.getModelObject() instanceof Question) {
            return (Question) input.getModelObject();
        }
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void dispose() {
        if (fieldEditor != null) {
            fieldEditor.dispose();
            fieldEditor = null;
        }
    }
}
