/*
 * Keeps a WifiManager and a public Handler for its callers, and answers whether the phone is
 * online by deferring entirely to Utils.haveInternet.
 */
package com.dranodor.ypyt.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

/**
 * The pairing screens' handle on the phone's Wi-Fi: they hand it their WifiManager and set the
 * handler that hears from it.
 */
public class WifiConnectorUtil {

    /**
     * Public and never assigned here; callers set it directly.
     */
    public Handler mHandler;
    private final WifiManager wifiManager;

    public WifiConnectorUtil(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /** True when the phone has a connected network. */
    public static boolean isNetworkConnected(Context context) {
        // Reads no instance state, so the answer depends only on the given context.
        return Utils.haveInternet(context);
    }
}
