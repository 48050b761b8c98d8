package com.eldano.jhaven.dao.util;

import java.util.Calendar;

public class AgeCalculation {

    /** The age in whole years today of someone born on this date (month 1-12). */
    public static Integer getAge(int month, int day, int year) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        int thisMonth = today.get(Calendar.MONTH) + 1;
        if (thisMonth < month || (thisMonth == month && today.get(Calendar.DATE) < day)) {
            age--;
        }
        return Integer.valueOf(age);
    }
}
