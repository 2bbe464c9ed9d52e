/*
 * Immutable: the value is set once in the constructor and is only read through getMsg.
 */
package com.dranodor.ypyt.receiver;

/**
 * Event carrying one int value; this class attaches no meaning to it.
 */
public class MyTimeRefresh {
    private int mMsg;

    public MyTimeRefresh(int msg) {
        mMsg = msg;
    }

    public int getMsg() {
        return mMsg;
    }
}
