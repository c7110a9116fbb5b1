/*
 * Holds shared post data for a chat item and implements Parcelable so it can cross an Android
 * Parcel. writeToParcel writes byte, string, string, int, long, string in field order, and the
 * Parcel constructor reads them back in that same order. CREATOR rebuilds instances for the
 * framework. Most setters return this for chaining.
 */
package com.selreno.hyt.wedate.bean.chatitem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 挖约分享数据
 */

public class WYShareBean implements Parcelable {

    private boolean isFire;
    private String fname;
    private String subtitle;
    private int time;
    private long ID;
    private String city;

    public WYShareBean() {
    }

    public boolean isFire() {
        return isFire;
    }


    /**
     * Returns void, unlike the other setters here, so it cannot sit in the middle of a chain such
     * as setSubtitle(s).setCity(c).
     */
    public void setFire(boolean fire) {
        isFire = fire;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public WYShareBean setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public int getTime() {
        return time;
    }

    public WYShareBean setTime(int time) {
        this.time = time;
        return this;
    }

    public long getID() {
        return ID;
    }

    public WYShareBean setID(long ID) {
        this.ID = ID;
        return this;
    }

    public String getCity() {
        return city;
    }

    public WYShareBean setCity(String city) {
        this.city = city;
        return this;
    }

    public String getFname() {
        return fname;
    }

    public WYShareBean setFname(String fname) {
        this.fname = fname;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is packed into one byte, 1 for true and 0 for false; on reading, any nonzero
        // byte counts as true.
        dest.writeByte(this.isFire ? (byte) 1 : (byte) 0);
        dest.writeString(this.fname);
        dest.writeString(this.subtitle);
        dest.writeInt(this.time);
        // A long goes in with writeLong and must be read back with readLong, because reading it as
        // an int would shift every later field.
        dest.writeLong(this.ID);
        dest.writeString(this.city);
    }

    /**
     * Each read must match writeToParcel in order and type. If one side adds, drops or moves a
     * field, the next values, such as ID and city, come back with the wrong bytes.
     */
    protected WYShareBean(Parcel in) {
        this.isFire = in.readByte() != 0;
        this.fname = in.readString();
        this.subtitle = in.readString();
        this.time = in.readInt();
        this.ID = in.readLong();
        this.city = in.readString();
    }

    /**
     * The Parcelable contract finds this public static field by name, so renaming it or making it
     * non-public breaks unparceling.
     */
    public static final Creator<WYShareBean> CREATOR = new Creator<WYShareBean>() {
        @Override
        public WYShareBean createFromParcel(Parcel source) {
            return new WYShareBean(source);
        }

        @Override
        public WYShareBean[] newArray(int size) {
            return new WYShareBean[size];
        }
    };
}
