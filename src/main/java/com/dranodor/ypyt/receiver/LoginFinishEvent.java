/*
 * Carries one int message, fixed when the event is constructed.
 */
package com.dranodor.ypyt.receiver;

public class LoginFinishEvent {
    private int mMsg;

    public LoginFinishEvent(int msg) {
        mMsg = msg;
    }

    public int getMsg() {
        return mMsg;
    }
}
