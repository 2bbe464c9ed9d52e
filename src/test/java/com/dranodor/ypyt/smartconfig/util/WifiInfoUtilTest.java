/*
 * Checks the conversions the smart-config request depends on. The SSID loses its surrounding
 * quotes and becomes UTF-8 bytes, a BSSID string becomes six bytes, and the DHCP gateway becomes
 * the device's address.
 */
package com.dranodor.ypyt.smartconfig.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WifiInfoUtilTest {

    @Test
    public void wifiNamesBssidsAndTheDhcpGatewayConvertForTheDevice() {
        assertArrayEquals("Café".getBytes(StandardCharsets.UTF_8), WifiSsidUtil.encodeSsid("\"Café\""));
        // A lone quote has no pair to strip and stays as one byte; null gives an empty array.
        assertArrayEquals("\"".getBytes(StandardCharsets.UTF_8), WifiSsidUtil.encodeSsid("\""));
        assertArrayEquals(new byte[0], WifiSsidUtil.encodeSsid(null));

        assertArrayEquals(new byte[]{0x18, (byte) 0xfe, 0x34, 0, 0x0a, (byte) 0xFF}, WifiInfoUtil.getBssidBytes("18:fe:34:00:0a:FF"));
        // Five parts, a signed hex part or null all yield null rather than a partial array; hex
        // digits are read in either case.
        assertNull(WifiInfoUtil.getBssidBytes("18:fe:34:00:0a"));
        assertNull(WifiInfoUtil.getBssidBytes("18:fe:34:00:0a:+f"));
        assertNull(WifiInfoUtil.getBssidBytes((String) null));

        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // The gateway is little-endian: the low byte 0xC0 is 192, giving 192.168.1.1. A zero
        // gateway gives no address.
        dhcp.gateway = 0x0101A8C0;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        assertEquals("192.168.1.1", WifiInfoUtil.getDeviceAddress(context).getHostAddress());
        dhcp.gateway = 0;
        assertNull(WifiInfoUtil.getDeviceAddress(context));
    }
}
