/*
 * Starts an in-memory Moquette broker on loopback in the constructor, records each topic filter a
 * client subscribes to, and publishes JSON as non-retained QoS 1 messages from the client id
 * cloud.
 */
package com.dranodor.ypyt.standin;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's MQTT broker, served by Moquette on 127.0.0.1 (in memory, anonymous clients allowed).
 * The cloud publishes the devices' pushes through it. It notes each topic a client subscribed to.
 */
final class Broker {
    private final Server server = new Server();
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();

    Broker(int port) throws IOException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        server.startServer(config);
        server.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "subscriptions";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                subscribed.add(message.getTopicFilter());
            }
        });
    }

    boolean subscribed(String topic) {
        return subscribed.contains(topic);
    }

    void publish(String topic, String json) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(json.getBytes(StandardCharsets.UTF_8))).build(), "cloud");
    }
}
