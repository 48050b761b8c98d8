/*
 * Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/): a plain
 * stand-in for the sign-in service's inactivity timeout. Sign-in is outside this program, so the
 * session never times out; the last activity is still recorded.
 */
package org.ifmc.qms.security.ui.timeout;

public class LoginTimeOutManager {

    private static volatile long lastActivityTime = System.currentTimeMillis();

    public static LoginTimeOutManager newInstance() {
        return new LoginTimeOutManager();
    }

    public static boolean isSessionTimedOut() {
        return false;
    }

    public void updateLastActivityTime() {
        lastActivityTime = System.currentTimeMillis();
    }
}
