/*
 * Holds one integer network state; isState returns that int as stored.
 */
package com.selreno.hyt.wedate.bean.bus;

/**
 * 网络状态
 */

public class NetworkState {
    private int state;

    public NetworkState(int state) {
        this.state = state;
    }

    public int isState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
