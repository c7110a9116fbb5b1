package com.selreno.hyt.wedate.bean.bus;

/**
 * Asks the main screen to change a badge; code says which change.
 */
public class BadgeNoticeBus {
    private String type;
    private int code;

    public BadgeNoticeBus(String type, int code) {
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
