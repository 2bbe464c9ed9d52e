/*
 * One IM session row carried between processes. Callers fill it through the setters, and the
 * Parcelable pair copies all eight fields. The Parcel constructor reads them in exactly the order
 * writeToParcel writes them, because a Parcel carries only values, not names.
 */
package com.ixrelor.im.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** One IM session (a row of the section table), as it crosses processes. */
public class SessionItem implements Parcelable {

    private String userName;
    private String nickName;
    private String oppositeName;
    private long time;
    private String info;
    private String content;
    private int unread;
    private long modified;

    /**
     * Leaves every field null or zero until a setter fills it.
     */
    public SessionItem() {
    }

    private SessionItem(Parcel in) {
        userName = in.readString();
        nickName = in.readString();
        oppositeName = in.readString();
        time = in.readLong();
        info = in.readString();
        content = in.readString();
        unread = in.readInt();
        modified = in.readLong();
    }

    /**
     * Android looks this field up by name to rebuild sessions, single ones or arrays, on the
     * receiving side.
     */
    public static final Creator<SessionItem> CREATOR = new Creator<SessionItem>() {
        @Override
        public SessionItem createFromParcel(Parcel in) {
            return new SessionItem(in);
        }

        @Override
        public SessionItem[] newArray(int size) {
            return new SessionItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor above.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userName);
        out.writeString(nickName);
        out.writeString(oppositeName);
        out.writeLong(time);
        out.writeString(info);
        out.writeString(content);
        out.writeInt(unread);
        out.writeLong(modified);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOppositeName(String oppositeName) {
        this.oppositeName = oppositeName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }
}
