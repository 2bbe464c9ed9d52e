/*
 * Data holder extending BaseResult with nine fields, each exposed through a plain getter and
 * setter pair with no validation or derived values.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

/**
 * 返回的数据
 */
public class VerifyCodePOJO extends BaseResult {


    /**
     * Fixed stream id used by Java serialization when instances are serialized; changing it makes
     * previously serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String deviceToken;
    /**
     * expireAt, systime, registered and uid are primitives, so an unset value reads as 0 and
     * cannot be told apart from a real 0.
     */
    private long expireAt;
    private String newToken;
    /**
     * register (String) and registered (int) are separate fields with separate accessors, and
     * setting one does not change the other.
     */
    private String register;
    private int registered;
    private String safeToken;
    private long systime;
    private String token;
    private int uid;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public int getRegistered() {
        return registered;
    }

    public void setRegistered(int registered) {
        this.registered = registered;
    }

    public String getSafeToken() {
        return safeToken;
    }

    public void setSafeToken(String safeToken) {
        this.safeToken = safeToken;
    }

    public long getSystime() {
        return systime;
    }

    public void setSystime(long systime) {
        this.systime = systime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
