/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.util;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page whose content is built the first time it is entered, not when the wizard opens.
 */
public abstract class LazyWizardPage extends WizardPage {

    private Composite container;
    private boolean built;

    protected LazyWizardPage(String pageName) {
        super(pageName);
    }

    public void createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout());
        setControl(container);
    }

    /** Builds the content on the first entry. */
    protected void onEnterPage() {
        if (!built && container != null) {
            built = true;
            createClientArea(container);
            container.layout(true, true);
        }
    }

    public void setVisible(boolean visible) {
        if (visible) {
            onEnterPage();
        }
        super.setVisible(visible);
    }

    protected abstract void createClientArea(Composite parent);
}
