package com.selreno.hyt.wedate.bean;

import a.b_2;
import a.d.b.f;

import com.selreno.hyt.wedate.tools.ItemData;

@b_2
public final class CityItemData implements ItemData {
    private int id;
    private String city;
    private String cityPinyin;
    private String firstPinyin;

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getCity() {
        return this.city;
    }

    public final void setCity(String city) {
        f.b(city, "<set-?>");
        this.city = city;
    }

    public final String getCityPinyin() {
        return this.cityPinyin;
    }

    public final void setCityPinyin(String cityPinyin) {
        f.b(cityPinyin, "<set-?>");
        this.cityPinyin = cityPinyin;
    }

    public final String getFirstPinyin() {
        return this.firstPinyin;
    }

    public final void setFirstPinyin(String firstPinyin) {
        f.b(firstPinyin, "<set-?>");
        this.firstPinyin = firstPinyin;
    }

    public CityItemData(int id, String city) {
        super();
        f.b(city, "city");
        // Empty defaults come first, then city is overwritten. cityPinyin and firstPinyin stay
        // empty until their setters are called.
        this.city = "";
        this.cityPinyin = "";
        this.firstPinyin = "";
        this.id = id;
        this.city = city;
    }

    @Override
    public String chinese() {
        return this.city;
    }
}
