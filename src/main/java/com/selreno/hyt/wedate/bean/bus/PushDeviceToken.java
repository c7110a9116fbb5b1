package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted by the push receivers when a vendor hands out the device token.
 */
public class PushDeviceToken {

    private final String token;

    public PushDeviceToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
