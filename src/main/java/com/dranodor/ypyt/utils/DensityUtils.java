/*
 * Converts dip values to pixels for the screen's density.
 */
package com.dranodor.ypyt.utils;

import android.content.Context;

public class DensityUtils {

    public static int dipTopx(Context context, float dip) {
        // Adding 0.5 rounds to the nearest pixel: 10 dip at density 2.75 gives 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
