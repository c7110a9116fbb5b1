/*
 * Identifies a chat by a group flag and a long id.
 */
package com.selreno.hyt.wedate.bean.bus;

public class CurrentChat {

    private boolean isGroup;

    private long id;

    public CurrentChat(boolean isGroup, long id) {
        this.isGroup = isGroup;
        this.id = id;
    }

    /**
     * Defaults to isGroup false and id 0; the chained setters fill it in later.
     */
    public CurrentChat() {
    }

    public boolean isGroup() {
        return isGroup;
    }

    public CurrentChat setGroup(boolean group) {
        isGroup = group;
        return this;
    }

    public long getId() {
        return id;
    }

    public CurrentChat setId(long id) {
        this.id = id;
        return this;
    }
}
