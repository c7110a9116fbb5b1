package com.selreno.hyt.wedate.bean;

/**
 * A pending rename of a friend group: its mark, old name and new name.
 */
public class ModifyGroup {
    private String mark;
    private String oldName;
    private String newName;

    public ModifyGroup(String mark, String oldName, String newName) {
        this.mark = mark;
        this.oldName = oldName;
        this.newName = newName;
    }

    public String getMark() {
        return mark;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
