/*
 * Serializable, so a profile can travel in an Intent or Bundle between screens. Every field except
 * bday has a setter.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import java.io.Serializable;

/**
 * The user's profile. name holds "first,last"; sex is 0 unknown, 1 male, 2 female; bday 0 when
 * not given.
 */
public class MyInfo implements Serializable {

    private String avatar;
    private String name;
    /**
     * Kept as an int code, so callers turn 0, 1 and 2 into text themselves.
     */
    private int sex;
    private String mobile;
    /**
     * There is no setter, so bday only arrives through parsing.
     */
    private long bday;
    private String nickname;
    private String email;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public long getBday() {
        return bday;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
