/*
 * Collects the post filter choices in one object: three int codes for type, gender and sort, a
 * boxed flag and a city code.
 */
package com.selreno.hyt.wedate.bean.bus;

/**
 * 挖约帖子过滤
 */

public class WyFiltePostBus {
    private int postType;
    private int gender;
    private int sort;
    /**
     * Boxed Boolean, so unlike the int fields it can be null; unboxing a null from getCertVideo
     * into a boolean would throw a NullPointerException.
     */
    private Boolean certVideo;
    private int cityCode;

    /**
     * Every filter field is set here, so there is no partly built filter unless the setters change
     * it later.
     */
    public WyFiltePostBus(int postType, int gender, int sort, Boolean certVideo, int cityCode) {
        this.postType = postType;
        this.gender = gender;
        this.sort = sort;
        this.certVideo = certVideo;
        this.cityCode = cityCode;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public Boolean getCertVideo() {
        return certVideo;
    }

    public void setCertVideo(Boolean certVideo) {
        this.certVideo = certVideo;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }
}
