/*
 * Carries a group flag, a long id and a mute flag together as one event object, all set at once by
 * the constructor.
 */
package com.selreno.hyt.wedate.bean.bus;

public class SettingMuteBus {
    private boolean isGroup;
    private long id;
    private boolean isMute;

    /**
     * No no-arg constructor exists, so every field must be given when the event is created.
     */
    public SettingMuteBus(boolean isGroup, long id, boolean isMute) {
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
