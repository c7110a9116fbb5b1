package com.selreno.hyt.wedate.bean;

/**
 * One friend group of the user's group config: its mark and name.
 */
public class GroupResultBean {
    private String mark;
    private String group;

    public GroupResultBean(String mark, String group) {
        this.mark = mark;
        this.group = group;
    }

    public String getMark() {
        return mark;
    }

    public String getGroup() {
        return group;
    }
}
