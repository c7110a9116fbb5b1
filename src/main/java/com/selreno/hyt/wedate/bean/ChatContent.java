/*
 * Wraps one chat message for display. It holds flags for direction, upload, failure and read
 * state, the peer's uid and stored DBUser, the MessageContent and a countdown value. It can be
 * passed between Android components as a Parcelable, and the Parcel constructor reads fields back
 * in exactly the order writeToParcel writes them. Setters return this so calls chain, and
 * compareTo orders instances by the mid of their content.
 */
package com.selreno.hyt.wedate.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.selreno.hyt.wedate.dao.DBUser;

/**
 * 聊天界面每条内容的包装类，
 */
public class ChatContent implements Parcelable, Comparable<ChatContent> {
    /**
     * Like the other boolean flags, this is parceled as one byte: 1 for true and 0 for false.
     */
    private boolean isFriends = false;
    private boolean isSystem = false;   // 是否是系统提示的内容
    private boolean isMe = false;       // 是发送方还是接收方
    private boolean isUpload = false;   // 提醒是否正在上传
    private boolean isFailed = false;   // 提醒是否发送失败
    private long uid = 0; 	// 该内容对方的id
    private DBUser user = null; // 会话另一方的本地存储信息
    private MessageContent content; // 消息的具体内容
    private boolean visibleTime; // 是否显示时间
    private int readCount; // 已读数量
    private boolean needSend = false; // 是否需要发送消息的已读提醒
    private boolean read; // 消息是否已读
    private int countdownTime = 0; // 该消息的倒计时

    public ChatContent() {
        super();
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. Reads must follow the write
     * order field by field; swapping any two, or adding a field on only one side, shifts every
     * later value. A boolean comes back as true for any nonzero byte.
     */
    protected ChatContent(Parcel in) {
        isFriends = in.readByte() != 0;
        isSystem = in.readByte() != 0;
        isMe = in.readByte() != 0;
        isUpload = in.readByte() != 0;
        isFailed = in.readByte() != 0;
        uid = in.readLong();
        // Nested Parcelables are read with their own class loaders so that their CREATOR can be
        // found. A user or content that was written as null reads back as null.
        user = in.readParcelable(DBUser.class.getClassLoader());
        content = in.readParcelable(MessageContent.class.getClassLoader());
        visibleTime = in.readByte() != 0;
        readCount = in.readInt();
        needSend = in.readByte() != 0;
        read = in.readByte() != 0;
        countdownTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isFriends ? 1 : 0));
        dest.writeByte((byte) (isSystem ? 1 : 0));
        dest.writeByte((byte) (isMe ? 1 : 0));
        dest.writeByte((byte) (isUpload ? 1 : 0));
        dest.writeByte((byte) (isFailed ? 1 : 0));
        dest.writeLong(uid);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(content, flags);
        dest.writeByte((byte) (visibleTime ? 1 : 0));
        dest.writeInt(readCount);
        dest.writeByte((byte) (needSend ? 1 : 0));
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeInt(countdownTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this public static CREATOR to unparcel the class. createFromParcel delegates
     * to the Parcel constructor, and newArray allocates a typed array of the given size.
     */
    public static final Creator<ChatContent> CREATOR = new Creator<ChatContent>() {
        @Override
        public ChatContent createFromParcel(Parcel in) {
            return new ChatContent(in);
        }

        @Override
        public ChatContent[] newArray(int size) {
            return new ChatContent[size];
        }
    };

    public boolean isFriends() {
        return isFriends;
    }

    public ChatContent setFriends(boolean friends) {
        isFriends = friends;
        return this;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public ChatContent setSystem(boolean system) {
        isSystem = system;
        return this;
    }

    public MessageContent getContent() {
        return content;
    }

    public ChatContent setContent(MessageContent content) {
        this.content = content;
        return this;
    }

    public boolean isMe() {
        return isMe;
    }

    public ChatContent setMe(boolean me) {
        isMe = me;
        return this;
    }

    public long getUid() {
        return uid;
    }

    public ChatContent setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public DBUser getUser() {
        return user;
    }

    public ChatContent setUser(DBUser user) {
        this.user = user;
        return this;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public ChatContent setUpload(boolean upload) {
        isUpload = upload;
        return this;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public ChatContent setFailed(boolean failed) {
        isFailed = failed;
        return this;
    }

    public boolean isVisibleTime() {
        return visibleTime;
    }

    public ChatContent setVisibleTime(boolean visibleTime) {
        this.visibleTime = visibleTime;
        return this;
    }

    public int getReadCount() {
        return readCount;
    }

    public ChatContent setReadCount(int readCount) {
        this.readCount = readCount;
        return this;
    }

    public boolean isNeedSend() {
        return needSend;
    }

    public ChatContent setNeedSend(boolean needSend) {
        this.needSend = needSend;
        return this;
    }

    public int getCountdownTime() {
        return countdownTime;
    }

    public ChatContent setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
        return this;
    }

    public boolean isRead() {
        return read;
    }

    public ChatContent setRead(boolean read) {
        this.read = read;
        return this;
    }

    @Override
    public String toString() {
        // Appends content through string concatenation, so an unset content prints as null.
        return "ChatContent{" +
                "isFriends=" + isFriends +
                ", isSystem=" + isSystem +
                ", isMe=" + isMe +
                ", isUpload=" + isUpload +
                ", isFailed=" + isFailed +
                ", user=" + user +
                ", content= \n" + content +
                "\n, visibleTime=" + visibleTime +
                ", readCount=" + readCount +
                ", needSend=" + needSend +
                '}';
    }

    @Override
    public int compareTo(@NonNull ChatContent other) {
        return Long.compare(content.getMid(), other.content.getMid());
    }
}
