/*
 * Small checks for connection presence and type, and for email and password format.
 */
package com.dranodor.ypyt.utils;

import android.content.Context;

import java.util.regex.Pattern;

public class Utils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** Printable ASCII without spaces; length is checked by the callers. */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]*$");

    public static boolean haveInternet(Context context) {
        return NetUtil.getNetWorkState(context) != NetUtil.NETWORK_NONE;
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /** 0 no network, 4 Wi-Fi, 2 any other connection. */
    public static int getNetWorkType(Context context) {
        switch (NetUtil.getNetWorkState(context)) {
            case NetUtil.NETWORK_WIFI:
                // These codes differ from NetUtil's: Wi-Fi 1 becomes 4, while other networks stay
                // at 2.
                return 4;
            case NetUtil.NETWORK_NONE:
                return 0;
            default:
                return 2;
        }
    }
}
