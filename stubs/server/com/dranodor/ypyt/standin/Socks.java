package com.dranodor.ypyt.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

/**
 * Stand-in for the network between the phone and the app's fixed servers: a SOCKS5 forwarder on
 * 127.0.0.1. The test JVM and the start run with -DsocksProxyHost/-DsocksProxyPort pointing here,
 * so every TCP connection the app makes comes to it; it joins the addresses in its routes to a
 * local port and refuses every other destination. Nothing leaves this machine.
 */
final class Socks implements Runnable {
    private final ServerSocket server;
    private final Map<String, Integer> routes;

    Socks(int port, Map<String, Integer> routes) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.routes = routes;
        Thread thread = new Thread(this, "socks-forwarder");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (true) {
            try {
                final Socket client = server.accept();
                Thread thread = new Thread(() -> serve(client), "socks-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (in.readUnsignedByte() != 5) throw new IOException("not SOCKS5");
            in.skipBytes(in.readUnsignedByte());
            // SOCKS5 picks one of the methods the client offers, or answers 0xFF if none suits;
            // this stub skips the offered list and always answers 0, no authentication.
            out.write(new byte[]{5, 0});
            in.readUnsignedByte();
            int command = in.readUnsignedByte();
            in.readUnsignedByte();
            int type = in.readUnsignedByte();
            String host;
            if (type == 1) {
                byte[] address = new byte[4];
                in.readFully(address);
                host = InetAddress.getByAddress(address).getHostAddress();
            } else if (type == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, "US-ASCII");
            } else {
                byte[] address = new byte[16];
                in.readFully(address);
                host = InetAddress.getByAddress(address).getHostAddress();
            }
            int port = in.readUnsignedShort();
            // Commands other than CONNECT (1) get reply 2 here, where SOCKS5 answers 7, command
            // not supported.
            Integer local = command == 1 ? routes.get(host + ":" + port) : null;
            if (local == null) {
                // 2: connection not allowed by ruleset
                out.write(new byte[]{5, 2, 0, 1, 0, 0, 0, 0, 0, 0});
                client.close();
                return;
            }
            Socket target = new Socket(InetAddress.getLoopbackAddress(), local);
            out.write(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
            out.flush();
            Thread back = new Thread(() -> pipe(target, client), "socks-pipe");
            back.setDaemon(true);
            back.start();
            pipe(client, target);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
