/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * A combo of the input's choices. Its value is the chosen element, or the typed text when that
 * is no choice's label. Typed text is stored as it is typed or when the combo loses the focus.
 */
public class ComboBoxFieldEditor extends QMSFieldEditor {

    private Combo combo;
    private Object[] elements;
    private boolean dropDown = true;
    private Object stored;

    public ComboBoxFieldEditor(PropertyEditor propertyEditor) {
        super(propertyEditor);
    }

    /** A drop-down list (the default), or a list always shown; set before the controls are built. */
    public void setDropDown(boolean dropDown) {
        this.dropDown = dropDown;
    }

    public Combo getComboField() {
        return combo;
    }

    protected void createField(Composite parent, IWidgetSettings settings) {
        combo = new Combo(parent, dropDown ? SWT.DROP_DOWN : SWT.SIMPLE);
        elements = getElements();
        combo.setItems(getLabels(elements));
        combo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (validateStrategy != VALIDATE_ON_FOCUS_LOST) {
                    store();
                }
            }
        });
        combo.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                store();
            }
        });
        combo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                store();
            }
        });
    }

    /** Stores the combo's value unless it is the one the combo last showed or stored. */
    protected void store() {
        Object value = getWidgetValue();
        if (!Objects.equals(value, stored)) {
            stored = value;
            super.store();
        }
    }

    protected Object getWidgetValue() {
        // the element of the chosen label; the caller may have replaced the combo's items
        int index = Arrays.asList(getLabels(elements)).indexOf(combo.getText());
        if (index >= 0) {
            return elements[index];
        }
        return combo.getText().length() == 0 ? null : combo.getText();
    }

    protected void show(Object value) {
        int index = Arrays.asList(elements).indexOf(value);
        if (index >= 0) {
            combo.select(index);
        } else {
            combo.setText(value == null ? "" : String.valueOf(value));
        }
        stored = getWidgetValue();
    }
}
