package com.dranodor.ypyt.receiver;

/**
 * Event carrying one int value; this class attaches no meaning to it.
 */
public class MyTimeRefrsh {
    private int mMsg;

    public MyTimeRefrsh(int msg) {
        mMsg = msg;
    }

    public int getMsg() {
        return mMsg;
    }
}
