/*
 * Pairs a device token with a message string, with the token passed first in the constructor. The
 * message is fixed at construction, but the token can later be replaced through setDeviceToken.
 */
package com.dranodor.ypyt.receiver;

public class DeviceStatusResponseEvent {

    private String mMsg;
    private String deviceToken;
    public DeviceStatusResponseEvent(String deviceToken,String msg) {
        mMsg = msg;
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
