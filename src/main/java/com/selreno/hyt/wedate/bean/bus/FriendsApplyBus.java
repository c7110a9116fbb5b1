package com.selreno.hyt.wedate.bean.bus;

/**
 * A friend application arrived or was approved (code), from or by uid.
 */
public class FriendsApplyBus {
    private int code;
    private long uid;

    public FriendsApplyBus(int code, long uid) {
        this.code = code;
        this.uid = uid;
    }

    public int getCode() {
        return code;
    }

    public long getUid() {
        return uid;
    }
}
