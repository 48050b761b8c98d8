/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.forms;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * A form whose widgets come from createClientArea. Layout data given before the control exists
 * is applied when it is created.
 */
public class DefaultForm implements IForm {

    private Control control;
    private Object layoutData;
    private Object model;

    public Control createControl(Composite parent, IWidgetSettings settings) {
        control = createClientArea(parent, settings);
        if (layoutData != null && control != null) {
            control.setLayoutData(layoutData);
        }
        return control;
    }

    /** Builds the form's widgets; by default an empty composite. */
    protected Control createClientArea(Composite parent, IWidgetSettings settings) {
        Composite composite = new Composite(parent, settings.getStyle("Composite.Style"));
        settings.setupControl(composite);
        return composite;
    }

    public void initialize(Object model) {
        this.model = model;
    }

    public void dispose() {
        if (control != null && !control.isDisposed()) {
            control.dispose();
        }
        control = null;
        model = null;
    }

    public void setLayoutData(Object layoutData) {
        this.layoutData = layoutData;
        if (control != null && !control.isDisposed()) {
            control.setLayoutData(layoutData);
        }
    }
}
