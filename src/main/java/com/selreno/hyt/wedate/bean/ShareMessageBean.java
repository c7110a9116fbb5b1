/*
 * Bundles four boolean flags, a long id, a ChatContent and a WYShareBean, and moves them through
 * an Android Parcel. Setters return this for chaining. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them: isQR, isWoYue, isOutside, isGroup, id, content,
 * share.
 */
package com.selreno.hyt.wedate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.selreno.hyt.wedate.bean.chatitem.WYShareBean;

public class ShareMessageBean implements Parcelable {
    public static final Creator<ShareMessageBean> CREATOR = new Creator<ShareMessageBean>() {
        @Override
        public ShareMessageBean createFromParcel(Parcel parcel) {
            return new ShareMessageBean(parcel);
        }

        @Override
        public ShareMessageBean[] newArray(int size) {
            return new ShareMessageBean[size];
        }
    };
    private ChatContent content;

    private long id;
    private boolean isGroup;
    private boolean isOutside;
    private boolean isQR;
    private boolean isWoYue;
    private WYShareBean share;

    @Override
    public int describeContents() {
        return 0;
    }

    public ShareMessageBean() {
    }

    protected ShareMessageBean(Parcel in) {
        // Each flag is one byte, and any non-zero byte reads as true, which matches the 1 or 0
        // that writeToParcel writes.
        this.isQR = in.readByte() != 0;
        this.isWoYue = in.readByte() != 0;
        this.isOutside = in.readByte() != 0;
        this.isGroup = in.readByte() != 0;
        this.id = in.readLong();
        // Nested Parcelable values are read with their own class's loader so their CREATOR can be
        // found. writeParcelable also records null, so an unset content or share comes back null.
        this.content = (ChatContent) in.readParcelable(ChatContent.class.getClassLoader());
        this.share = (WYShareBean) in.readParcelable(WYShareBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes byte 1 for true or 0 for false, so the four flags take four bytes
        // ahead of id. Reordering any of these lines breaks reading unless the constructor is
        // changed to match.
        dest.writeByte(this.isQR ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isWoYue ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOutside ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isGroup ? (byte) 1 : (byte) 0);
        dest.writeLong(this.id);
        dest.writeParcelable(this.content, flags);
        dest.writeParcelable(this.share, flags);
    }

    public boolean isQR() {
        return this.isQR;
    }

    public ShareMessageBean setQR(boolean QR) {
        this.isQR = QR;
        return this;
    }

    public boolean isWoYue() {
        return this.isWoYue;
    }

    public ShareMessageBean setWoYue(boolean woYue) {
        this.isWoYue = woYue;
        return this;
    }

    public boolean isOutside() {
        return this.isOutside;
    }

    public ShareMessageBean setOutside(boolean outside) {
        this.isOutside = outside;
        return this;
    }

    public boolean isGroup() {
        return this.isGroup;
    }

    public ShareMessageBean setGroup(boolean group) {
        this.isGroup = group;
        return this;
    }

    public long getId() {
        return this.id;
    }

    public ShareMessageBean setId(long id) {
        this.id = id;
        return this;
    }

    public ChatContent getContent() {
        return this.content;
    }

    public ShareMessageBean setContent(ChatContent content) {
        this.content = content;
        return this;
    }

    public WYShareBean getShare() {
        return this.share;
    }

    public ShareMessageBean setShare(WYShareBean share) {
        this.share = share;
        return this;
    }
}
