/*
 * Turns Wi-Fi connection data into the raw forms the smart-config code sends: the bssid as six
 * bytes and the DHCP gateway as an InetAddress. The WifiInfo overload only unwraps the bssid
 * string and hands it to the string parser.
 */
package com.dranodor.ypyt.smartconfig.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class WifiInfoUtil {

    /** The six bytes of the access point's bssid, or null when there is none. */
    public static byte[] getBssidBytes(WifiInfo wifiInfo) {
        return wifiInfo == null ? null : getBssidBytes(wifiInfo.getBSSID());
    }

    /** The six bytes of a bssid written "aa:bb:cc:dd:ee:ff", or null when it is not one. */
    public static byte[] getBssidBytes(String bssid) {
        // A null bssid becomes an empty array, so the length check below rejects it the same way
        // as any malformed string.
        String[] parts = bssid == null ? new String[0] : bssid.split(":");
        if (parts.length != 6) {
            return null;
        }
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            if (!parts[i].matches("[0-9a-fA-F]{2}")) {
                return null;
            }
            // Two hex digits parse to 0–255, and the byte cast keeps the bits, so "ff" is stored
            // as -1.
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    /**
     * Where the phone reaches a device over Wi-Fi: the gateway of the Wi-Fi's DHCP info (on a
     * device's own hotspot the device itself). DhcpInfo keeps an address in an int with its
     * first byte lowest, so 127.0.0.1 is 0x0100007F. Null when the Wi-Fi gave none.
     */
    public static InetAddress getDeviceAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return null;
        }
        int ip = dhcp.gateway;
        try {
            // Shifting takes the bytes lowest first, so 0x0100A8C0 gives 192, 168, 0 and 1, which
            // is 192.168.0.1.
            return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
