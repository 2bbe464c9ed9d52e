/*
 * Holds one diary entry with its text, picture, weather, place, mood, share code, times and id
 * fields. The accessors only copy fields, and toString prints every field on one line.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import java.io.Serializable;

public class Diary implements Serializable {

    private String title;
    private String pic;
    private String description;
    private String weather;
    private String addr;
    private String content;
    private String sharecode;
    private String mood;
    /**
     * ctime and updtime are ints, unlike the long times in ClockListVos and the login responses,
     * so they hold at most 2147483647.
     */
    private int ctime;
    private int parentid;
    /**
     * serverId and _id are kept as two separate ints, and nothing in this class links one to the
     * other.
     */
    private int serverId;
    private int owner;
    /**
     * localparentid likewise sits beside parentid as an independent value.
     */
    private int localparentid;
    private int updtime;
    /**
     * The leading underscore carries into the accessor names, get_id and set_id.
     */
    private int _id;

    public String getAddr() {
        return addr;
    }

    public String getContent() {
        return content;
    }

    public int getCtime() {
        return ctime;
    }

    public String getDescription() {
        return description;
    }

    public int getLocalparentid() {
        return localparentid;
    }

    public String getMood() {
        return mood;
    }

    public int getOwner() {
        return owner;
    }

    public int getParentid() {
        return parentid;
    }

    public String getPic() {
        return pic;
    }

    public int getServerId() {
        return serverId;
    }

    public String getSharecode() {
        return sharecode;
    }

    public String getTitle() {
        return title;
    }

    public int getUpdtime() {
        return updtime;
    }

    public String getWeather() {
        return weather;
    }

    public int get_id() {
        return _id;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocalparentid(int localparentid) {
        this.localparentid = localparentid;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setSharecode(String sharecode) {
        this.sharecode = sharecode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdtime(int updtime) {
        this.updtime = updtime;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Lists all fields in declaration order, quoting the String fields and not the ints. A null
     * String prints as 'null' in quotes, so a null title and the text "null" look the same. For
     * example, title "Walk" with all else unset gives Diary{title='Walk', pic='null', ...,
     * ctime=0, ...}.
     */
    @Override
    public String toString() {
        return "Diary{" +
                "title='" + title + '\'' +
                ", pic='" + pic + '\'' +
                ", description='" + description + '\'' +
                ", weather='" + weather + '\'' +
                ", addr='" + addr + '\'' +
                ", content='" + content + '\'' +
                ", sharecode='" + sharecode + '\'' +
                ", mood='" + mood + '\'' +
                ", ctime=" + ctime +
                ", parentid=" + parentid +
                ", serverId=" + serverId +
                ", owner=" + owner +
                ", localparentid=" + localparentid +
                ", updtime=" + updtime +
                ", _id=" + _id +
                '}';
    }
}
