package com.selreno.hyt.wedate.bean;

/**
 * One friend group of the user's group config: its mark (the key stored on friends) and its name.
 */
public class AddGroupConfig {
    private String mark;
    private String group;

    public AddGroupConfig(String mark, String group) {
        this.mark = mark;
        this.group = group;
    }

    public String getMark() {
        return mark;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
