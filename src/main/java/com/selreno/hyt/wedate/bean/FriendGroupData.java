/*
 * Holds a group name, a boolean flag and a tag. Equality and hashing use only the tag, so two
 * instances with different names but the same tag are equal and count as one key in sets and maps.
 */
package com.selreno.hyt.wedate.bean;

import java.util.Objects;

public final class FriendGroupData {
    private String groupName;
    public final String getGroupName() { return this.groupName; }
    public final void setGroupName(String groupName) {
        this.groupName = groupName; }

    private boolean flag;
    public final boolean getBoolean() { return this.flag; }
    public final void setBoolean(boolean flag) { this.flag = flag; }

    private String tag;
    public final String getTag() { return this.tag; }
    public final void setTag(String tag) {
        this.tag = tag; }

    /**
     * Objects.equals treats two null tags as equal; an object of any other class is never equal.
     */
    @Override
    public boolean equals(Object other) {
        if(other instanceof FriendGroupData){
            return Objects.equals(tag, ((FriendGroupData)other).tag);
        }
        return false;
    }
    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null tag, so instances that equals treats as equal share
        // a hash code.
        return Objects.hashCode(tag);
    }

    public FriendGroupData(String groupName, boolean flag, String tag) {
        this.groupName = groupName;
        this.flag = flag;
        this.tag = tag;
    }
}
