/*
 * Carries one message's gid, fid and mid, the ints tm and mt, and the strings md and data, and can
 * travel in an Android Parcel. A Parcel is read back by position, so writeToParcel and the Parcel
 * constructor must list fields in the same order: gid, fid, tm, mt, mid, md, data. Setters return
 * this for chaining.
 */
package com.selreno.hyt.wedate.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageContent implements Parcelable {
    private String data;
    private long fid;
    private long gid;
    private String md;
    private long mid;
    private int mt;
    private int tm;
    /**
     * Rebuilds instances through the protected Parcel constructor; newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<MessageContent> CREATOR = new Creator<MessageContent>() {
        @Override
        public MessageContent createFromParcel(Parcel parcel) {
            return new MessageContent(parcel);
        }

        @Override
        public MessageContent[] newArray(int size) {
            return new MessageContent[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public MessageContent() {
    }

    /**
     * Reads in exactly the write order. A new field must go at the same position in both methods,
     * or every later value is read from the wrong bytes.
     */
    protected MessageContent(Parcel in) {
        this.gid = in.readLong();
        this.fid = in.readLong();
        this.tm = in.readInt();
        this.mt = in.readInt();
        this.mid = in.readLong();
        this.md = in.readString();
        this.data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.gid);
        dest.writeLong(this.fid);
        dest.writeInt(this.tm);
        dest.writeInt(this.mt);
        dest.writeLong(this.mid);
        // writeString accepts null, so a null md or data round-trips as null.
        dest.writeString(this.md);
        dest.writeString(this.data);
    }

    public long getGid() {
        return this.gid;
    }

    public MessageContent setGid(long gid) {
        this.gid = gid;
        return this;
    }

    public long getFid() {
        return this.fid;
    }

    public MessageContent setFid(long fid) {
        this.fid = fid;
        return this;
    }

    public int getTm() {
        return this.tm;
    }

    public MessageContent setTm(int tm) {
        this.tm = tm;
        return this;
    }

    public int getMt() {
        return this.mt;
    }

    public MessageContent setMt(int mt) {
        this.mt = mt;
        return this;
    }

    public long getMid() {
        return this.mid;
    }

    public MessageContent setMid(long mid) {
        this.mid = mid;
        return this;
    }

    public String getMd() {
        return this.md;
    }

    public MessageContent setMd(String md) {
        this.md = md;
        return this;
    }

    public String getData() {
        return this.data;
    }

    public MessageContent setData(String data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        return "MessageContent{gid=" + this.gid + ", fid=" + this.fid + ", tm=" + this.tm + ", mt=" + this.mt + ", mid=" + this.mid + ", md='" + this.md + "', data='" + this.data + "'}";
    }
}
