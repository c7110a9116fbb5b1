package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when the note of a friend has changed.
 */
public class ModifyFriendNoteBus {
    private long uid;
    private String note;

    public ModifyFriendNoteBus(long uid, String note) {
        this.uid = uid;
        this.note = note;
    }

    public long getUid() {
        return uid;
    }

    public String getNote() {
        return note;
    }
}
