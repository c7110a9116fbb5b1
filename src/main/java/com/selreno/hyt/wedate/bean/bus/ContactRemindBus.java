package com.selreno.hyt.wedate.bean.bus;

/**
 * Number of phone contacts that are registered but not yet friends.
 */
public class ContactRemindBus {
    private int code;
    private int number;

    public ContactRemindBus(int code, int number) {
        this.code = code;
        this.number = number;
    }

    public int getCode() {
        return code;
    }

    public int getNumber() {
        return number;
    }
}
