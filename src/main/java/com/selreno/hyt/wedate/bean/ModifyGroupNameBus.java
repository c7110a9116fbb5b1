/*
 * Immutable event carrying a renamed group's gid and new name; the constructor sets both and no
 * setter changes them.
 */
package com.selreno.hyt.wedate.bean;

/**
 * Posted when a group has been renamed.
 */
public class ModifyGroupNameBus {
    private long gid;
    private String groupName;

    public ModifyGroupNameBus(long gid, String groupName) {
        this.gid = gid;
        this.groupName = groupName;
    }

    public long getGid() {
        return gid;
    }

    public String getGroupName() {
        return groupName;
    }
}
