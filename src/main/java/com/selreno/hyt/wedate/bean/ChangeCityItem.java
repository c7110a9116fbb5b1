/*
 * Wraps one CityItemData so it can be passed or replaced as a unit; null is accepted.
 */
package com.selreno.hyt.wedate.bean;

public class ChangeCityItem {
    private CityItemData city;

    public ChangeCityItem(CityItemData city) {
        this.city = city;
    }

    public CityItemData getCity() {
        return city;
    }

    public void setCity(CityItemData city) {
        this.city = city;
    }
}
