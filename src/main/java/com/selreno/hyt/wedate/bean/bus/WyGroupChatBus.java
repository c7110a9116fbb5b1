package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when a meetup group chat is saved to or removed from the contacts.
 */
public class WyGroupChatBus {
    private String type;
    private int code;
    private boolean save;
    private long gid;

    public WyGroupChatBus(String type, int code, boolean save, long gid) {
        this.type = type;
        this.code = code;
        this.save = save;
        this.gid = gid;
    }

    public String getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public boolean isSave() {
        return save;
    }

    public long getGid() {
        return gid;
    }
}
