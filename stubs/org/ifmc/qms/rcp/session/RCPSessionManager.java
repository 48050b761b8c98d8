/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.rcp.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application-wide session map (for example the File menu under "FILE_MENU").
 */
public class RCPSessionManager {

    private static final Map<String, Object> CURRENT = new ConcurrentHashMap<String, Object>();

    public static RCPSessionManager newInstance() {
        return new RCPSessionManager();
    }

    public Map<String, Object> getCurrentSession() {
        return CURRENT;
    }
}
