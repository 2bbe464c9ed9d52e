package com.dranodor.ypyt.standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the stand-ins once per JVM: the MQTT broker, the cloud and the SOCKS forwarder that joins
 * the app's fixed addresses to them (the port of -DsocksProxyPort, 39080 by default).
 */
public final class StandIns {
    private static Cloud cloud;

    private StandIns() {
    }

    public static synchronized Cloud start() {
        if (cloud != null) return cloud;
        try {
            int brokerPort;
            try (ServerSocket free = new ServerSocket(0)) {
                brokerPort = free.getLocalPort();
            }
            Cloud started = new Cloud(new Broker(brokerPort));
            AccountApi.register(started);
            DeviceApi.register(started);
            ProfileApi.register(started);
            PairingApi.register(started);
            Map<String, Integer> routes = new HashMap<>();
            routes.put("203.0.113.10:32086", started.port());
            routes.put("203.0.113.1:32086", started.port());
            routes.put("203.0.113.10:32413", started.port());
            routes.put("203.0.113.10:55450", brokerPort);
            new Socks(Integer.getInteger("socksProxyPort", 39080), routes);
            cloud = started;
            return cloud;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
