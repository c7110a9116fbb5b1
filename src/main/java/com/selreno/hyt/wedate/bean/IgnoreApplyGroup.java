package com.selreno.hyt.wedate.bean;

/**
 * Posted when an application to join a group has been ignored.
 */
public class IgnoreApplyGroup {
    private long gid;
    private long uid;
    private boolean ignored;

    public IgnoreApplyGroup(long gid, long uid, boolean ignored) {
        this.gid = gid;
        this.uid = uid;
        this.ignored = ignored;
    }

    public long getGid() {
        return gid;
    }

    public long getUid() {
        return uid;
    }

    public boolean isIgnored() {
        return ignored;
    }
}
