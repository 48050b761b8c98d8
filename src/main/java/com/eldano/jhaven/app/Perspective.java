package com.eldano.jhaven.app;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The application's one perspective: the editor area alone.
 */
public class Perspective implements IPerspectiveFactory {

    public static final String ID = "com.eldano.jhaven.app.perspective";

    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(true);
    }
}
