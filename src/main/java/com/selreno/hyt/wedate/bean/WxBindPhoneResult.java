package com.selreno.hyt.wedate.bean;

/**
 * The answer to the phone-bound check; data is true when the phone is already bound.
 */
public class WxBindPhoneResult {
    private int code;
    private boolean data;

    public int getCode() {
        return code;
    }

    public boolean isData() {
        return data;
    }
}
