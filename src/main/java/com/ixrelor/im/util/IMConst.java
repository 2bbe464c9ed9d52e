/*
 * Time helper for IM records.
 */
package com.ixrelor.im.util;

public class IMConst {

    /** Seconds since the epoch, as the message table's send_time holds them. */
    public static long getCurrentTime() {
        // Integer division drops the milliseconds: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }
}
