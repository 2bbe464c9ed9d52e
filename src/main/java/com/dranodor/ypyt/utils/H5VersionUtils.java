/*
 * Decides whether the shipped H5 level should replace the level kept in preferences. getH5Version
 * reads the shipped level, and compareVersions orders two dotted levels. htmlLevelCompare combines
 * them so the kept level only moves forward. getH5Version reads assets through App's instance, so
 * that instance must exist first.
 */
package com.dranodor.ypyt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranodor.ypyt.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The level (version) of the H5 pages. The pages shipped with the app sit in assets/H5_zip, their
 * version in the first line of H5_zip/html_version.txt; the level last taken is kept in App's
 * preferences under App.HTML_VERSION.
 */
public class H5VersionUtils {

    private static final String VERSION_ASSET = "H5_zip/html_version.txt";
    private final Context context;

    public H5VersionUtils(Context context) {
        this.context = context;
    }

    /** The version of the H5 pages shipped in assets; "0" when there is none. */
    public static String getH5Version() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                App.getInstence().getAssets().open(VERSION_ASSET)))) {
            String line = in.readLine();
            return line == null || line.trim().isEmpty() ? "0" : line.trim();
        } catch (IOException e) {
            return "0";
        }
    }

    /** Compares two dotted versions part by part, a part of digits by its number: 1.10 is newer than 1.9. */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Leading zeros are removed but the last digit is always kept, so "007" becomes "7"
            // and "0" stays "0". A missing part counts as "0", so 1.2 equals 1.2.0.
            String p = i < x.length ? x[i].replaceFirst("^0+(?=\\d)", "") : "0";
            String q = i < y.length ? y[i].replaceFirst("^0+(?=\\d)", "") : "0";
            // Two all-digit parts of different lengths are ordered by length, so 10 is above 9.
            // Any other pair, such as "1a" against "9", is ordered as plain strings.
            int c = p.matches("\\d+") && q.matches("\\d+") && p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * Compares the shipped level with the one kept; a newer shipped level (the app was updated)
     * replaces it, so the update check asks from there. False when the level can't be kept.
     */
    public boolean htmlLevelCompare() {
        SharedPreferences prefs = context.getSharedPreferences(App.SHREF_NAME, Context.MODE_PRIVATE);
        String shipped = getH5Version();
        String kept = prefs.getString(App.HTML_VERSION, null);
        // An equal or newer kept level stays as it is, so an older shipped level never rolls it
        // back.
        if (kept != null && compareVersions(kept, shipped) >= 0) {
            return true;
        }
        // commit writes synchronously, so its success can be returned.
        return prefs.edit().putString(App.HTML_VERSION, shipped).commit();
    }
}
