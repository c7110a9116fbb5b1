/*
 * Carries one PhoneStateReceiver.PhoneState fixed at construction; with no setter, other classes
 * cannot change it afterwards.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.receiver.PhoneStateReceiver;

public class DispatchPhoneState {
    private PhoneStateReceiver.PhoneState state;

    public DispatchPhoneState(PhoneStateReceiver.PhoneState state) {
        this.state = state;
    }

    public PhoneStateReceiver.PhoneState getState() {
        return state;
    }
}
