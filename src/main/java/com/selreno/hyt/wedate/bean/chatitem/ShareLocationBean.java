/*
 * Holds the fields of a shared location chat item: two doubles for the coordinates, an address
 * name, an address, a picture string, a name string and a burn flag. Every setter returns this so
 * a caller can chain them.
 */
package com.selreno.hyt.wedate.bean.chatitem;

public class ShareLocationBean {
    /**
     * The coordinates are primitive doubles, so an unset location reads as 0.0, 0.0 rather than
     * null, and it cannot be told apart from a real point at those values.
     */
    private double longitude;
    private double latitude;
    private String addrName;
    private String address;
    private String pic;
    private String fname;
    private boolean isFire;

    public String getAddrName() {
        return addrName;
    }

    public ShareLocationBean setAddrName(String addrName) {
        this.addrName = addrName;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public ShareLocationBean setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public ShareLocationBean setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    /**
     * The flag accessor is named isIsFire, the same as in the audio, picture and video beans.
     */
    public boolean isIsFire() {
        return isFire;
    }

    public ShareLocationBean setIsFire(boolean isFire) {
        this.isFire = isFire;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public ShareLocationBean setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getPic() {
        return pic;
    }

    public ShareLocationBean setPic(String pic) {
        this.pic = pic;
        return this;
    }

    public String getFname() {
        return fname;
    }

    public ShareLocationBean setFname(String fname) {
        this.fname = fname;
        return this;
    }
}
