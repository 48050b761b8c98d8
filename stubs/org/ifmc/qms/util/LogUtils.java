/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.util;

/**
 * Writes log lines, tagged with their category, to the standard error stream.
 */
public class LogUtils {

    public static void log(String msg, String category) {
        log(msg, category, null);
    }

    public static void log(String msg, String category, Throwable t) {
        System.err.println("[" + category + "] " + msg);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
