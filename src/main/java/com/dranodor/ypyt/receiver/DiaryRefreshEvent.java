/*
 * Carries one int message, set only by the constructor.
 */
package com.dranodor.ypyt.receiver;

public class DiaryRefreshEvent {
    private int mMsg;

    public DiaryRefreshEvent(int msg) {
        mMsg = msg;
    }

    public int getMsg() {
        return mMsg;
    }
}
