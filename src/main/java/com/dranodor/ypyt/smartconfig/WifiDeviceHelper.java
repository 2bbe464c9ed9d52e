/*
 * Reads the phone's current Wi-Fi link through the system WifiManager, which the constructor takes
 * once from the application context. Each getter asks for fresh connection info on every call, so
 * nothing is cached between calls.
 */
package com.dranodor.ypyt.smartconfig;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi the phone is on now.
 */
public class WifiDeviceHelper {
    private final WifiManager wifiManager;

    public WifiDeviceHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The network's name without the quotes Android adds, or null when the phone is on none. */
    public String getSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // A network id of -1 and the unknown-SSID placeholder both mean the phone is not
        // associated, so both give null.
        if (info == null || info.getNetworkId() == -1 || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        String ssid = info.getSSID();
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /** The access point's bssid ("aa:bb:cc:dd:ee:ff"), or null when the phone is on none. */
    public String getBssid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }
}
