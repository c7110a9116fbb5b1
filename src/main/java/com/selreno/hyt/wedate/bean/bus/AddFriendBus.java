package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when a user has become a friend; carries the friend's uid.
 */
public class AddFriendBus {
    private long uid;

    public AddFriendBus(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }
}
