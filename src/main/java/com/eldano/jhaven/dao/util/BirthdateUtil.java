package com.eldano.jhaven.dao.util;

import java.text.ParseException;

/**
 * Birth dates as the screens show them.
 */
public class BirthdateUtil {

    /**
     * The stored birth date (yyyy-MM-dd) as MM-dd-yyyy, the parts its submit code marks unknown
     * shown as UK.
     */
    public static String getDisplayFormattedDateString(String birthDate, String submitCode) throws ParseException {
        return org.ifmc.qms.birthdate.util.BirthdateUtil.getDisplayFormattedDateString(birthDate, submitCode);
    }
}
