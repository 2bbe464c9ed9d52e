/*
 * Carries one IM message between processes as a Parcelable. The public constructor fills sixteen
 * fields. send_time, nickName, userName and modified start at zero or null; apart from send_time,
 * which has a setter, they get values only from the Parcel constructor. writeToParcel and the
 * Parcel constructor must list the fields in the same order and with the same types, because a
 * Parcel holds no field names. A field added to one and not the other shifts every later value.
 */
package com.ixrelor.im.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** One IM message, as a row of the message table holds it and as it crosses processes. */
public class MessageItem implements Parcelable {

    private long msgId;
    private String fromLoginName;
    private String toLoginName;
    private String info;
    private String content;
    private long clientMsgId;
    private long createDate;
    private String type;
    private int cmd;
    private String fileName;
    private String fileSize;
    private String timeText;
    private int actionSend;
    private int isRead;
    private int sent;
    private int isResp;
    private long send_time;
    private String nickName;
    private String userName;
    private long modified;

    /**
     * Stores its arguments as given; nothing is checked, so null strings stay null and are written
     * as null.
     */
    public MessageItem(long msgId, String fromLoginName, String toLoginName, String info, String content,
                       long clientMsgId, long createDate, String type, int cmd, String fileName, String fileSize,
                       String timeText, int actionSend, int isRead, int sent, int isResp) {
        this.msgId = msgId;
        this.fromLoginName = fromLoginName;
        this.toLoginName = toLoginName;
        this.info = info;
        this.content = content;
        this.clientMsgId = clientMsgId;
        this.createDate = createDate;
        this.type = type;
        this.cmd = cmd;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.timeText = timeText;
        this.actionSend = actionSend;
        this.isRead = isRead;
        this.sent = sent;
        this.isResp = isResp;
    }

    private MessageItem(Parcel in) {
        // Reads the first sixteen values in the order writeToParcel writes them and passes them
        // straight to the public constructor. Java evaluates arguments left to right, which is
        // what keeps this order right.
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(),
                in.readLong(), in.readString(), in.readInt(), in.readString(), in.readString(), in.readString(),
                in.readInt(), in.readInt(), in.readInt(), in.readInt());
        // The remaining four values are read last, in the same order they are written.
        send_time = in.readLong();
        nickName = in.readString();
        userName = in.readString();
        modified = in.readLong();
    }

    /**
     * Android finds this static field by name to rebuild items on the receiving side, both single
     * items and arrays of them.
     */
    public static final Creator<MessageItem> CREATOR = new Creator<MessageItem>() {
        @Override
        public MessageItem createFromParcel(Parcel in) {
            return new MessageItem(in);
        }

        @Override
        public MessageItem[] newArray(int size) {
            return new MessageItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are declared.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(msgId);
        out.writeString(fromLoginName);
        out.writeString(toLoginName);
        out.writeString(info);
        out.writeString(content);
        out.writeLong(clientMsgId);
        out.writeLong(createDate);
        out.writeString(type);
        out.writeInt(cmd);
        out.writeString(fileName);
        out.writeString(fileSize);
        out.writeString(timeText);
        out.writeInt(actionSend);
        out.writeInt(isRead);
        out.writeInt(sent);
        out.writeInt(isResp);
        // The four fields outside the constructor are written last, matching the Parcel
        // constructor.
        out.writeLong(send_time);
        out.writeString(nickName);
        out.writeString(userName);
        out.writeLong(modified);
    }

    public long getMsgId() {
        return msgId;
    }

    public String getFromLoginName() {
        return fromLoginName;
    }

    public String getToLoginName() {
        return toLoginName;
    }

    public String getInfo() {
        return info;
    }

    public String getContent() {
        return content;
    }

    public long getClientMsgId() {
        return clientMsgId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getType() {
        return type;
    }

    public int getCmd() {
        return cmd;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getTimeText() {
        return timeText;
    }

    public int getActionSend() {
        return actionSend;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getSent() {
        return sent;
    }

    public int getIsResp() {
        return isResp;
    }

    /**
     * The only setter; any other field changes only by building a new item.
     */
    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserName() {
        return userName;
    }

    public long getModified() {
        return modified;
    }
}
