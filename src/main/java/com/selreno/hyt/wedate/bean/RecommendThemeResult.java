package com.selreno.hyt.wedate.bean;

/**
 * One recommended theme of the theme config: its category and subject.
 */
public class RecommendThemeResult {
    private String cat;
    private String sub;

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }
}
