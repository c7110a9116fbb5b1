package com.selreno.hyt.wedate.bean;

/**
 * One meetup theme: its category and subject.
 */
public class ThemeResult {
    private String cat;
    private String sub;

    public ThemeResult(String cat, String sub) {
        this.cat = cat;
        this.sub = sub;
    }

    public String getCat() {
        return cat;
    }

    public String getSub() {
        return sub;
    }
}
