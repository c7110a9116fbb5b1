/*
 * Holds a group name, a type flag and a mark. Equality looks at group alone, so ("A", true, "x")
 * equals ("A", false, "y"). The no-argument constructor delegates with an empty group, false and
 * an empty mark.
 */
package com.selreno.hyt.wedate.bean;

import java.util.Objects;

public final class FriendGroupDataTest {
    private String group;
    public final String getGroup() { return this.group; }
    public final void setGroup(String group) {
        this.group = group; }
    private boolean type;
    public final boolean getType() { return this.type; }
    public final void setType(boolean type) { this.type = type; }
    private String mark;
    public final String getMark() { return this.mark; }
    public final void setMark(String mark) {
        this.mark = mark; }

    @Override
    public boolean equals(Object other) {
        if(other instanceof FriendGroupDataTest){
            return Objects.equals(group, ((FriendGroupDataTest)other).group);
        }
        return false;
    }
    public FriendGroupDataTest() {
        this("", false, "");
    }
    @Override
    public int hashCode() {
        // Hashes on group alone, matching equals, so equal instances share a hash code.
        return group.hashCode();
    }

    public FriendGroupDataTest(String group, boolean type, String mark) {
        this.group = group;
        this.type = type;
        this.mark = mark;
    }
}
