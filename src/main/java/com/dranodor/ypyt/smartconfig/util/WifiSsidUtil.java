/*
 * Holds a single stateless conversion of a Wi-Fi name to bytes.
 */
package com.dranodor.ypyt.smartconfig.util;

import java.nio.charset.StandardCharsets;

public class WifiSsidUtil {

    /**
     * The bytes of a Wi-Fi name as the device gets them: UTF-8, without the quotes Android puts
     * around a name it could read as UTF-8; no bytes for no name.
     */
    public static byte[] encodeSsid(String ssid) {
        if (ssid == null) {
            return new byte[0];
        }
        // The length check stops a lone quote from being stripped; "\"Café\"" becomes the five
        // UTF-8 bytes of Café.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid.getBytes(StandardCharsets.UTF_8);
    }
}
