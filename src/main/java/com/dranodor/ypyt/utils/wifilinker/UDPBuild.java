/*
 * Holds one process-wide UDP socket on an ephemeral port, with a receiver thread that turns every
 * datagram into a Handler message and a single-thread executor that sends text. getUdpBuild
 * creates the singleton lazily and points it at the caller's handler on every call, so the latest
 * caller hears the replies. stopUDPSocket clears the singleton, drops the handler and closes the
 * socket, which ends the receiver loop. A later getUdpBuild then builds a fresh socket and thread.
 */
package com.dranodor.ypyt.utils.wifilinker;

import android.os.Handler;
import android.util.Log;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.smartconfig.util.WifiInfoUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The talk with a device over its own hotspot: each sendMessage is one datagram of UTF-8 text to
 * UDP port DEVICE_PORT of the hotspot's gateway address (WifiInfoUtil.getDeviceAddress, from the
 * Wi-Fi's DHCP info). The device answers with UTF-8 text datagrams to the port they came from;
 * each reaches the handler as message 2 with the text as obj. One instance at a time, until
 * stopUDPSocket.
 */
public class UDPBuild {
    public static final int DEVICE_PORT = 48101;
    private static final String TAG = "UDPBuild";
    private static UDPBuild instance;

    /**
     * Shared by both threads: receive blocks on it and the executor sends on it, so the device's
     * replies come back to the port they are read from.
     */
    private final DatagramSocket socket;
    /**
     * One worker thread keeps sends in call order and keeps network I/O off the caller's thread.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Volatile so the receiver thread sees a handler set or cleared from another thread; while it
     * is null, replies are dropped.
     */
    private volatile Handler handler;

    private UDPBuild() {
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            throw new IllegalStateException(e);
        }
        // The receiver starts with the constructor, so it is already listening before the first
        // send.
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, TAG).start();
    }

    public static synchronized UDPBuild getUdpBuild(Handler handler) {
        if (instance == null) {
            instance = new UDPBuild();
        }
        instance.handler = handler;
        return instance;
    }

    private void receive() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            // A fresh packet on each turn resets the length to the full buffer, because receive
            // shrinks it to the last datagram's size. Datagrams longer than 1024 bytes are cut to
            // 1024. Reusing the buffer works because the text is copied into a String before the
            // next receive.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException closed) {
                return;
            }
            // Read once into a local, so a stopUDPSocket between the null test and the use cannot
            // clear it mid-call.
            Handler h = handler;
            if (h != null) {
                h.obtainMessage(2, new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)).sendToTarget();
            }
        }
    }

    public void sendMessage(final String text) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Looked up on every send, so the target follows the current Wi-Fi; with no
                    // device address, the text is dropped without notice.
                    InetAddress device = WifiInfoUtil.getDeviceAddress(App.getInstence());
                    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                    if (device != null) {
                        socket.send(new DatagramPacket(bytes, bytes.length, device, DEVICE_PORT));
                    }
                } catch (Exception e) {
                    // Failures are only logged; the caller gets no result from a send.
                    Log.e(TAG, "send failed", e);
                }
            }
        });
    }

    /**
     * Once this runs, sendMessage on this instance throws RejectedExecutionException, because the
     * executor is shut down.
     */
    public void stopUDPSocket() {
        synchronized (UDPBuild.class) {
            // Clears the singleton only if it is still this instance, so stopping a stale instance
            // cannot drop a newer one.
            if (instance == this) {
                instance = null;
            }
        }
        handler = null;
        sender.shutdown();
        socket.close();
    }
}
