/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * A text field; its value is the text, stored as it is typed or when the field loses the focus.
 */
public class StringFieldEditor extends QMSFieldEditor {

    private Text text;

    public StringFieldEditor(PropertyEditor propertyEditor) {
        super(propertyEditor);
    }

    protected void createField(Composite parent, IWidgetSettings settings) {
        text = new Text(parent, SWT.BORDER | textStyle());
        text.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (validateStrategy != VALIDATE_ON_FOCUS_LOST) {
                    store();
                }
            }
        });
        text.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                store();
            }
        });
    }

    /** SWT.SINGLE, or SWT.MULTI for notes. */
    protected int textStyle() {
        return SWT.SINGLE;
    }

    public Text getTextControl() {
        return text;
    }

    public String getStringValue() {
        return text.getText();
    }

    public void setStringValue(String value) {
        text.setText(value);
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    protected Object getWidgetValue() {
        return text.getText();
    }

    protected void show(Object value) {
        text.setText(value == null ? "" : String.valueOf(value));
    }
}
