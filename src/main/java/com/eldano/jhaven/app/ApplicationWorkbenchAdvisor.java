package com.eldano.jhaven.app;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Signs in before the window opens and shows the application's perspective. Without a user the
 * window does not open and the application ends.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    private boolean signedIn;

    @Override
    public void preStartup() {
        signedIn = SignIn.signIn(Perspective.ID) != null;
    }

    @Override
    public boolean openWindows() {
        return signedIn && super.openWindows();
    }

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    @Override
    public String getInitialWindowPerspectiveId() {
        return Perspective.ID;
    }
}
