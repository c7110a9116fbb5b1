/*
 * Carries an id with two flags, isGroup and isMute, in one mutable object; nothing in the class
 * links the id to either flag.
 */
package com.selreno.hyt.wedate.bean;

public class GroupChatNoticeBus {
    private boolean isGroup;
    private long id;
    private boolean isMute;

    public GroupChatNoticeBus(boolean isGroup, long id, boolean isMute) {
        this.isGroup = isGroup;
        this.id = id;
        this.isMute = isMute;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }
}
