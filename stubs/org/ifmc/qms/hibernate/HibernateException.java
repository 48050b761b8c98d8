/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.hibernate;

/**
 * A failure of the persistence layer. Checked, and apart from org.hibernate.HibernateException,
 * which callers catch next to it.
 */
public class HibernateException extends Exception {

    private static final long serialVersionUID = 1L;

    public HibernateException(String message) {
        super(message);
    }

    public HibernateException(String message, Throwable cause) {
        super(message, cause);
    }
}
