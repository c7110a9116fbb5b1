package com.selreno.hyt.wedate.bean.bus;

/**
 * The device token a push service has registered.
 */
public class PushDeviceToken {
    private String token;

    public PushDeviceToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
