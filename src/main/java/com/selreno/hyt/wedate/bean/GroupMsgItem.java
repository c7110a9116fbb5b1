/*
 * Mutable holder for one group message entry: a group id, two UidName values, an int time, a
 * string and a message id. Each setter returns this, so calls chain, as in new
 * GroupMsgItem().setGid(5).setMid(9). The no-argument constructor leaves the longs and time at 0
 * and the references null.
 */
package com.selreno.hyt.wedate.bean;

public class GroupMsgItem {
    private long gid;
    private www.dittor.chat.Pbct.UidName inviter;
    private long mid;
    private int time;
    private www.dittor.chat.Pbct.UidName uidName;
    private String unique;

    /**
     * Takes mid as the last argument, after unique, so callers must follow this order rather than
     * the field order; arguments are stored as given with no null checks.
     */
    public GroupMsgItem(long gid, www.dittor.chat.Pbct.UidName inviter, int time, www.dittor.chat.Pbct.UidName uidName, String unique, long mid) {
        this.gid = gid;
        this.inviter = inviter;
        this.time = time;
        this.uidName = uidName;
        this.unique = unique;
        this.mid = mid;
    }

    public GroupMsgItem() {
    }

    public long getGid() {
        return this.gid;
    }

    public GroupMsgItem setGid(long gid) {
        this.gid = gid;
        return this;
    }

    public www.dittor.chat.Pbct.UidName getInviter() {
        return this.inviter;
    }

    public GroupMsgItem setInviter(www.dittor.chat.Pbct.UidName inviter) {
        this.inviter = inviter;
        return this;
    }

    public int getTime() {
        return this.time;
    }

    public GroupMsgItem setTime(int time) {
        this.time = time;
        return this;
    }

    public www.dittor.chat.Pbct.UidName getUidName() {
        return this.uidName;
    }

    public GroupMsgItem setUidName(www.dittor.chat.Pbct.UidName uidName) {
        this.uidName = uidName;
        return this;
    }

    public String getUnique() {
        return this.unique;
    }

    public GroupMsgItem setUnique(String unique) {
        this.unique = unique;
        return this;
    }

    public long getMid() {
        return this.mid;
    }

    public GroupMsgItem setMid(long mid) {
        this.mid = mid;
        return this;
    }
}
