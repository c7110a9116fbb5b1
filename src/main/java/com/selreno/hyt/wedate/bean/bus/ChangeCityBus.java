package com.selreno.hyt.wedate.bean.bus;

/**
 * The city picked on the change-city screen, with its position in the list.
 */
public class ChangeCityBus {
    private int position;
    private int cityCode;
    private String city;

    public ChangeCityBus(int position, int cityCode, String city) {
        this.position = position;
        this.cityCode = cityCode;
        this.city = city;
    }

    public int getPosition() {
        return position;
    }

    public int getCityCode() {
        return cityCode;
    }

    public String getCity() {
        return city;
    }
}
