/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;

/**
 * The application's settings, kept in a properties file: the file named by the system property
 * "qms.properties", else "qms.properties" in the workspace (the instance location) of the running
 * platform. With neither, they last only while the program runs. Every read loads the file.
 */
public class PropertiesUtil {

    private static final Properties MEMORY = new Properties();

    public static synchronized String getProperty(String key, String defaultValue) {
        return load().getProperty(key, defaultValue);
    }

    public static synchronized void setProperty(String key, String value) {
        Properties properties = load();
        properties.setProperty(key, value);
        File file = file();
        if (file != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                properties.store(out, null);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }
    }

    private static Properties load() {
        File file = file();
        if (file == null) {
            return MEMORY;
        }
        Properties properties = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return properties;
    }

    private static File file() {
        String path = System.getProperty("qms.properties");
        if (path != null) {
            return new File(path);
        }
        if (Platform.isRunning() && Platform.getInstanceLocation() != null
                && Platform.getInstanceLocation().getURL() != null) {
            return new File(Platform.getInstanceLocation().getURL().getFile(), "qms.properties");
        }
        return null;
    }
}
