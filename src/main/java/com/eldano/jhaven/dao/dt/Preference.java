package com.eldano.jhaven.dao.dt;

/**
 * A user preference of the new-assessment wizard; the code only names the type.
 */
public class Preference {
}
