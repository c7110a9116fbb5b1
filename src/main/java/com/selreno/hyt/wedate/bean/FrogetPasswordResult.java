/*
 * Groups the zone, phone, code and password of one reset request. All four are set in the
 * constructor and only read afterwards.
 */
package com.selreno.hyt.wedate.bean;

/**
 * The reset-password request sent to the server.
 */
public class FrogetPasswordResult {
    private String zone;
    private String phone;
    private String code;
    /**
     * The password is kept as the String it was given; nothing here changes it before it is read.
     */
    private String password;

    public FrogetPasswordResult(String zone, String phone, String code, String password) {
        this.zone = zone;
        this.phone = phone;
        this.code = code;
        this.password = password;
    }

    public String getZone() {
        return zone;
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }

    public String getPassword() {
        return password;
    }
}
