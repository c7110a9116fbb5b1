package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when a friend has been moved into (or out of) a friend group.
 */
public class FriendGroupBus {
    private long uid;
    private boolean add;
    private String mark;
    private String name;

    public FriendGroupBus(long uid, boolean add, String mark, String name) {
        this.uid = uid;
        this.add = add;
        this.mark = mark;
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public boolean isAdd() {
        return add;
    }

    public String getMark() {
        return mark;
    }

    public String getName() {
        return name;
    }
}
