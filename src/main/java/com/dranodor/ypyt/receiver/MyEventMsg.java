/*
 * Carries one int message, set only by the constructor.
 */
package com.dranodor.ypyt.receiver;

public class MyEventMsg {
    private int mMsg;

    public MyEventMsg(int msg) {
        mMsg = msg;
    }

    public int getMsg() {
        return mMsg;
    }
}
