/*
 * Describes a group change with create and remove flags, a gid, a name and an avatar array; each
 * setter returns this, so values can be set in a chain.
 */
package com.selreno.hyt.wedate.bean.bus;

public class GroupChangedBus {
    private boolean isCreate;
    private boolean isRemove;
    /**
     * Boxed and unset by default, so getGid and getName return null until their setters run.
     */
    private Long gid;
    private String name;
    /**
     * Starts null; an array set here is kept by reference, so later edits to it show through
     * getAvatar.
     */
    private String[] avatar = null;

    public boolean isCreate() {
        return isCreate;
    }

    public GroupChangedBus setCreate(boolean create) {
        isCreate = create;
        return this;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public GroupChangedBus setRemove(boolean remove) {
        isRemove = remove;
        return this;
    }

    public Long getGid() {
        return gid;
    }

    public GroupChangedBus setGid(Long gid) {
        this.gid = gid;
        return this;
    }

    public String getName() {
        return name;
    }

    public GroupChangedBus setName(String name) {
        this.name = name;
        return this;
    }

    public String[] getAvatar() {
        return avatar;
    }

    public GroupChangedBus setAvatar(String[] avatar) {
        this.avatar = avatar;
        return this;
    }
}
