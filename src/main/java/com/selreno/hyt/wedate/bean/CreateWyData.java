/*
 * Holds every value of a meetup to be created, unchanged. These are the subject and category, the
 * start and end times, the place, the group name, the post, gender and join types, the companion
 * count, the people limits, the description, the images and the WyDataResult it came with. The
 * constructor sets all nineteen fields and only getters follow, so the fields are never reassigned
 * after construction.
 */
package com.selreno.hyt.wedate.bean;

import java.util.ArrayList;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

/**
 * Everything the create-meetup screen collected, handed to ChatPresenter.createWoYuePost.
 */
public class CreateWyData {
    private String subject;
    private String category;
    /**
     * Start and end times are held as int, so whatever unit callers use must fit in 32 bits.
     */
    private int startTime;
    private int endTime;
    private String geom;
    private int cityCode;
    private String city;
    private float latitude;
    private float longitude;
    private String groupName;
    private Pbwy.PostTypes postTypes;
    private Pbwy.GenderTypes genderTypes;
    private Pbct.JoinTypes joinTypes;
    private int companion;
    /**
     * Minimum and maximum people are stored exactly as given; nothing here compares them.
     */
    private int nminPeople;
    private int nmaxPeople;
    private String decription;
    /**
     * imgs is the caller's ArrayList itself, not a copy, so later changes the caller makes show
     * through getImgs.
     */
    private List<String> imgs;
    private WyDataResult data;

    /**
     * The constructor takes an ArrayList, but the field and its getter expose it only as a List.
     */
    public CreateWyData(String subject, String category, int startTime, int endTime, String geom, int cityCode,
                        String city, float latitude, float longitude, String groupName, Pbwy.PostTypes postTypes,
                        Pbwy.GenderTypes genderTypes, Pbct.JoinTypes joinTypes, int companion, int nminPeople,
                        int nmaxPeople, String decription, ArrayList<String> imgs, WyDataResult data) {
        this.subject = subject;
        this.category = category;
        this.startTime = startTime;
        this.endTime = endTime;
        this.geom = geom;
        this.cityCode = cityCode;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.groupName = groupName;
        this.postTypes = postTypes;
        this.genderTypes = genderTypes;
        this.joinTypes = joinTypes;
        this.companion = companion;
        this.nminPeople = nminPeople;
        this.nmaxPeople = nmaxPeople;
        this.decription = decription;
        this.imgs = imgs;
        this.data = data;
    }

    public String getSubject() {
        return subject;
    }

    public String getCategory() {
        return category;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /** The detailed address of the place. */
    public String getGeom() {
        return geom;
    }

    public int getCityCode() {
        return cityCode;
    }

    /** The name of the place. */
    public String getCity() {
        return city;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * The type enums come from the Pbwy and Pbct classes and are stored exactly as passed, null
     * included.
     */
    public Pbwy.PostTypes getPostTypes() {
        return postTypes;
    }

    public Pbwy.GenderTypes getGenderTypes() {
        return genderTypes;
    }

    public Pbct.JoinTypes getJoinTypes() {
        return joinTypes;
    }

    public int getCompanion() {
        return companion;
    }

    public int getNminPeople() {
        return nminPeople;
    }

    public int getNmaxPeople() {
        return nmaxPeople;
    }

    public String getDecription() {
        return decription;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public WyDataResult getData() {
        return data;
    }
}
