/*
 * Holds a city's id and name plus two pinyin strings, and supplies the name to the ItemData
 * interface through chinese(). The constructor and all string setters throw on null via Kotlin's
 * Intrinsics, so city, cityPinyin and firstPinyin are never null. Both pinyin strings stay empty
 * until their setters are called.
 */
package com.selreno.hyt.wedate.bean;

import kotlin.jvm.internal.Intrinsics;

import com.selreno.hyt.wedate.tools.ItemData;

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
        Intrinsics.checkParameterIsNotNull(city, "<set-?>");
        this.city = city;
    }

    public final String getCityPinyin() {
        return this.cityPinyin;
    }

    public final void setCityPinyin(String cityPinyin) {
        Intrinsics.checkParameterIsNotNull(cityPinyin, "<set-?>");
        this.cityPinyin = cityPinyin;
    }

    public final String getFirstPinyin() {
        return this.firstPinyin;
    }

    public final void setFirstPinyin(String firstPinyin) {
        Intrinsics.checkParameterIsNotNull(firstPinyin, "<set-?>");
        this.firstPinyin = firstPinyin;
    }

    public CityItemData(int id, String city) {
        super();
        Intrinsics.checkParameterIsNotNull(city, "city");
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
