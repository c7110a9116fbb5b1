package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when a friend has been put on the blacklist; carries the uid.
 */
public class AddBackListBus {
    private long uid;

    public AddBackListBus(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }
}
