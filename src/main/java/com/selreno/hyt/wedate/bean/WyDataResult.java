/*
 * Holds pay, relay, shuttle and addrArea as strings, each with a plain getter and setter and no
 * checks on the values.
 */
package com.selreno.hyt.wedate.bean;

public class WyDataResult {

    /**
     * No constructor sets these, so each getter returns null until the matching setter is called.
     */
    private String pay;
    private String relay;
    private String shuttle;
    private String addrArea;

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getRelay() {
        return relay;
    }

    public void setRelay(String relay) {
        this.relay = relay;
    }

    public String getShuttle() {
        return shuttle;
    }

    public void setShuttle(String shuttle) {
        this.shuttle = shuttle;
    }

    public String getAddrArea() {
        return addrArea;
    }

    public void setAddrArea(String addrArea) {
        this.addrArea = addrArea;
    }

}
