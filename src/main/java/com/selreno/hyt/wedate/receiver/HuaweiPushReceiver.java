/*
 * Push receiver whose only added behaviour is in the two-argument onToken, which posts a non-null
 * token as a PushDeviceToken event on the default EventBus so that
 * PushRegistrar.receiveDeviceToken can store it. Every other override only delegates to the base
 * receiver.
 */
package com.selreno.hyt.wedate.receiver;

import android.content.Context;
import android.os.Bundle;

import com.selreno.hyt.wedate.bean.bus.PushDeviceToken;
import com.huawei.hms.support.api.push.PushReceiver;

import org.greenrobot.eventbus.EventBus;

public final class HuaweiPushReceiver extends PushReceiver {
    /**
     * Unlike the two-argument overload, this one posts no token event.
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        if (token != null) {
            EventBus.getDefault().post(new PushDeviceToken(token));
        }
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        super.onPushMsg(context, msg, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        return super.onPushMsg(context, bytes, bundle);
    }

    @Override
    public void onPushState(Context context, boolean active) {
        super.onPushState(context, active);
    }
}
