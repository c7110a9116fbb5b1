package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when a chat with a friend or group is pinned or unpinned.
 */
public class SettingTopBus {
    private boolean group;
    private long id;
    private boolean top;

    public SettingTopBus(boolean group, long id, boolean top) {
        this.group = group;
        this.id = id;
        this.top = top;
    }

    public boolean isGroup() {
        return group;
    }

    public long getId() {
        return id;
    }

    public boolean isTop() {
        return top;
    }
}
