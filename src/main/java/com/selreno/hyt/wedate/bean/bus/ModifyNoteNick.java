package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when the note of a friend or the name of a group has changed.
 */
public class ModifyNoteNick {
    private boolean group;
    private long id;
    private String name;

    public ModifyNoteNick(boolean group, long id, String name) {
        this.group = group;
        this.id = id;
        this.name = name;
    }

    public boolean isGroup() {
        return group;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
