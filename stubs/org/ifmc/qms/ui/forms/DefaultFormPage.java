/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.forms;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.ifmc.qms.ui.widget.DefaultSettings;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * A page: its title over the forms of its container, one below the other.
 */
public class DefaultFormPage {

    private final IFormContainer container;
    private final IWidgetSettings settings = new DefaultSettings();
    private String title;

    public DefaultFormPage(IFormContainer container) {
        this.container = container;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Control createControl(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(new GridLayout());
        settings.setupControl(page);
        if (title != null) {
            Label heading = new Label(page, SWT.NONE);
            heading.setText(title);
            heading.setFont(JFaceResources.getHeaderFont());
        }
        for (int i = 0; i < container.size(); i++) {
            container.get(i).createControl(page, settings);
        }
        return page;
    }
}
