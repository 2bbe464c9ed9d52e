/*
 * Writes boolean flags into the same preferences file Const uses, asynchronously through apply.
 */
package com.dranodor.ypyt.utils;

import android.content.Context;

public class SpUtil {

    /** Writes a flag into the app's settings (Const.SharedPreferences_name). */
    public static void inputSP(Context context, String key, boolean value) {
        Const.getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
