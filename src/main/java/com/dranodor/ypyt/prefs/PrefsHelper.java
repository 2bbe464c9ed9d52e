/*
 * Each getInstance wraps the app-wide "ypyt_prefs" file through the application context, so no
 * activity is held. Writes use apply, so they reach memory at once and disk later.
 */
package com.dranodor.ypyt.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** Small settings of the pairing screens (the Wi-Fi password typed last), in their own file. */
public class PrefsHelper {

    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ypyt_prefs", Context.MODE_PRIVATE);
    }

    /** Android keeps one SharedPreferences per file, so each helper reads the same values. */
    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** The string under key, or null. */
    public String getString(String key) {
        // A key that is absent gives null, as does a key that was never written.
        return prefs.getString(key, null);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
