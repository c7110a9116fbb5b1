/*
 * Built field by field through its eleven setters. There are no getters, so the values leave the
 * object only through serialization that reads the private fields.
 */
package com.selreno.hyt.wedate.bean;

/**
 * The body of the HTTP register request, sent as JSON.
 */
public class HttpRegisterResult {
    private String name;
    private String password;
    /**
     * gender and inviter are ints: if left unset they stay 0, while unset String fields stay null.
     */
    private int gender;
    /**
     * birthday is a String, so its format is whatever the caller sets.
     */
    private String birthday;
    private String zone;
    private String phone;
    private String mob;
    private String os;
    private String device;
    private String version;
    private int inviter;

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setInviter(int inviter) {
        this.inviter = inviter;
    }
}
