/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.util;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts a table's rows by the text of one column; choosing the same column again reverses the
 * order. The tables of WidgetToolkit.createTableViewer(.., true) choose the clicked column.
 */
public class TableSorter extends ViewerSorter {

    private int column = -1;
    private boolean descending;

    public void setColumn(int column) {
        descending = column == this.column && !descending;
        this.column = column;
    }

    public int compare(Viewer viewer, Object e1, Object e2) {
        if (column < 0 || !(((TableViewer) viewer).getLabelProvider() instanceof ITableLabelProvider)) {
            return 0;
        }
        ITableLabelProvider labels = (ITableLabelProvider) ((TableViewer) viewer).getLabelProvider();
        String a = labels.getColumnText(e1, column);
        String b = labels.getColumnText(e2, column);
        int result = getComparator().compare(a == null ? "" : a, b == null ? "" : b);
        return descending ? -result : result;
    }
}
