package com.selreno.hyt.wedate.bean;

/**
 * The server's answer to a reset-password request; status 0 means done.
 */
public class StateResult {
    private int status;

    public int getStatus() {
        return status;
    }
}
