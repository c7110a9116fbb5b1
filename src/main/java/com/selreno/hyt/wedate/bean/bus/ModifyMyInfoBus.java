package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when the signed-in user's own info has changed.
 */
public class ModifyMyInfoBus {
    private String type;
    private int code;

    public ModifyMyInfoBus(String type, int code) {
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
