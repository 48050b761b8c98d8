/*
 * A plain stand-in for the application's sign-in, which is outside this program: there is no
 * password here. It fills the session of the perspective with the start's settings.
 */
package com.eldano.jhaven.app;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.CommonManager;

/**
 * Settings (system properties of the start): jhaven.user (the login id of the user, default
 * admin), jhaven.client (client mode, "true"/"false") and jhaven.enable508features (508
 * features, "true"/"false").
 */
public class SignIn {

    /**
     * Signs in the user named by jhaven.user from the database.
     *
     * @return the session, or null when there is no such user or the database cannot be read:
     *         the user has been told so in a message box
     */
    public static ISession signIn(String perspectiveId) {
        String userId = System.getProperty("jhaven.user", "admin");
        User user;
        try {
            user = CommonManager.newInstance().findUserByUserId(userId);
        } catch (SearchException e) {
            e.printStackTrace();
            return refuse("The database cannot be read: " + e.getMessage());
        }
        if (user == null) {
            return refuse("There is no user \"" + userId + "\". Start again with the login id of a user (-user NAME).");
        }
        ISession session = SessionManager.newInstance().getSession(perspectiveId);
        session.setAttribute("USER", user);
        session.setAttribute("client", Boolean.valueOf(Boolean.getBoolean("jhaven.client")));
        session.setAttribute("enable508features", String.valueOf(Boolean.getBoolean("jhaven.enable508features")));
        session.setAttribute("resetStatus", "false");
        // the framework's DataModelUtil.isUserViewOnly reads the user's view-only role here
        session.setAttribute("viewOnly", String.valueOf(AdminUtil.isTheUserViewOnly(user)));
        return session;
    }

    private static ISession refuse(String message) {
        Shell shell = new Shell(Display.getCurrent());
        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setText("Sign-in");
        box.setMessage(message);
        box.open();
        shell.dispose();
        return null;
    }
}
