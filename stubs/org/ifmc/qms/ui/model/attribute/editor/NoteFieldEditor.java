/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;

/**
 * A text field of several lines.
 */
public class NoteFieldEditor extends StringFieldEditor {

    public NoteFieldEditor(PropertyEditor propertyEditor) {
        super(propertyEditor);
    }

    protected int textStyle() {
        return SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
    }
}
