/*
 * Immutable event with a type string and an int code, both set by the constructor and only read
 * afterwards.
 */
package com.selreno.hyt.wedate.bean.bus;

/**
 * Asks the group chat list to reload.
 */
public class GroupChatListBus {
    private String type;
    private int code;

    public GroupChatListBus(String type, int code) {
        this.type = type;
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public int getCode() {
        return code;
    }
}
