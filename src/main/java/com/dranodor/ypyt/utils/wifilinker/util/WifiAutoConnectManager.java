/*
 * Holds the cipher enum the link methods branch on, and builds the WifiConfiguration that WifiUtil
 * adds before Android 10.
 */
package com.dranodor.ypyt.utils.wifilinker.util;

import android.net.wifi.WifiConfiguration;

/**
 * The kinds of Wi-Fi security WifiUtil.link joins, and the configuration it adds for one before
 * Android 10.
 */
public class WifiAutoConnectManager {

    public enum WifiCipherType {
        /** an open network, such as a device's own hotspot */
        WIFICIPHER_NOPASS,
        /** a WPA/WPA2 network with a passphrase */
        WIFICIPHER_WPA
    }

    @SuppressWarnings("deprecation")
    public static WifiConfiguration createWifiConfig(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes a text SSID inside double quotes; unquoted, the value would be
        // read as hex.
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            // Quoted for the same reason, so the passphrase is taken as text.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            // NONE marks an open network, and no key is set.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }
}
