/*
 * Collects eight query settings: post type, gender type, a Pbwy.SortTypes order, a latitude and
 * longitude pair, a video type, category strings and city ids. An instance can be built empty and
 * filled field by field, or built in one step through the eight-argument constructor. No setter
 * returns this, so setter calls cannot be chained.
 */
package com.selreno.hyt.wedate.bean;

import java.util.ArrayList;

import www.dittor.chat.Pbwy;

public class WyFilterQuery {
    private int postType;
    private int genderType;
    private Pbwy.SortTypes sortType;
    /**
     * Coordinates are stored as float, so a double must be cast down by the caller and keeps only
     * about seven significant digits.
     */
    private float latitude;
    private float longitude;
    private int videoType;
    /**
     * Both lists are held by reference and stay null after the no-argument constructor, so readers
     * must allow for null.
     */
    private ArrayList<String> categorys;
    private ArrayList<Integer> cityIds;

    /**
     * Numeric fields start at 0 and sortType at null.
     */
    public WyFilterQuery() {
    }

    /**
     * Arguments follow the field order; the two lists are kept as passed, not copied.
     */
    public WyFilterQuery(int postType, int genderType, Pbwy.SortTypes sortType, float latitude, float longitude, int videoType, ArrayList<String> categorys, ArrayList<Integer> cityIds) {
        this.postType = postType;
        this.genderType = genderType;
        this.sortType = sortType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.videoType = videoType;
        this.categorys = categorys;
        this.cityIds = cityIds;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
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

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public ArrayList<String> getCategorys() {
        return categorys;
    }

    public void setCategorys(ArrayList<String> categorys) {
        this.categorys = categorys;
    }

    public ArrayList<Integer> getCityIds() {
        return cityIds;
    }

    public void setCityIds(ArrayList<Integer> cityIds) {
        this.cityIds = cityIds;
    }
}
