/*
 * Mutable friend record with a nullable id, a uid, a name, an avatar, a note, a gender code, a
 * count and a verified flag. Every setter except setId returns this for chaining. setAge is a
 * second writer of count, so getCount returns whichever of setCount or setAge ran last.
 */
package com.selreno.hyt.wedate.dao;

public class DBFriend {
    private Long id;
    private long uid;
    private String name;
    private String avatar;
    private String note;
    private int gender;
    private int count;
    private boolean verified;


    public DBFriend(Long id, long uid, String name, String avatar, String note, int gender, int count, boolean verified) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.avatar = avatar;
        this.note = note;
        this.gender = gender;
        this.count = count;
        this.verified = verified;
    }

    public DBFriend() {
    }

    public long getUid() {
        return uid;
    }

    public DBFriend setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns void, so it cannot sit inside a setter chain.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public DBFriend setName(String name) {
        this.name = name;
        return this;
    }

    public String getNote() {
        return note;
    }

    public DBFriend setNote(String note) {
        this.note = note;
        return this;
    }

    public int getGender() {
        return gender;
    }

    public DBFriend setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public int getCount() {
        return count;
    }

    public DBFriend setCount(int count) {
        this.count = count;
        return this;
    }

    public boolean isVerified() {
        return verified;
    }

    public DBFriend setVerified(boolean verified) {
        this.verified = verified;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public DBFriend setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    /** The blocked user's birthday, held in count (column AGE). */
    public DBFriend setAge(int age) {
        // Overwrites the value from setCount; this class has no separate age getter, so the value
        // is read back with getCount.
        this.count = age;
        return this;
    }
}
