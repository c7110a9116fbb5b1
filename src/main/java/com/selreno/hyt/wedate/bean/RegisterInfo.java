/*
 * Plain mutable bean: its seven fields are filled one by one through setters and read back through
 * matching getters, with no checks between them. Being Serializable, the filled object can be
 * passed whole and rebuilt with the same values.
 */
package com.selreno.hyt.wedate.bean;

import java.io.Serializable;

/**
 * What the register screen collected (phone, SMS code, password, and for WeChat the user's
 * nickname, avatar, sex and binding code), handed to the register-info screen.
 */
public class RegisterInfo implements Serializable {
    /**
     * Each String field is null until its setter runs; no setter validates or trims its input.
     */
    private String phone;
    private String mob;
    private String password;
    private String nickname;
    private String headimgurl;
    /**
     * An unset sex reads as 0, the int default, so 0 cannot be told apart from never set.
     */
    private int sex;
    private String code;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMob() {
        return mob;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
