/*
 * Groups a uid, a companion number, an inviter id and a DBUser record into one mutable object.
 * Each setter returns this, so fields can be filled in a chain after the no-argument constructor,
 * or all at once through the four-argument one.
 */
package com.selreno.hyt.wedate.bean;

import com.selreno.hyt.wedate.dao.DBUser;

public class WYPopMember {
    private long uid;
    private int companion;
    private long inviter;
    private DBUser user;

    /**
     * Leaves uid, companion and inviter at 0 and user at null until they are set.
     */
    public WYPopMember() {
    }

    public WYPopMember(long uid, int companion, long inviter, DBUser user) {
        this.uid = uid;
        this.companion = companion;
        this.inviter = inviter;
        this.user = user;
    }

    public long getUid() {
        return uid;
    }

    public WYPopMember setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public int getCompanion() {
        return companion;
    }

    public WYPopMember setCompanion(int companion) {
        this.companion = companion;
        return this;
    }

    public long getInviter() {
        return inviter;
    }

    public WYPopMember setInviter(long inviter) {
        this.inviter = inviter;
        return this;
    }

    public DBUser getUser() {
        return user;
    }

    public WYPopMember setUser(DBUser user) {
        this.user = user;
        return this;
    }
}
