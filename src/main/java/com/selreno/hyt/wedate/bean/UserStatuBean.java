/*
 * Wraps one Pbwy.UserOfState, given to the constructor and replaceable through setUos; the final
 * class cannot be subclassed.
 */
package com.selreno.hyt.wedate.bean;

import www.dittor.chat.Pbwy;

public final class UserStatuBean {
    private Pbwy.UserOfState uos;

    public final Pbwy.UserOfState getUos() {
        return this.uos;
    }

    public final void setUos(Pbwy.UserOfState uos) {
        this.uos = uos;
    }

    public UserStatuBean(Pbwy.UserOfState uos) {
        this.uos = uos;
    }
}
