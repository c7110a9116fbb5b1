/*
 * Holds a gid, a name, an avatar array and a count, filled through setters that each return this.
 */
package com.selreno.hyt.wedate.bean.bus;

public class GroupInvitationBus {
    private long gid;
    private String name;
    /**
     * Null until setAvatar runs.
     */
    private String[] avatar;
    /**
     * Defaults to 0 and is set apart from avatar, so nothing keeps it equal to avatar.length.
     */
    private int count;

    public long getGid() {
        return gid;
    }

    public GroupInvitationBus setGid(long gid) {
        this.gid = gid;
        return this;
    }

    public String getName() {
        return name;
    }

    public GroupInvitationBus setName(String name) {
        this.name = name;
        return this;
    }

    public String[] getAvatar() {
        return avatar;
    }

    public GroupInvitationBus setAvatar(String[] avatar) {
        this.avatar = avatar;
        return this;
    }

    public int getCount() {
        return count;
    }

    public GroupInvitationBus setCount(int count) {
        this.count = count;
        return this;
    }
}
