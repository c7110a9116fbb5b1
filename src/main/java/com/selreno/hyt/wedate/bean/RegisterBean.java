package com.selreno.hyt.wedate.bean;

/**
 * The account a register request created: its phone and password.
 */
public class RegisterBean {
    private String phone;
    private String password;

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }
}
