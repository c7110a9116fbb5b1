/*
 * Holds one picture chat item and implements Parcelable so it can be passed through an Android
 * Parcel. writeToParcel writes the five fields in a fixed order, and the Parcel constructor reads
 * them back in exactly that order. CREATOR is the factory that the Parcelable contract uses to
 * rebuild instances and arrays. The other setters return this for chaining.
 */
package com.selreno.hyt.wedate.bean.chatitem;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatPicBean implements Parcelable {

    private boolean isFire;
    private int ph;
    private String file;
    private String fname;
    private int pw;

    /**
     * A bean with no data: the strings are null and the ints and flag are zero or false until the
     * setters fill them.
     */
    public ChatPicBean() {
    }

    public int getPh() {
        return ph;
    }

    public ChatPicBean setPh(int ph) {
        this.ph = ph;
        return this;
    }

    public String getFile() {
        return file;
    }

    public ChatPicBean setFile(String file) {
        this.file = file;
        return this;
    }

    public int getPw() {
        return pw;
    }

    public ChatPicBean setPw(int pw) {
        this.pw = pw;
        return this;
    }

    public boolean isIsFire() {
        return isFire;
    }

    public ChatPicBean setIsFire(boolean isFire) {
        this.isFire = isFire;
        return this;
    }

    public String getFname() {
        return fname;
    }

    public ChatPicBean setFname(String fname) {
        this.fname = fname;
        return this;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the fields are only primitives and strings, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes in as one byte, 1 for true and 0 for false; the read side turns any
        // nonzero byte back into true.
        dest.writeByte(this.isFire ? (byte) 1 : (byte) 0);
        dest.writeInt(this.ph);
        dest.writeString(this.file);
        dest.writeString(this.fname);
        dest.writeInt(this.pw);
    }

    /**
     * The reads must stay in the same order and types as writeToParcel, byte, int, string, string,
     * int. If one field moved on only one side, the following fields would read the wrong bytes.
     */
    protected ChatPicBean(Parcel in) {
        this.isFire = in.readByte() != 0;
        this.ph = in.readInt();
        this.file = in.readString();
        this.fname = in.readString();
        this.pw = in.readInt();
    }

    /**
     * Android looks up this public static field by name when it unparcels the class, so it must
     * keep this name and stay public.
     */
    public static final Creator<ChatPicBean> CREATOR = new Creator<ChatPicBean>() {
        @Override
        public ChatPicBean createFromParcel(Parcel source) {
            return new ChatPicBean(source);
        }

        @Override
        public ChatPicBean[] newArray(int size) {
            return new ChatPicBean[size];
        }
    };
}
