package com.dranodor.ypyt.standin;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a Wi-Fi device paired over its own hotspot, named "YPYT_AP_" and four characters.
 * While on its hotspot it answers UDPBuild's text datagrams on UDP port 48101 of the hotspot's
 * gateway, as AddAp4Activity reads them: its own name → "APP_CONNECTED"; "FFFF" + Wi-Fi name +
 * "u9i9d9" + password + "u9i9d9" + uid, for the Wi-Fi it can join (the name and password given
 * here) → "AP_SSID_SUCCESS", then "SUCCESS_" and its pair key; "AP_PKEY_OK" → it leaves its hotspot,
 * joins the Wi-Fi and reports its pair key to the cloud, where device/AP/binding binds it to the
 * user who brings that key.
 */
public final class HotspotDevice extends UdpDevice {
    public final String token = "ap" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    public final String name = "YPYT_AP_" + token.substring(2, 6).toUpperCase();
    private final String pairKey = token.substring(6).toUpperCase();
    private volatile boolean onWifi;

    public HotspotDevice(Cloud cloud, String ssid, String password) throws IOException {
        super(48101, cloud, ssid, password);
        listen();
    }

    /** Whether it has left its hotspot for the Wi-Fi. */
    public boolean onWifi() {
        return onWifi;
    }

    @Override
    void heard(byte[] datagram, SocketAddress phone) throws IOException {
        String text = new String(datagram, StandardCharsets.UTF_8);
        String[] wifi = text.startsWith("FFFF") ? text.substring(4).split("u9i9d9", -1) : new String[0];
        if (onWifi) {
            return;
        } else if (text.equals(name)) {
            say("APP_CONNECTED", phone);
        } else if (wifi.length == 3 && canJoin(wifi[0], wifi[1])) {
            say("AP_SSID_SUCCESS", phone);
            say("SUCCESS_" + pairKey, phone);
        } else if (text.equals("AP_PKEY_OK")) {
            onWifi = true;
            synchronized (cloud) {
                cloud.pairKeys.put(pairKey, cloud.online(token, name, "YP-AP1"));
            }
        }
    }
}
