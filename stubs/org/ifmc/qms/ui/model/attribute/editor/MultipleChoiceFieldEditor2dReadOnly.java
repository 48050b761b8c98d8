/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * The input's choices as read-only lines, "label - checked" or "label - not checked". The value
 * is an array of ChoiceLights (the selected ones count) or of the checked labels.
 */
public class MultipleChoiceFieldEditor2dReadOnly extends QMSFieldEditor {

    private final List<Text> lines = new ArrayList<Text>();
    private String[] labels;
    private Object value;

    public MultipleChoiceFieldEditor2dReadOnly(PropertyEditor propertyEditor) {
        super(propertyEditor);
    }

    protected void createField(Composite parent, IWidgetSettings settings) {
        labels = getLabels(getElements());
        for (int i = 0; i < labels.length; i++) {
            lines.add(new Text(parent, SWT.READ_ONLY));
        }
    }

    public Text getTextField(int index) {
        return lines.get(index);
    }

    protected Object getWidgetValue() {
        return value;
    }

    protected void show(Object value) {
        this.value = value;
        List<String> checked = new ArrayList<String>();
        if (value instanceof Object[]) {
            for (Object o : (Object[]) value) {
                if (!(o instanceof ChoiceLight)) {
                    checked.add(String.valueOf(o));
                } else if (((ChoiceLight) o).isSelected()) {
                    checked.add(((ChoiceLight) o).getName());
                }
            }
        }
        for (int i = 0; i < labels.length; i++) {
            lines.get(i).setText(labels[i] + (checked.contains(labels[i]) ? " - checked" : " - not checked"));
        }
    }
}
