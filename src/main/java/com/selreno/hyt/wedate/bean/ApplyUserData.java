/*
 * Mutable holder of a Pbct.UserInfo, an int carry and a boolean host, all set together by the
 * constructor. No field is checked, so user may be null and carry may take any int value.
 */
package com.selreno.hyt.wedate.bean;


import www.dittor.chat.Pbct;

public final class ApplyUserData {
    private Pbct.UserInfo user;
    private int carry;
    private boolean host;

    public final Pbct.UserInfo getUser() {
        return this.user;
    }

    public final void setUser(Pbct.UserInfo user) {
        this.user = user;
    }

    public final int getCarry() {
        return this.carry;
    }

    public final void setCarry(int carry) {
        this.carry = carry;
    }

    public final boolean getHost() {
        return this.host;
    }

    public final void setHost(boolean host) {
        this.host = host;
    }

    public ApplyUserData(Pbct.UserInfo info, int carry, boolean host) {
        super();
        this.user = info;
        this.carry = carry;
        this.host = host;
    }
}
