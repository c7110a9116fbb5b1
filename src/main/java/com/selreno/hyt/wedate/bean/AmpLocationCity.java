/*
 * Holds a city and its position. All four values are set once in the constructor and are only read
 * afterwards.
 */
package com.selreno.hyt.wedate.bean;

/**
 * The city the discover list is filtered by, with its position.
 */
public class AmpLocationCity {
    private int cityCode;
    private String city;
    /**
     * Latitude and longitude are floats, so a position keeps about seven significant digits.
     */
    private float latitude;
    private float longitude;

    public AmpLocationCity(int cityCode, String city, float latitude, float longitude) {
        this.cityCode = cityCode;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getCityCode() {
        return cityCode;
    }

    public String getCity() {
        return city;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }
}
