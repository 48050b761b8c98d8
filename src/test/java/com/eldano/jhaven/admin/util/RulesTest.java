/*
 * Tests role checks, assessment change events and the timer text against seeded users fetched by
 * id. Role checks run two ways: on a user passed in, and with no argument on the user signed in
 * through the session, so signIn must come before those checks. The event test adds a listener to
 * the AbstractionManager instance, fires, removes it and fires again. The timer test formats a
 * count of seconds as text and parses it back.
 */
package com.eldano.jhaven.admin.util;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;
import org.junit.Test;

import com.eldano.jhaven.commons.util.TimeUtil;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.CommonManager;
import com.eldano.jhaven.topic.impl.AbstractionManager;

/** The role checks on the seeded users, the assessment change events and the timer's text. */
public class RulesTest {

    /**
     * A new CommonManager looks up each user by id; an id with no user gives null, which the role
     * test relies on.
     */
    private static User user(String id) throws Exception {
        return CommonManager.newInstance().findUserByUserId(id);
    }

    /**
     * Stores the user as the "USER" attribute of the session of the current perspective. Each call
     * replaces the previous user, as the later assertions on the no-argument checks and
     * getLoggedInUser show.
     */
    private static void signIn(User user) {
        SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId()).setAttribute("USER", user);
    }

    @Test
    public void rolesOfTheSeededUsers() throws Exception {
        assertTrue(AdminUtil.isUserSystemAdmin(user("admin")));
        assertFalse(AdminUtil.isUserSystemAdmin(user("cdac")));
        assertTrue(AdminUtil.isTheUserCDACAbstractor(user("abstractor")));
        assertFalse(AdminUtil.isTheUserCDACAbstractor(user("cdac")));
        assertTrue(AdminUtil.isTheUserDataEntry(user("dataentry")));
        assertTrue(AdminUtil.userHasRole(user("dataentry"), "Data Entry"));
        assertFalse(AdminUtil.userHasRole(user("viewonly"), "Data Entry"));
        assertTrue(AdminUtil.isTheUserViewOnly(user("viewonly")));
        // "SYSTEM" counts as an application role while "admin" does not, so the check is not a
        // plain admin test.
        assertTrue(AdminUtil.isUserApplicationRole(user("SYSTEM")));
        assertFalse(AdminUtil.isUserApplicationRole(user("admin")));
        // An abstractor id without a user (findUserByUserId gives null) has no role.
        assertNull(user("nobody"));
        // A null user is answered false rather than throwing.
        assertFalse(AdminUtil.isUserApplicationRole(null));

        // The checks without an argument are about the signed-in user.
        signIn(user("cdac"));
        assertTrue(AdminUtil.isTheUserCDAC());
        assertFalse(AdminUtil.isViewOnly());
        // The abstractor also passes isTheUserCDAC, so that check accepts more than one role.
        signIn(user("abstractor"));
        assertTrue(AdminUtil.isTheUserCDAC());
        signIn(user("viewonly"));
        assertFalse(AdminUtil.isTheUserCDAC());
        assertTrue(AdminUtil.isViewOnly());
        assertEquals("viewonly", AdminUtil.getLoggedInUser().getId());
    }

    /** Listeners know the assessment events by their source and get the changed assessment. */
    @Test
    public void assessmentChangeEventsComeFromTheManager() {
        final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                events.add(event);
            }
        };
        // The listener is registered only around the first fire. Exactly one event is expected, so
        // the fire after removal must reach no listener.
        AbstractionManager.getInstance().addListener(listener);
        Topic topic = new Topic();
        AbstractionManager.getInstance().firePropertyChange(topic);
        AbstractionManager.getInstance().removeListener(listener);
        AbstractionManager.getInstance().firePropertyChange(topic);
        assertEquals(1, events.size());
        assertSame(AbstractionManager.getInstance(), events.get(0).getSource());
        assertSame(topic, events.get(0).getNewValue());
    }

    @Test
    public void timerTextRoundTrip() throws Exception {
        // 3723 seconds is 3600 + 120 + 3, which is 1 hour, 2 minutes and 3 seconds, hence
        // "01:02:03".
        assertEquals("01:02:03", TimeUtil.formatTime(3723));
        assertEquals(3723, TimeUtil.parseTime(TimeUtil.formatTime(3723)));
        assertEquals(0, TimeUtil.parseTime(TimeUtil.formatTime(0)));
        try {
            // Text with only two fields has no hours part and must raise ParseException.
            TimeUtil.parseTime("12:34");
            fail();
        } catch (ParseException expected) {
        }
    }
}
