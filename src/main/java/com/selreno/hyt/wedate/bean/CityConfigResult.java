package com.selreno.hyt.wedate.bean;

/**
 * One entry of the hot-city config: i is the city id, n its name.
 */
public class CityConfigResult {
    private int i;
    private String n;

    public int getI() {
        return i;
    }

    public String getN() {
        return n;
    }
}
