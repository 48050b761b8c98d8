/*
 * Runs inside the started workbench and checks sign-in against the jhaven.user system property and
 * seeded rows: topic T1 with patient Jones, and patient PA2 named Smith. The second test swaps
 * that property for an unknown name and captures the dialogs SignIn.signIn shows. It restores the
 * property in a finally block so later tests still see the real user.
 */
package com.eldano.jhaven.topic.ui.workbench;

import static org.junit.Assert.*;

import java.util.List;

import org.hibernate.Session;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;
import org.junit.Test;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.app.Perspective;
import com.eldano.jhaven.app.SignIn;
import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.User;

/** The start signs in the user of its setting from the database, which Hibernate reads and writes inside the bundle. */
public class SignInTest {

    @Test
    public void signsInTheSeededUserOfTheSetting() throws Exception {
        ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        User user = (User) session.getAttribute("USER");
        assertEquals(System.getProperty("jhaven.user"), user.getId());
        assertTrue(AdminUtil.isUserSystemAdmin(AdminUtil.getLoggedInUser()));

        // Each step uses a fresh TopicDAO, so the status assertion reads topic T1 again after the
        // save instead of reusing the changed object.
        Topic topic = new TopicDAO().find("T1");
        topic.setStatus("DATA_ENTRY");
        new TopicDAO().save(topic);
        assertEquals("DATA_ENTRY", new TopicDAO().find("T1").getStatus());
        assertEquals("Jones", topic.getPatient().getLastName());

        // A lazy proxy (a class javassist makes inside the bundle) loads its row when used.
        Session s = Activator.getDefault().getSessionFactory().openSession();
        Patient proxy = (Patient) s.load(Patient.class, "PA2");
        assertNotSame(Patient.class, proxy.getClass());
        // The getter must run before s.close(), because the proxy loads its row through this open
        // session.
        assertEquals("Smith", proxy.getLastName());
        s.close();
    }

    @Test
    public void anUnknownUserGetsAMessage() {
        // A one-element array lets the anonymous Runnable pass the sign-in result out, since
        // locals it captures must be final.
        final ISession[] result = new ISession[1];
        String setting = System.getProperty("jhaven.user");
        System.setProperty("jhaven.user", "nobody");
        List<String> messages;
        try {
            messages = NativeDialogs.messagesShownBy(new Runnable() {
                public void run() {
                    result[0] = SignIn.signIn(Perspective.ID);
                }
            });
        } finally {
            System.setProperty("jhaven.user", setting);
        }
        assertNull(result[0]);
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("There is no user \"nobody\"."));
    }
}
