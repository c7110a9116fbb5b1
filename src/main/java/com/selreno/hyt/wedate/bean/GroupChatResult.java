/*
 * Wraps one GroupInfo so that results compare and hash by its gid alone. Both equals and hashCode
 * read the wrapped group's gid, and each throws a null-pointer exception when that group is unset,
 * so a result must hold a group before it goes into a set or map.
 */
package com.selreno.hyt.wedate.bean;

public final class GroupChatResult {
    private www.dittor.chat.Pbgroup.GroupInfo group;

    public final www.dittor.chat.Pbgroup.GroupInfo getGroup() {
        return this.group;
    }

    public final void setGroup(www.dittor.chat.Pbgroup.GroupInfo groupInfo) {
        this.group = groupInfo;
    }

    public GroupChatResult(www.dittor.chat.Pbgroup.GroupInfo group) {
        this.group = group;
    }

    /**
     * Two results are equal when their groups have the same gid; both groups must be set.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GroupChatResult) {
            www.dittor.chat.Pbgroup.GroupInfo group = this.group;
            if (group == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
            }
            long gid = group.getGid();
            www.dittor.chat.Pbgroup.GroupInfo otherGroup = ((GroupChatResult) obj).group;
            if (otherGroup == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
            }
            return gid == otherGroup.getGid();
        }
        return false;
    }

    /**
     * Casts the long gid to int, keeping only its low 32 bits: gid 4294967297 hashes to 1, the
     * same as gid 1, which still agrees with equals because equal gids always give equal hashes.
     */
    @Override
    public int hashCode() {
        www.dittor.chat.Pbgroup.GroupInfo group = this.group;
        if (group == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
        }
        return (int) group.getGid();
    }
}
