/*
 * An immutable pair of the SSID as asked for, unquoted, and the BSSID the system reported; it is
 * read only through toString.
 */
package com.dranodor.ypyt.utils.wifilinker.util;

/**
 * The network WifiUtil.link joined.
 */
public class YPYTWifiInfo {
    private final String ssid;
    private final String bssid;

    public YPYTWifiInfo(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    @Override
    public String toString() {
        return "YPYTWifiInfo{ssid=" + ssid + ", bssid=" + bssid + "}";
    }
}
