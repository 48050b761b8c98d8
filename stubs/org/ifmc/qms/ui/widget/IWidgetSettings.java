/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.widget;

import org.eclipse.swt.widgets.Control;

/**
 * The look of the forms: fonts and colours of each control, and the SWT style of each kind of
 * widget ("Composite.Style", "Button.Style", "Label.Style").
 */
public interface IWidgetSettings {

    void setupControl(Control control);

    int getStyle(String key);
}
