/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** The date in the SimpleDateFormat pattern; null for a null date. */
    public static String getDate(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
