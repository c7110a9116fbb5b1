/*
 * Carries a group id and two boolean flags together as one event object.
 */
package com.selreno.hyt.wedate.bean.bus;

public class WyGroupDisbandBus {
    /**
     * Group id.
     */
    private long gid;//群id
    /**
     * A boolean read through isType; it is kept apart from the disband flag, and both are set in
     * the constructor.
     */
    private boolean type;
    private boolean disband;

    public WyGroupDisbandBus(long gid, boolean type, boolean disband) {
        this.gid = gid;
        this.type = type;
        this.disband = disband;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public boolean isDisband() {
        return disband;
    }

    public void setDisband(boolean disband) {
        this.disband = disband;
    }

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }
}
