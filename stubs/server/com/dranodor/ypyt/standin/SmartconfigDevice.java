package com.dranodor.ypyt.standin;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a Wi-Fi device paired by smartconfig. It listens where the phone's smartconfig
 * (EsptouchTaskImpl) sends: UDP port 48100 of the Wi-Fi's DHCP gateway. A datagram holds "YPSC",
 * the Wi-Fi name and the password (each after its length byte), the router's bssid and a hidden
 * flag; the app ends the password with "u9i9d9" and the uid of the user who pairs. The device takes
 * only the Wi-Fi it can join (the name and password given here, as the router has them): it answers
 * "YPSC_OK " and its bssid, joins the Wi-Fi (JOIN_MS), reaches the cloud and binds itself to the
 * user; the cloud publishes "B" on the user's topic.
 */
public final class SmartconfigDevice extends UdpDevice {
    private static final long JOIN_MS = 500;
    public final String token = "sc" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private final String bssid = "18fe34" + token.substring(2, 8);
    private String user;

    public SmartconfigDevice(Cloud cloud, String ssid, String password) throws IOException {
        super(48100, cloud, ssid, password);
        listen();
    }

    @Override
    void heard(byte[] datagram, SocketAddress phone) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(datagram);
        if (!"YPSC".equals(new String(datagram, 0, 4, StandardCharsets.US_ASCII))) return;
        in.position(4);
        String wifi = field(in);
        String given = field(in);
        int marker = given.lastIndexOf("u9i9d9");
        if (marker < 0 || !canJoin(wifi, given.substring(0, marker))) return;
        say("YPSC_OK " + bssid, phone);
        String uid = given.substring(marker + "u9i9d9".length());
        if (uid.equals(user)) return;
        user = uid;
        try {
            Thread.sleep(JOIN_MS);
        } catch (InterruptedException e) {
            return;
        }
        cloud.bind(cloud.online(token, "Smart plug", "YP-SC1"), Integer.parseInt(uid));
    }

    private static String field(ByteBuffer in) {
        byte[] bytes = new byte[in.get() & 0xff];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
