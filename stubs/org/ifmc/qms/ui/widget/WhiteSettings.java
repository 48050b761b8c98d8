/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * The default settings on a white background.
 */
public class WhiteSettings extends DefaultSettings {

    public void setupControl(Control control) {
        super.setupControl(control);
        control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    }
}
