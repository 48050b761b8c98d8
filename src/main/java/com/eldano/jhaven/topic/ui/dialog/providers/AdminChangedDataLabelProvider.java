package com.eldano.jhaven.topic.ui.dialog.providers;

import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The columns of a changed-data row: the field name, the value before and the value after.
 */
public class AdminChangedDataLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		Map.Entry<?, ?> row = (Map.Entry<?, ?>) element;
		if (columnIndex == 0) {
			return String.valueOf(row.getKey());
		}
		return ((String[]) row.getValue())[columnIndex - 1];
	}
}
