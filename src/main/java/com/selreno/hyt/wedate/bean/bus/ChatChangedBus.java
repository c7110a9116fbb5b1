/*
 * Describes a change to a chat through four flags (group, member added, member removed, owner),
 * plus a name, a member list, an avatar list and a gid. Every setter and addMembers return this,
 * so a change can be assembled in one chained expression. Any field left unset keeps its default.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.dao.DBUser;

import java.util.ArrayList;
import java.util.Collection;

public class ChatChangedBus {
    private boolean isGroup = false;
    private boolean addMember = false;
    private boolean removeMember = false;
    private boolean isOwner = false;
    private String name = "";
    /**
     * Both lists start null, not empty, so readers must check for null when no members or avatars
     * were set.
     */
    private ArrayList<DBUser> members = null;
    private ArrayList<String> avatar = null;
    /**
     * Boxed Long defaulting to 0L; setGid accepts null, after which unboxing the result would
     * throw NullPointerException.
     */
    private Long gid = 0L;

    public boolean isGroup() {
        return isGroup;
    }

    public ChatChangedBus setGroup(boolean group) {
        isGroup = group;
        return this;
    }

    public boolean isAddMember() {
        return addMember;
    }

    public ChatChangedBus setAddMember(boolean addMember) {
        this.addMember = addMember;
        return this;
    }

    public boolean isRemoveMember() {
        return removeMember;
    }

    public ChatChangedBus setRemoveMember(boolean removeMember) {
        this.removeMember = removeMember;
        return this;
    }

    public ArrayList<DBUser> getMembers() {
        return members;
    }

    public ChatChangedBus setMembers(ArrayList<DBUser> members) {
        this.members = members;
        return this;
    }

    /**
     * Creates the list on first use and appends all given users, keeping order and duplicates;
     * after setMembers it appends to the list object the caller passed in.
     */
    public ChatChangedBus addMembers(Collection<DBUser> members) {
        if (this.members == null) this.members = new ArrayList<DBUser>();
        this.members.addAll(members);
        return this;
    }

    public Long getGid() {
        return gid;
    }

    public ChatChangedBus setGid(Long gid) {
        this.gid = gid;
        return this;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public ChatChangedBus setOwner(boolean owner) {
        isOwner = owner;
        return this;
    }

    public ArrayList<String> getAvatar() {
        return avatar;
    }

    public ChatChangedBus setAvatar(ArrayList<String> avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getName() {
        return name;
    }

    public ChatChangedBus setName(String name) {
        this.name = name;
        return this;
    }
}
