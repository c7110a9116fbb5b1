/*
 * Carries a meetup group's id, name, join type, apply flag and avatar list to whatever adds the
 * group to the meetup list; type tells whether the user created the meetup or joined it.
 */
package com.selreno.hyt.wedate.bean;

/**
 * Posted when the user has created or joined a meetup, so its group is added to the meetup list.
 */
public class AddYuejuToList {
    /**
     * create when the user made the meetup, add when the user joined one.
     */
    public enum Type {
        create, add
    }

    private Type type;
    private String name;
    private long gid;
    private int joinType;
    private boolean apply;
    /**
     * setAvatar stores the caller's array itself, so later changes to that array show through
     * getAvatar.
     */
    private String[] avatar;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public boolean getApply() {
        return apply;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public String[] getAvatar() {
        return avatar;
    }

    public void setAvatar(String[] avatar) {
        this.avatar = avatar;
    }
}
