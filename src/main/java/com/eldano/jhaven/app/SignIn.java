/*
 * A plain stand-in for the application's sign-in, which is outside this program: there is no
 * password here. It fills the session of the perspective with the start's settings.
 */
package com.eldano.jhaven.app;

import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;

/**
 * Settings (system properties of the start): jhaven.client (client mode, "true"/"false") and
 * jhaven.enable508features (508 features, "true"/"false").
 */
public class SignIn {

    public static ISession signIn(String perspectiveId) {
        ISession session = SessionManager.newInstance().getSession(perspectiveId);
        session.setAttribute("client", Boolean.valueOf(Boolean.getBoolean("jhaven.client")));
        session.setAttribute("enable508features", String.valueOf(Boolean.getBoolean("jhaven.enable508features")));
        session.setAttribute("resetStatus", "false");
        return session;
    }
}
