/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.ifmc.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;

/**
 * An editor of one value: its input holds the value, its field editor shows it.
 */
public interface IPropertyEditor {

    /** The field editor, made on the first call with a parent; null gives the existing one. */
    QMSFieldEditor getFieldEditor(Composite parent);

    IModelPropertyEditorAdapter getInput();

    void setValue(Object value);

    Object getValue();
}
