/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.view;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.ifmc.qms.datamodel.Question;

/**
 * Hides the answered questions (those with a selected answer).
 */
public class QuestionFilter extends ViewerFilter {

    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return !(element instanceof Question) || ((Question) element).getSelected().isEmpty();
    }
}
