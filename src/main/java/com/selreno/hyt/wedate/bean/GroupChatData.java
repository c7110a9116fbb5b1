/*
 * Wraps a GroupInfo and takes its identity from the group's gid.
 */
package com.selreno.hyt.wedate.bean;

import com.selreno.hyt.wedate.dao.GroupInfo;

public final class GroupChatData {
    private GroupInfo group;
    public final GroupInfo getGroup() { return this.group; }
    public final void setGroup(GroupInfo group) { this.group = group; }

    @Override
    public boolean equals(Object other) {
        if(other instanceof GroupChatData){
            // Two instances are equal when their groups report the same gid, whatever the other
            // GroupInfo fields hold.
            return group.getGid() == ((GroupChatData)other).group.getGid();
        }
        return false;
    }
    @Override
    public int hashCode() {
        // Casting the long gid to int keeps only the low 32 bits, so gids that differ only above
        // them share a hash code while equals still tells them apart.
        return (int)group.getGid();
    }

    public GroupChatData(GroupInfo group) {
        this.group = group;
    }
}
