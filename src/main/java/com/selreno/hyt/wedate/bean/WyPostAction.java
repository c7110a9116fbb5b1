/*
 * Pairs the strings urlImage and locaImage, both required by the constructor and each replaceable
 * through its own setter.
 */
package com.selreno.hyt.wedate.bean;

public class WyPostAction {
    /**
     * Neither field is checked, so null or empty strings are kept as given.
     */
    private String urlImage;
    private String locaImage;

    public WyPostAction(String urlImage, String locaImage) {
        this.urlImage = urlImage;
        this.locaImage = locaImage;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getLocaImage() {
        return locaImage;
    }

    public void setLocaImage(String locaImage) {
        this.locaImage = locaImage;
    }
}
