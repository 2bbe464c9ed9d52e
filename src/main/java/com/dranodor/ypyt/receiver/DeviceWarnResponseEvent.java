/*
 * Pairs a device token with a message string; the constructor takes the token first, and only the
 * token can be changed afterwards.
 */
package com.dranodor.ypyt.receiver;

public class DeviceWarnResponseEvent {
    private String mMsg;
    private String deviceToken;
    public DeviceWarnResponseEvent(String deviceToken, String msg) {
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
