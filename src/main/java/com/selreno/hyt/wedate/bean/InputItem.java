/*
 * Serializable, so one suggestion can be passed whole between components. Every field is set in
 * the constructor and then only read.
 */
package com.selreno.hyt.wedate.bean;

import java.io.Serializable;

/**
 * One place suggested by the location search, handed back to the caller.
 */
public class InputItem implements Serializable {
    private String name;
    private String district;
    private String address;
    /**
     * Latitude and longitude are boxed Double and may be null; unboxing a null value into a double
     * throws a NullPointerException.
     */
    private Double latitude;
    private Double longitude;

    public InputItem(String name, String district, String address, Double latitude, Double longitude) {
        this.name = name;
        this.district = district;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
