/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.view;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.topic.ui.parts.TreeTopicViewer;

/**
 * The navigator of a topic editor: the tree of its categories and questions.
 */
public class NavigatorViewer extends TreeTopicViewer {

    public NavigatorViewer(Composite parent, IEditorPart parentPart) {
        super(parent, parentPart);
    }
}
