package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when the blacklist has changed; code says how.
 */
public class BlackListBus {
    private String type;
    private long code;

    public BlackListBus(String type, long code) {
        this.type = type;
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public long getCode() {
        return code;
    }
}
