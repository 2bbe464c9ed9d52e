/*
 * Serializable holder of one record's fields, read and written only through plain getters and
 * setters with no logic between them. Every field uses a wrapper type (Long, Integer, String), so
 * any field never set stays null, and its getter returns null rather than a zero default. Callers
 * unboxing getSeq, getStatus, getDptId, getCtime or getUpdtime into primitives must check for null
 * first.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import java.io.Serializable;

public class TimeValue implements Serializable
{
    /**
     * ctime and updtime are held as Long while stime is held as a String; this class does no
     * conversion between these forms.
     */
    private Long ctime;
    private String deviceToken;
    private Integer dptId;
    private String flag;
    private String id;
    private String repeat;
    private Integer seq;
    private Integer status;
    private String stime;
    /**
     * success is a String, not a boolean, so callers must compare its text themselves.
     */
    private String success;
    private String type;
    private Long updtime;

    public Long getCtime() {
        return ctime;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public Integer getDptId() {
        return dptId;
    }

    public String getFlag() {
        return flag;
    }

    public String getId() {
        return id;
    }

    public String getRepeat() {
        return repeat;
    }

    public Integer getSeq() {
        return seq;
    }

    public Integer getStatus() {
        return status;
    }

    public String getStime() {
        return stime;
    }

    public String getSuccess() {
        return success;
    }

    public String getType() {
        return type;
    }

    public Long getUpdtime() {
        return updtime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDptId(Integer dptId) {
        this.dptId = dptId;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdtime(Long updtime) {
        this.updtime = updtime;
    }
}
