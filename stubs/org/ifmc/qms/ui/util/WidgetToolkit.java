/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.util;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * Makes the widgets of the forms, laid out in GridLayouts.
 */
public class WidgetToolkit {

    /** A group with a GridLayout of numColumns that fills its row and spans span columns. */
    public static Group createGroup(Composite parent, String text, int numColumns, int span) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(text);
        group.setLayout(new GridLayout(numColumns, false));
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = span;
        group.setLayoutData(data);
        return group;
    }

    public static Label createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    /**
     * A text field showing value (null shows nothing), aligned in its cell unless alignment is
     * SWT.NONE, telling listener (if any) of changes, and holding at most limit characters when
     * limit is above 0.
     */
    public static Text createTextField(Composite parent, int style, String value, int alignment,
            ModifyListener listener, int limit) {
        Text text = new Text(parent, style | SWT.BORDER);
        text.setText(value == null ? "" : value);
        if (alignment != SWT.NONE) {
            text.setLayoutData(new GridData(alignment, SWT.CENTER, false, false));
        }
        if (listener != null) {
            text.addModifyListener(listener);
        }
        if (limit > 0) {
            text.setTextLimit(limit);
        }
        return text;
    }

    /**
     * A table with a column per header, each width wide (or fitting its header when width is not
     * above 0). When sortable, a click on a header sorts by that column through the viewer's
     * TableSorter.
     */
    public static TableViewer createTableViewer(Composite parent, String[] headers, int style, int width,
            boolean sortable) {
        final TableViewer viewer = new TableViewer(parent, style);
        viewer.getTable().setHeaderVisible(true);
        for (int i = 0; i < headers.length; i++) {
            TableColumn column = new TableColumn(viewer.getTable(), SWT.LEFT);
            column.setText(headers[i]);
            if (width > 0) {
                column.setWidth(width);
            } else {
                column.pack();
            }
            final int index = i;
            if (sortable) {
                column.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        ViewerSorter sorter = viewer.getSorter();
                        if (sorter instanceof TableSorter) {
                            ((TableSorter) sorter).setColumn(index);
                            viewer.refresh();
                        }
                    }
                });
            }
        }
        return viewer;
    }

    /** Widens each column that is narrower than its header and rows. */
    public static void setTableColumnWidth(TableViewer viewer) {
        for (TableColumn column : viewer.getTable().getColumns()) {
            int width = column.getWidth();
            column.pack();
            column.setWidth(Math.max(width, column.getWidth()));
        }
    }

    /** Fits each column to its header and rows. */
    public static void resizeColumnsToData(TableViewer viewer) {
        for (TableColumn column : viewer.getTable().getColumns()) {
            column.pack();
        }
    }

    /** A composite with a GridLayout of numColumns and the given margin. */
    public static Composite createComposite(Composite parent, int margin, int numColumns) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(numColumns, false);
        layout.marginWidth = margin;
        layout.marginHeight = margin;
        composite.setLayout(layout);
        return composite;
    }

    /** A push button carrying Integer id as its data, aligned in its cell. */
    public static Button createButton(Composite parent, int id, String text, SelectionListener listener,
            int alignment, IWidgetSettings settings) {
        Button button = new Button(parent, settings.getStyle("Button.Style"));
        settings.setupControl(button);
        button.setText(text);
        button.setData(Integer.valueOf(id));
        button.addSelectionListener(listener);
        button.setLayoutData(new GridData(alignment, SWT.CENTER, false, false));
        return button;
    }

    /** A check box carrying Integer id as its data, aligned in its cell. */
    public static Button createCheckBox(Composite parent, int id, String text, int alignment) {
        Button box = new Button(parent, SWT.CHECK);
        box.setText(text);
        box.setData(Integer.valueOf(id));
        box.setLayoutData(new GridData(alignment, SWT.CENTER, false, false));
        return box;
    }
}
