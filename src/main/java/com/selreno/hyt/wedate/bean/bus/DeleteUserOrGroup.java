package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when a friend or a group has been removed: uid for a friend, gid for a group.
 */
public class DeleteUserOrGroup {
    private Long uid;
    private Long gid;
    private boolean group;

    public DeleteUserOrGroup() {
    }

    public DeleteUserOrGroup(Long uid, Long gid, boolean group) {
        this.uid = uid;
        this.gid = gid;
        this.group = group;
    }

    public Long getUid() {
        return uid;
    }

    public Long getGid() {
        return gid;
    }

    public boolean isGroup() {
        return group;
    }

    public DeleteUserOrGroup setGid(Long gid) {
        this.gid = gid;
        return this;
    }

    public DeleteUserOrGroup setGroup(boolean group) {
        this.group = group;
        return this;
    }
}
