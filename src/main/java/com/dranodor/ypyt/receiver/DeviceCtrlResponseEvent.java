/*
 * Carries one message string, set only in the constructor and read through getMsg.
 */
package com.dranodor.ypyt.receiver;

public class DeviceCtrlResponseEvent {

    private String mMsg;

    public DeviceCtrlResponseEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
