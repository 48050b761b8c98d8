/*
 * Turns the outcome of the package's tests into console lines and an exit code. The JUnit Result
 * travels from the UI-thread runnable back to start through the result array, which is read only
 * after createAndRunWorkbench returns and the display is disposed.
 */
package com.eldano.jhaven.topic.ui.workbench;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.eldano.jhaven.app.ApplicationWorkbenchAdvisor;

/**
 * Starts the workbench through the application's own advisor, runs the *Test classes of this
 * package on the UI thread once the window is open, prints "N passed, N failed" and closes.
 */
public class WorkbenchTestApplication implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        final Result[] result = new Result[1];
        Display display = PlatformUI.createDisplay();
        try {
            PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor() {
                @Override
                public void postStartup() {
                    super.postStartup();
                    // asyncExec queues the run for the event loop, so it starts after postStartup
                    // has returned and the window is open.
                    Display.getCurrent().asyncExec(new Runnable() {
                        public void run() {
                            try {
                                result[0] = new JUnitCore().run(testClasses());
                            } catch (ClassNotFoundException e) {
                                throw new IllegalStateException(e);
                            } finally {
                                // Closing the workbench is what makes createAndRunWorkbench
                                // return; doing it in finally ends the application even when a
                                // test class cannot be loaded.
                                PlatformUI.getWorkbench().close();
                            }
                        }
                    });
                }
            });
        } finally {
            display.dispose();
        }
        Result r = result[0];
        // A null result means the tests never finished, for instance because a class failed to
        // load, and is reported as one failure with exit code 1.
        if (r == null) {
            System.out.println("0 passed, 1 failed");
            return Integer.valueOf(1);
        }
        for (Failure failure : r.getFailures()) {
            System.out.println("FAILED " + failure.getTestHeader());
            System.out.println(failure.getTrace());
        }
        System.out.println(r.getRunCount() - r.getFailureCount() + " passed, " + r.getFailureCount() + " failed");
        return r.wasSuccessful() ? IApplication.EXIT_OK : Integer.valueOf(1);
    }

    private Class<?>[] testClasses() throws ClassNotFoundException {
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        String dir = getClass().getPackage().getName().replace('.', '/');
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // The false argument keeps the search to this package's folder; findEntries returns null
        // when nothing matches, which gives an empty array.
        Enumeration<URL> entries = bundle.findEntries(dir, "*Test.class", false);
        while (entries != null && entries.hasMoreElements()) {
            String path = entries.nextElement().getPath();
            // For a path such as /com/eldano/jhaven/topic/ui/workbench/SignInTest.class, cutting
            // from the package folder and dropping .class gives
            // com/eldano/jhaven/topic/ui/workbench/SignInTest, which then becomes the dotted class
            // name.
            String name = path.substring(path.indexOf(dir), path.length() - ".class".length());
            classes.add(bundle.loadClass(name.replace('/', '.')));
        }
        return classes.toArray(new Class<?>[classes.size()]);
    }

    public void stop() {
    }
}
