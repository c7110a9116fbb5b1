/*
 * Immutable search row: the constructor sets all five fields and the class offers only getters, so
 * a row never changes after it is built.
 */
package com.selreno.hyt.wedate.bean;

/**
 * One row of a search result: a friend or a group.
 */
public class SearchUserBean {
    private String title;
    private String avatar;
    /**
     * Tells a group row from a friend row; check it before interpreting id.
     */
    private boolean group;
    private String name;
    private long id;

    public SearchUserBean(String title, String avatar, boolean group, String name, long id) {
        this.title = title;
        this.avatar = avatar;
        this.group = group;
        this.name = name;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }
}
