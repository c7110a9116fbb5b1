/*
 * Serializable holder of a long gid, a name, an avatar string array, a long owner and a member
 * list. Each setter returns this, so calls chain, for example new
 * ChatByGroupExtra().setGid(1).setName(n). The array and the list are kept as the same references
 * passed in, so later changes made by the caller show through.
 */
package com.selreno.hyt.wedate.bean;

import java.io.Serializable;
import java.util.List;

public class ChatByGroupExtra implements Serializable {
    private long gid;
    private String name;

    private String[] avatar;

    private long owner;

    /**
     * Serializing this object also serializes every element of the list, so each element must
     * itself be Serializable or the write fails.
     */
    private List<Object> members;

    public ChatByGroupExtra(long gid, String name, String[] avatar, long owner, List<Object> members) {
        this.gid = gid;
        this.name = name;
        this.avatar = avatar;
        this.owner = owner;
        this.members = members;
    }

    public ChatByGroupExtra() {
    }

    public long getGid() {
        return gid;
    }

    public ChatByGroupExtra setGid(long gid) {
        this.gid = gid;
        return this;
    }

    public String getName() {
        return name;
    }

    public ChatByGroupExtra setName(String name) {
        this.name = name;
        return this;
    }

    public String[] getAvatar() {
        return avatar;
    }

    public ChatByGroupExtra setAvatar(String[] avatar) {
        this.avatar = avatar;
        return this;
    }

    public long getOwner() {
        return owner;
    }

    public ChatByGroupExtra setOwner(long owner) {
        this.owner = owner;
        return this;
    }

    public List<Object> getMembers() {
        return members;
    }

    public ChatByGroupExtra setMembers(List<Object> members) {
        this.members = members;
        return this;
    }
}
