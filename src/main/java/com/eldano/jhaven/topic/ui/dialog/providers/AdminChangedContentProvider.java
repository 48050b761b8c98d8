package com.eldano.jhaven.topic.ui.dialog.providers;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The rows of the changed-data table: one per entry of the map of field name to {before, after},
 * in the map's order.
 */
public class AdminChangedContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		return ((Map<?, ?>) inputElement).entrySet().toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
