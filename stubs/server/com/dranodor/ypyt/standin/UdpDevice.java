package com.dranodor.ypyt.standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The part of the device stand-ins that the phone reaches over Wi-Fi: a UDP port on 127.0.0.1, the
 * address the tests and the start give as the Wi-Fi's DHCP gateway, served on a thread of its own
 * until closed. A datagram it cannot read is passed over, as a device does. The device knows the
 * cloud and can join one Wi-Fi: the name and password the router has.
 */
abstract class UdpDevice implements Closeable {
    private final DatagramSocket socket;
    final Cloud cloud;
    private final String ssid;
    private final String password;

    UdpDevice(int port, Cloud cloud, String ssid, String password) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.cloud = cloud;
        this.ssid = ssid;
        this.password = password;
    }

    /** Whether the device can join the Wi-Fi the phone gave it. */
    final boolean canJoin(String ssid, String password) {
        return this.ssid.equals(ssid) && this.password.equals(password);
    }

    /** What the device does with a datagram from the phone. */
    abstract void heard(byte[] datagram, SocketAddress phone) throws IOException;

    /** Starts serving; called once the device is made. */
    final void listen() {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    heard(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getSocketAddress());
                } catch (IOException | RuntimeException e) {
                    // closed, or a datagram it cannot read
                }
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers the phone with a UTF-8 text datagram. */
    final void say(String text, SocketAddress phone) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, phone));
    }

    @Override
    public void close() {
        socket.close();
    }
}
