/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.widget;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * The dialog font of JFace and the platform's colours; push buttons, plain composites and labels.
 */
public class DefaultSettings implements IWidgetSettings {

    public void setupControl(Control control) {
        control.setFont(JFaceResources.getDialogFont());
    }

    public int getStyle(String key) {
        if ("Button.Style".equals(key)) {
            return SWT.PUSH;
        }
        if ("Label.Style".equals(key)) {
            return SWT.LEFT;
        }
        return SWT.NONE;
    }
}
