/*
 * Immutable event: the constructor fixes all four fields in the order type, code, cat, sub, and
 * getters only read them back; cat and sub are both Strings, so swapping them compiles unnoticed.
 */
package com.selreno.hyt.wedate.bean.bus;

/**
 * The theme (category and subject) picked for a meetup.
 */
public class SelectThemeBus {
    private String type;
    private int code;
    private String cat;
    private String sub;

    public SelectThemeBus(String type, int code, String cat, String sub) {
        this.type = type;
        this.code = code;
        this.cat = cat;
        this.sub = sub;
    }

    public String getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getCat() {
        return cat;
    }

    public String getSub() {
        return sub;
    }
}
