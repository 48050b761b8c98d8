/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.ifmc.qms.ui.widget.IWidgetSettings;

import com.eldano.qutf.ui.model.attribute.editor.AbstractChoiceItem;

/**
 * A check box for each of the input's choices. Its value is the String[] of the checked labels.
 */
public class MultipleChoiceFieldEditor2d extends QMSFieldEditor {

    private final List<AbstractChoiceItem> choices = new ArrayList<AbstractChoiceItem>();

    public MultipleChoiceFieldEditor2d(PropertyEditor propertyEditor) {
        super(propertyEditor);
    }

    protected void createField(Composite parent, IWidgetSettings settings) {
        for (String label : getLabels(getElements())) {
            final Button box = new Button(parent, SWT.CHECK);
            box.setText(label);
            box.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    store();
                }
            });
            choices.add(new AbstractChoiceItem(label) {
                public boolean isSelected() {
                    return box.getSelection();
                }

                public void setSelected(boolean selected) {
                    box.setSelection(selected);
                    store();
                }

                public void setEnabled(boolean enabled) {
                    box.setEnabled(enabled);
                }
            });
        }
    }

    public List<AbstractChoiceItem> getChoices() {
        return choices;
    }

    protected Object getWidgetValue() {
        List<String> checked = new ArrayList<String>();
        for (AbstractChoiceItem choice : choices) {
            if (choice.isSelected()) {
                checked.add(choice.getName());
            }
        }
        return checked.toArray(new String[checked.size()]);
    }

    protected void show(Object value) {
        List<Object> checked = value instanceof Object[] ? Arrays.asList((Object[]) value) : new ArrayList<Object>();
        for (AbstractChoiceItem choice : choices) {
            choice.setSelected(checked.contains(choice.getName()));
        }
    }
}
