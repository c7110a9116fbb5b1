/*
 * Holds a user profile: record id, user id, timestamp, nickname, signature, age, gender, avatar,
 * verified and online flags and a tag list, with setters that return this for chaining. The meetup
 * setters at the end write a member's evaluation into the same fields. After setGid, setBirthday,
 * setEvaluated and setPositive, the values come back through getTimestamp, getGender, isVerified
 * and isOnline, and getName and getNickname read one field.
 */
package com.selreno.hyt.wedate.dao;

import java.util.List;

public class Profile {
    /**
     * Boxed so it can be null; the no-argument constructor leaves it null.
     */
    private Long recordId;

    private long userId;

    private long timestamp;

    private String nickname;

    private String signature;

    private int age;

    private int gender;

    private String avatar;

    private boolean verified;

    private boolean online;

    /**
     * Stored as given by the constructor and setTags and returned by getTags, so the caller and
     * this object share one list; null is accepted.
     */
    private List<String> tags;

    /**
     * Arguments follow field order. Age and gender are both int, and verified and online are both
     * boolean, so swapping either pair still compiles.
     */
    public Profile(Long recordId, long userId, long timestamp, String nickname,
            String signature, int age, int gender, String avatar, boolean verified,
            boolean online, List<String> tags) {
        this.recordId = recordId;
        this.userId = userId;
        this.timestamp = timestamp;
        this.nickname = nickname;
        this.signature = signature;
        this.age = age;
        this.gender = gender;
        this.avatar = avatar;
        this.verified = verified;
        this.online = online;
        this.tags = tags;
    }

    public Profile() {
    }

    public Long getRecordId() {
        return this.recordId;
    }

    public Profile setRecordId(Long recordId) {
        this.recordId = recordId;
        return this;
    }

    public long getUserId() {
        return this.userId;
    }

    public Profile setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public String getNickname() {
        return this.nickname;
    }

    public Profile setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public int getAge() {
        return this.age;
    }

    public Profile setAge(int age) {
        this.age = age;
        return this;
    }

    public int getGender() {
        return this.gender;
    }

    public Profile setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public Profile setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public Profile setVerified(boolean verified) {
        this.verified = verified;
        return this;
    }

    public Profile setOnline(boolean online) {
        this.online = online;
        return this;
    }

    public List<String> getTags() {
        return tags;
    }

    public Profile setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isOnline() {
        return online;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Profile setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getSignature() {
        return signature;
    }

    public Profile setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    /** The meetup group id, held in timestamp (column GID). */
    public Profile setGid(long gid) {
        this.timestamp = gid;
        return this;
    }

    /** The member's name, held in nickname (column NAME). */
    public String getName() {
        return nickname;
    }

    public Profile setName(String name) {
        this.nickname = name;
        return this;
    }

    /** The member's birthday, held in gender (column BIRTHDAY). */
    public Profile setBirthday(int birthday) {
        // Replaces whatever gender was stored, so one instance cannot hold both a gender and a
        // birthday.
        this.gender = birthday;
        return this;
    }

    /** Whether the member has been evaluated, held in verified (column HANDLE). */
    public Profile setEvaluated(boolean evaluated) {
        // Shares the flag behind isVerified, so a profile's verified value and an evaluation state
        // overwrite each other.
        this.verified = evaluated;
        return this;
    }

    /** Whether the evaluation is good, held in online (column APPROVAL). */
    public Profile setPositive(boolean positive) {
        // Read back through isOnline.
        this.online = positive;
        return this;
    }
}
