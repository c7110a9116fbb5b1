/*
 * Holds a uid, a name, an avatar and an int timestamp; each setter returns this, so an empty
 * instance can be filled in one chained expression.
 */
package com.selreno.hyt.wedate.bean.bus;

public class ApproveFriendApply {
    private long uid;
    private String name;
    private String avatar;
    /**
     * An int holds at most 2147483647, so a count of seconds since the Unix epoch fits here, while
     * a count of milliseconds already exceeds that range.
     */
    private int timestamp;

    public ApproveFriendApply(long uid, String name, String avatar, int timestamp) {
        this.uid = uid;
        this.name = name;
        this.avatar = avatar;
        this.timestamp = timestamp;
    }
    /**
     * Leaves uid and timestamp at 0 and both strings null.
     */
    public ApproveFriendApply() {
    }
    public long getUid() {
        return uid;
    }

    public ApproveFriendApply setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public String getName() {
        return name;
    }

    public ApproveFriendApply setName(String name) {
        this.name = name;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public ApproveFriendApply setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public ApproveFriendApply setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        return this;
    }
}
