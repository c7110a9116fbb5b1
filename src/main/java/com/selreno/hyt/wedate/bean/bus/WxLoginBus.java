package com.selreno.hyt.wedate.bean.bus;

/**
 * The result of a WeChat sign-in: the auth code and its status.
 */
public class WxLoginBus {
    private String code;
    private String statu;

    public WxLoginBus(String code, String statu) {
        this.code = code;
        this.statu = statu;
    }

    public String getCode() {
        return code;
    }

    public String getStatu() {
        return statu;
    }
}
