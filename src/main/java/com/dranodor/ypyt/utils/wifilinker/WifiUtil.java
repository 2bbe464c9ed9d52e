/*
 * Joins in one of two ways. Before Android 10 it adds a WifiConfiguration, enables it exclusively,
 * reconnects, and then polls the connection info on a main-thread handler. From Android 10 on it
 * delegates to Wifi10Util, which is created only on those versions. Every link call and close
 * first cancels any pending poll, so only the latest link can still report.
 */
package com.dranodor.ypyt.utils.wifilinker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dranodor.ypyt.utils.wifilinker.interfaces.OnWifiConnectStatusChangeListener;
import com.dranodor.ypyt.utils.wifilinker.util.WifiAutoConnectManager;
import com.dranodor.ypyt.utils.wifilinker.util.WifiAutoConnectManager.WifiCipherType;
import com.dranodor.ypyt.utils.wifilinker.util.YPYTWifiInfo;

/**
 * Moves the phone onto a given Wi-Fi. Before Android 10 it adds the network and enables it, then
 * looks once a second, for CHECKS seconds, whether the phone is on it: onConnect and code 2 when
 * it is, -2 (try again) when the time is up, -11 when the network cannot be added. From
 * Android 10 on it hands over to Wifi10Util.
 */
public class WifiUtil {
    /**
     * Twenty checks one second apart give a join about 20 seconds before TRY_AGAIN.
     */
    private static final int CHECK_MS = 1000, CHECKS = 20;
    private final WifiManager wifiManager;
    private final Wifi10Util wifi10Util;
    /**
     * On the main looper, so polls and listener calls run on the UI thread whatever thread called
     * link; polls are its only messages, so clearing it cancels just them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WifiUtil(Activity activity, ConnectivityManager.NetworkCallback networkCallback, ConnectivityManager connectivityManager) {
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Null below Android 10; link uses this null to pick its path.
        wifi10Util = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new Wifi10Util(activity, networkCallback, connectivityManager) : null;
    }

    @SuppressWarnings("deprecation")
    public void link(String ssid, String password, WifiCipherType type, OnWifiConnectStatusChangeListener listener) {
        // Stops an earlier poll chain, so two links never report at once.
        handler.removeCallbacksAndMessages(null);
        if (wifi10Util != null) {
            wifi10Util.link(ssid, password, type, listener);
        } else {
            // addNetwork returns -1 when the system refuses the configuration.
            int networkId = wifiManager.addNetwork(WifiAutoConnectManager.createWifiConfig(ssid, password, type));
            if (networkId == -1) {
                listener.onStatusChange(false, OnWifiConnectStatusChangeListener.FAILED);
            } else if (!wifiManager.enableNetwork(networkId, true)) {
                listener.onStatusChange(false, OnWifiConnectStatusChangeListener.TRY_AGAIN);
            } else {
                wifiManager.reconnect();
                // The first check runs one CHECK_MS later, not at once.
                check(ssid, listener, CHECKS);
            }
        }
    }

    private void check(final String ssid, final OnWifiConnectStatusChangeListener listener, final int left) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiInfo info = wifiManager.getConnectionInfo();
                // getSSID returns a named SSID wrapped in double quotes, so the raw ssid is quoted
                // for the compare: YP becomes "YP".
                if (info != null && ("\"" + ssid + "\"").equals(info.getSSID())) {
                    // onConnect comes before onStatusChange(JOINED), with the BSSID of the access
                    // point joined.
                    listener.onConnect(new YPYTWifiInfo(ssid, info.getBSSID()));
                    listener.onStatusChange(true, OnWifiConnectStatusChangeListener.JOINED);
                } else if (left > 1) {
                    check(ssid, listener, left - 1);
                } else {
                    listener.onStatusChange(false, OnWifiConnectStatusChangeListener.TRY_AGAIN);
                }
            }
        }, CHECK_MS);
    }

    /** Stops waiting for a join. */
    public void close() {
        handler.removeCallbacksAndMessages(null);
    }
}
