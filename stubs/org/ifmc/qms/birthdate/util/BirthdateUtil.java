/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.birthdate.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Birth dates are stored as yyyy-MM-dd with a submit code that tells which parts are known:
 * S all, D month and year, M the year only, - none.
 */
public class BirthdateUtil {

    /**
     * The birth date as MM-dd-yyyy, unknown parts shown as UK; "" for a null date or code "-".
     *
     * @throws ParseException when the date is not yyyy-MM-dd
     */
    public static String getDisplayFormattedDateString(String birthDate, String submitCode) throws ParseException {
        if (birthDate == null || "-".equals(submitCode)) {
            return "";
        }
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd");
        stored.setLenient(false);
        String pattern = "M".equalsIgnoreCase(submitCode) ? "'UK-UK-'yyyy"
            : "D".equalsIgnoreCase(submitCode) ? "MM'-UK-'yyyy" : "MM-dd-yyyy";
        return new SimpleDateFormat(pattern).format(stored.parse(birthDate));
    }
}
