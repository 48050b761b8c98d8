/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.ifmc.qms.ui.model.attribute.IListContentProvider;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * A table of the rows the input's list provider gives for the value; any change event of the
 * input (such as "IPropertyEditor.gridContent") fills it again.
 */
public class GridFieldEditor extends QMSFieldEditor {

    private TableViewer viewer;

    public GridFieldEditor(PropertyEditor propertyEditor) {
        super(propertyEditor);
    }

    protected void createField(Composite parent, IWidgetSettings settings) {
        viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.setContentProvider((IStructuredContentProvider) getInput().getAdapter(IListContentProvider.class));
        viewer.setLabelProvider((ILabelProvider) getInput().getAdapter(ILabelProvider.class));
    }

    public TableViewer getTableViewer() {
        return viewer;
    }

    public Object getValueProvider() {
        return getInput();
    }

    protected Object getWidgetValue() {
        return viewer.getInput();
    }

    protected void show(Object value) {
        viewer.setInput(value);
        viewer.refresh();
    }
}
