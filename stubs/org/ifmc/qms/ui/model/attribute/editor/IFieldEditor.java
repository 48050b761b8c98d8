/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The widget half of an editor.
 */
public interface IFieldEditor {

    /**
     * Builds the controls once and returns them: [0] the label's composite, [1] the field's
     * composite.
     */
    Control[] getControls(Composite parent);
}
