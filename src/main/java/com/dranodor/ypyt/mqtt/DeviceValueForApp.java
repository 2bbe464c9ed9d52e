/*
 * There are only getters, so the fields are filled when a push's JSON is parsed into this class;
 * the form of content depends on type.
 */
package com.dranodor.ypyt.mqtt;

/**
 * A push as it comes over MQTT (JSON): type "V" values, "C" status, "W" warning or "B" binding,
 * the content, and the token of the device it is about.
 */
public class DeviceValueForApp {

    private String type;
    private String content;
    private String deviceToken;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
