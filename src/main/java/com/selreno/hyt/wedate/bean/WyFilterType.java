/*
 * Bundles a wyType, a gender type, a Pbwy.SortTypes value and an isVideo value, all required by
 * the only constructor.
 */
package com.selreno.hyt.wedate.bean;

import www.dittor.chat.Pbwy;

public class WyFilterType {

    private int wyType;
    private int genderType;
    private Pbwy.SortTypes sortType;
    /**
     * Kept as an int, not a boolean, so it can hold more than two values; isVideo() returns that
     * int unchanged.
     */
    private int isVideo;


    public WyFilterType(int wyType, int genderType, Pbwy.SortTypes sortType, int isVideo) {
        this.wyType = wyType;
        this.genderType = genderType;
        this.sortType = sortType;
        this.isVideo = isVideo;
    }

    public int getWyType() {
        return wyType;
    }

    public void setWyType(int wyType) {
        this.wyType = wyType;
    }

    public int getGenderType() {
        return genderType;
    }

    public void setGenderType(int genderType) {
        this.genderType = genderType;
    }

    public Pbwy.SortTypes getSortType() {
        return sortType;
    }

    public void setSortType(Pbwy.SortTypes sortType) {
        this.sortType = sortType;
    }

    public int isVideo() {
        return isVideo;
    }

    /**
     * Writes isVideo; the setter name drops the "is" prefix.
     */
    public void setVideo(int video) {
        isVideo = video;
    }
}
