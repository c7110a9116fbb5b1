package com.selreno.hyt.wedate.bean.bus;

import java.util.List;

/**
 * The member avatars that make up a group's avatar.
 */
public class RefreshGroupAvatar {
    private long gid;
    private List<String> avatars;

    public RefreshGroupAvatar(long gid, List<String> avatars) {
        this.gid = gid;
        this.avatars = avatars;
    }

    public long getGid() {
        return gid;
    }

    public List<String> getAvatars() {
        return avatars;
    }
}
