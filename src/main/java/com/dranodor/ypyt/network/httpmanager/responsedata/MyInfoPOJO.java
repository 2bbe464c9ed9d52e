/*
 * Filled from the JSON answer; myinfo is null when the answer has no myinfo object.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

/** clt-myinfo's answer: the user's profile. */
public class MyInfoPOJO extends BaseResult {

    private MyInfo myinfo;

    public MyInfo getMyinfo() {
        return myinfo;
    }

    public void setMyinfo(MyInfo myinfo) {
        this.myinfo = myinfo;
    }
}
