/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.forms;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * A form: builds its widgets, then shows a model in them.
 */
public interface IForm {

    Control createControl(Composite parent, IWidgetSettings settings);

    /** Loads the model into the widgets; called after createControl. */
    void initialize(Object model);

    void dispose();
}
