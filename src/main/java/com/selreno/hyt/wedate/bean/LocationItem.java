/*
 * Describes one picked location with a title, latitude and longitude, and address parts that the
 * constructor joins into detailAddress. The Kotlin runtime checks on the constructor and on every
 * String setter reject null, while the two double setters accept any value. detailAddress is built
 * only in the constructor. Later calls to setProvince, setCity, setDistrict or setAddress leave it
 * as it was unless setDetailAddress is also called.
 */
package com.selreno.hyt.wedate.bean;

public final class LocationItem {

    private String address;

    private String city;

    private String code;

    private String detailAddress;

    private String district;
    /**
     * Latitude and longitude are stored as given, with no range check, so values outside -90..90
     * or -180..180 are kept.
     */
    private double latitude;
    private double longitude;

    private String province;

    private String title;

    public final String getAddress() {
        return this.address;
    }

    public final String getCity() {
        return this.city;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final String getProvince() {
        return this.province;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setAddress(String address) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(address, "<set-?>");
        this.address = address;
    }

    public final void setCity(String city) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(city, "<set-?>");
        this.city = city;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setProvince(String province) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(province, "<set-?>");
        this.province = province;
    }

    public final void setTitle(String title) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getDistrict() {
        return this.district;
    }

    public final void setCode(String code) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(code, "<set-?>");
        this.code = code;
    }

    public final void setDistrict(String district) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(district, "<set-?>");
        this.district = district;
    }

    public final String getDetailAddress() {
        return this.detailAddress;
    }

    public final void setDetailAddress(String detailAddress) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(detailAddress, "<set-?>");
        this.detailAddress = detailAddress;
    }

    /**
     * Requires all six strings to be non-null; a null throws before any field is assigned. code is
     * stored but takes no part in detailAddress.
     */
    public LocationItem(String title, double latitude, double longitude, String address, String province, String city, String district, String code) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(title, "title");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(address, "address");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(province, "province");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(city, "city");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(district, "district");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(code, "code");
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.province = province;
        this.city = city;
        this.district = district;
        this.code = code;
        // This placeholder is overwritten just below. detailAddress is province, city, district
        // and address joined with no separator, so "A", "B", "C" and "D 1" give "ABCD 1"; title
        // and code are left out.
        this.detailAddress = "";
        // Full address is composed once at construction time
        this.detailAddress = this.province + this.city + this.district + this.address;
    }

    /**
     * Lists title, the coordinates and the four address parts but not code or detailAddress, so
     * two items that differ only in those print the same.
     */
    @Override
    public String toString() {
        return "LocationItem(title='" + this.title + "', latitude=" + this.latitude + ", longitude=" + this.longitude + ", address='" + this.address + "', province='" + this.province + "', city='" + this.city + "', district='" + this.district + "')";
    }
}
