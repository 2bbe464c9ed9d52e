/*
 * Carries one int message, fixed when the event is constructed.
 */
package com.dranodor.ypyt.receiver;

public class RefreshEvent {
    private int mMsg;

    public RefreshEvent(int msg) {
        mMsg = msg;
    }

    public int getMsg() {
        return mMsg;
    }
}
