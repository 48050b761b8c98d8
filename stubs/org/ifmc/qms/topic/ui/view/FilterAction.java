/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.view;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A toggle: checked, the filter applies to the tree; unchecked, it does not.
 */
public class FilterAction extends Action {

    private final TreeViewer viewer;
    private final ViewerFilter filter;

    public FilterAction(String text, TreeViewer viewer, QuestionFilter filter) {
        super(text, AS_CHECK_BOX);
        this.viewer = viewer;
        this.filter = filter;
    }

    public void run() {
        viewer.removeFilter(filter);
        if (isChecked()) {
            viewer.addFilter(filter);
        }
    }
}
