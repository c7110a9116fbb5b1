package com.selreno.hyt.wedate.bean;

import java.util.List;

/**
 * One theme category of the theme config and its subjects.
 */
public class CategoryResult {
    private String cat;
    private List<String> subs;

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public List<String> getSubs() {
        return subs;
    }

    public void setSubs(List<String> subs) {
        this.subs = subs;
    }
}
