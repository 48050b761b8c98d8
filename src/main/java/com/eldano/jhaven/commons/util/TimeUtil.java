/*
 * Turns a count of seconds into hh:mm:ss text and back.
 */
package com.eldano.jhaven.commons.util;

import java.text.ParseException;

/**
 * Elapsed time as the assessment timer shows it: hh:mm:ss.
 */
public class TimeUtil {

    public static String formatTime(int seconds) {
        // For example, 3725 gives 01:02:05; hours do not wrap, so 360000 gives 100:00:00.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The seconds of an hh:mm:ss text. */
    public static int parseTime(String time) throws ParseException {
        // A null text gives no parts and fails like any text without exactly two colons.
        String[] parts = time == null ? new String[0] : time.trim().split(":");
        if (parts.length != 3) {
            throw new ParseException("Not a time (hh:mm:ss): " + time, 0);
        }
        try {
            // Fields are not range-checked: "00:75:00" parses to 4500.
            return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            throw new ParseException("Not a time (hh:mm:ss): " + time, 0);
        }
    }
}
