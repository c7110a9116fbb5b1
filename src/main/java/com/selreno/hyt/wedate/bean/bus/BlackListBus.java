package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when the blacklist has changed; code says how.
 */
public class BlackListBus {
    private String type;
    private int code;

    public BlackListBus(String type, int code) {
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
