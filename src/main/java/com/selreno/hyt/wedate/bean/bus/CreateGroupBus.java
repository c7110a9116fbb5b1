package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when a group chat has been created.
 */
public class CreateGroupBus {
    private long gid;
    private int type;

    public CreateGroupBus(long gid, int type) {
        this.gid = gid;
        this.type = type;
    }

    public long getGid() {
        return gid;
    }

    public int getType() {
        return type;
    }
}
