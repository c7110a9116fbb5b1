/*
 * Mutable user profile that can be passed between Android components as a Parcelable.
 * writeToParcel flattens the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Each of the two nullable Long ids is preceded by a
 * presence byte, and each boolean travels as a single byte. Several accessors are second names for
 * one field: getAlias and getRemark read note, getNickname reads name, and each isXEnabled method
 * reads the same flag as isX.
 */
package com.selreno.hyt.wedate.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class DBUser implements Parcelable{

    private Long id;
    /**
     * Defaults to 0 rather than null, but the Parcel constructor and setUid(Long) can still leave
     * it null. getUid unboxes it and throws NullPointerException in that case.
     */
    private Long uid = 0L;
    private String name;
    private String pinyin;
    private String note;
    private String notePinyin;
    private int gender;
    private String avatar;
    private String country;
    private String province;
    private String city;
    private String signature;
    private String group;
    private boolean mute;
    private boolean top;
    private String phone;
    private String mark;
    /**
     * Defaults to the four-character text "null", not a null reference. The Parcel constructor
     * replaces it with whatever was written, which can be a real null.
     */
    private String letter = "null";
    private int birthday;
    private boolean friend;
    private String state;
    private int online;
    private int offline;
    private String device;

    public DBUser() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added, removed or moved
     * on one side must change at the same position on the other, or every later read takes the
     * wrong bytes.
     */
    protected DBUser(Parcel in) {

        // Presence byte: 0 means the id was null and no long follows; any other value means a long
        // follows.
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }

        // Same presence-byte scheme for uid; a 0 here replaces the 0L default with null.
        if (in.readByte() == 0) {
            this.uid = null;
        } else {
            this.uid = in.readLong();
        }
        this.name = in.readString();
        this.pinyin = in.readString();
        this.note = in.readString();
        this.notePinyin = in.readString();
        this.gender = in.readInt();
        this.avatar = in.readString();
        this.country = in.readString();
        this.province= in.readString();
        this.city = in.readString();
        this.signature = in.readString();
        this.group = in.readString();
        // Booleans come back from single bytes, and any non-zero byte is read as true.
        this.mute = in.readByte() != 0;
        this.top = in.readByte() != 0;
        this.phone = in.readString();
        this.mark = in.readString();
        this.letter = in.readString();
        this.birthday = in.readInt();
        this.friend = in.readByte() != 0;
        this.state  = in.readString();
        this.online = in.readInt();
        this.offline = in.readInt();
        this.device = in.readString();
    }

    public DBUser(Long id, Long uid, String name, String pinyin, String note, String notePinyin, int gender, String avatar, String country,
                  String province, String city, String signature, String group, boolean mute, boolean top, String phone, String mark,
                  String letter, int birthday, boolean friend, String state, int online, int offline, String device) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.pinyin = pinyin;
        this.note = note;
        this.notePinyin = notePinyin;
        this.gender = gender;
        this.avatar = avatar;
        this.country = country;
        this.province = province;
        this.city = city;
        this.signature = signature;
        this.group = group;
        this.mute = mute;
        this.top = top;
        this.phone = phone;
        this.mark = mark;
        this.letter = letter;
        this.birthday = birthday;
        this.friend = friend;
        this.state = state;
        this.online = online;
        this.offline = offline;
        this.device = device;
    }

    /**
     * The 0 or 1 byte written before id and uid lets a null Long survive the trip, because
     * writeLong alone cannot carry null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }

        if (uid == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(uid);
        }

        dest.writeString(name);
        dest.writeString(pinyin);
        dest.writeString(note);
        dest.writeString(notePinyin);
        dest.writeInt(gender);
        dest.writeString(avatar);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(signature);
        dest.writeString(group);
        // Each boolean becomes one byte, 1 for true and 0 for false, which matches the != 0 test
        // on the read side.
        dest.writeByte((byte) (mute ? 1 : 0));
        dest.writeByte((byte) (top ? 1 : 0));
        dest.writeString(phone);
        dest.writeString(mark);
        dest.writeString(letter);
        dest.writeInt(birthday);
        dest.writeByte((byte) (friend ? 1 : 0));
        dest.writeString(state);
        dest.writeInt(online);
        dest.writeInt(offline);
        dest.writeString(device);
    }

    /**
     * Android uses this static CREATOR field to rebuild DBUser instances and arrays from a Parcel.
     */
    public static final Creator<DBUser> CREATOR = new Creator<DBUser>() {
        @Override
        public DBUser createFromParcel(Parcel in) {
            return new DBUser(in);
        }

        @Override
        public DBUser[] newArray(int size) {
            return new DBUser[size];
        }
    };


    /**
     * Unboxes uid, so it throws NullPointerException when uid is null; see the uid field.
     */
    public long getUid() {
        return uid;
    }

    /**
     * This overload returns this. The setUid(Long) overload below returns void, and a call with a
     * primitive long picks this one.
     */
    public DBUser setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public String getName() {
        return name;
    }

    public DBUser setName(String name) {
        this.name = name;
        return this;
    }

    public String getPinyin() {
        return pinyin;
    }

    public DBUser setPinyin(String pinyin) {
        this.pinyin = pinyin;
        return this;
    }

    public String getNotePinyin() {
        return notePinyin;
    }

    public DBUser setNotePinyin(String notePinyin) {
        this.notePinyin = notePinyin;
        return this;
    }


    public String getNote() {
        return note;
    }

    public DBUser setNote(String note) {
        this.note = note;
        return this;
    }

    public int getGender() {
        return gender;
    }

    public DBUser setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public DBUser setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public DBUser setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public DBUser setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public DBUser setCity(String city) {
        this.city = city;
        return this;
    }

    public String getSignature() {
        return signature;
    }

    public DBUser setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public String getGroup() {
        return group;
    }

    public DBUser setGroup(String group) {
        this.group = group;
        return this;
    }

    public boolean isMute() {
        return mute;
    }

    public DBUser setMute(boolean mute) {
        this.mute = mute;
        return this;
    }

    /**
     * Reads the same mute field as isMute.
     */
    public boolean isMuteEnabled() {
        return mute;
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns void, unlike most setters here, so it cannot be chained.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public boolean isTop() {
        return top;
    }

    public DBUser setTop(boolean top) {
        this.top = top;
        return this;
    }

    /**
     * Reads the same top field as isTop.
     */
    public boolean isTopEnabled() {
        return top;
    }

    /**
     * Returns 0: no file descriptors or other special objects are flattened into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    public String getPhone() {
        return phone;
    }

    public DBUser setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getMark() {
        return mark;
    }

    public DBUser setMark(String mark) {
        this.mark = mark;
        return this;
    }

    /**
     * Boxed overload that accepts null and returns void. A null stored here makes a later getUid
     * throw.
     */
    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getLetter() {
        return letter;
    }

    public DBUser setLetter(String letter) {
        this.letter = letter;
        return this;
    }

    public int getBirthday() {
        return birthday;
    }

    public DBUser setBirthday(int birthday) {
        this.birthday = birthday;
        return this;
    }

    public boolean isFriend() {
        return friend;
    }

    public DBUser setFriend(boolean friend) {
        this.friend = friend;
        return this;
    }

    /**
     * Reads the same friend field as isFriend.
     */
    public boolean isFriendEnabled() {
        return friend;
    }

    public String getState() {
        return state;
    }

    public DBUser setState(String state) {
        this.state = state;
        return this;
    }

    public int getOnline() {
        return online;
    }

    public DBUser setOnline(int online) {
        this.online = online;
        return this;
    }

    public int getOffline() {
        return offline;
    }

    public DBUser setOffline(int offline) {
        this.offline = offline;
        return this;
    }

    public String getDevice() {
        return device;
    }

    public DBUser setDevice(String device) {
        this.device = device;
        return this;
    }

    @Override
    public String toString() {
        // Prints every field and puts string fields in single quotes, except state and device,
        // which are printed bare.
        return "DBUser{" +
                "id=" + id +
                ", uid=" + uid +
                ", name='" + name + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", note='" + note + '\'' +
                ", notePinyin='" + notePinyin + '\'' +
                ", gender=" + gender +
                ", avatar='" + avatar + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", signature='" + signature + '\'' +
                ", group='" + group + '\'' +
                ", mute=" + mute +
                ", top=" + top +
                ", phone='" + phone + '\'' +
                ", mark='" + mark + '\'' +
                ", letter='" + letter + '\'' +
                ", birthday=" + birthday +
                ", friend=" + friend +
                ", state=" + state +
                ", online=" + online +
                ", offline=" + offline +
                ", device=" + device +
                '}';
    }

    /** The name shown for this user: the note (remark) set for the friend. */
    public String getAlias() {
        // Returns note unchanged, so it is null when no note is set; it does not fall back to
        // name.
        return note;
    }

    /** The note (remark) set for the friend. */
    public String getRemark() {
        return note;
    }

    /** The user's own nickname, the NAME column. */
    public String getNickname() {
        return name;
    }
}
