package com.selreno.hyt.wedate.bean;

import java.io.Serializable;

/**
 * The WeChat user to bind a phone to, handed to the register screen.
 */
public class WcuserResult implements Serializable {
    private int gender;
    private String name;
    private String avatar;

    public WcuserResult(int gender, String name, String avatar) {
        this.gender = gender;
        this.name = name;
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
