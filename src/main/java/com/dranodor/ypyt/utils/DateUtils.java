/*
 * Formats the phone's time-zone offset as a GMT string.
 */
package com.dranodor.ypyt.utils;

import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /** The phone's current offset from UTC, e.g. "GMT+08:00" or "GMT-05:30". */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // getOffset counts any daylight saving now in force; 330 minutes become 5 and 30, which
        // gives "GMT+05:30".
        int minutes = tz.getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "GMT%c%02d:%02d", minutes < 0 ? '-' : '+',
                Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
