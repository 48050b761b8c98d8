/*
 * Activates the assessment UI bundle: start and stop set and clear the static instance that
 * getDefault returns, so getDefault is null outside that span. The instance also holds one
 * LifecycleManager and resolves bundle images.
 */
package com.eldano.jhaven.topic.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the assessment screens' plug-in.
 */
public class UiPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.eldano.jhaven.topic.ui";

    private static UiPlugin plugin;

    private final LifecycleManager lifecycleManager = new LifecycleManager();

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start returns; if it throws, getDefault keeps its earlier value.
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static UiPlugin getDefault() {
        return plugin;
    }

    public LifecycleManager getLifecycleManager() {
        return lifecycleManager;
    }

    /** An image of this plug-in, by its path relative to the plug-in. */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
}
