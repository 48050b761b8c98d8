/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.session;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one session per perspective id, created on first request. Every instance reaches the
 * same sessions.
 */
public class SessionManager {

    private static final Map<String, ISession> SESSIONS = new HashMap<String, ISession>();

    public static SessionManager newInstance() {
        return new SessionManager();
    }

    public ISession getSession(String perspectiveId) {
        synchronized (SESSIONS) {
            ISession session = SESSIONS.get(perspectiveId);
            if (session == null) {
                session = new MapSession();
                SESSIONS.put(perspectiveId, session);
            }
            return session;
        }
    }

    private static class MapSession implements ISession {
        private final Map<String, Object> attributes = new HashMap<String, Object>();

        public synchronized Object getAttribute(String name) {
            return attributes.get(name);
        }

        public synchronized void setAttribute(String name, Object value) {
            attributes.put(name, value);
        }

        public synchronized void removeAttribute(String name) {
            attributes.remove(name);
        }
    }
}
