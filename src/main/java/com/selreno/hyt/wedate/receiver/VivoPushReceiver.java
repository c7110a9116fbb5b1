/*
 * Receiver that only forwards a non-null registration id as a PushDeviceToken event on the default
 * EventBus; notification clicks are ignored.
 */
package com.selreno.hyt.wedate.receiver;

import android.content.Context;

import com.selreno.hyt.wedate.bean.bus.PushDeviceToken;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.greenrobot.eventbus.EventBus;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {

    }

    /**
     * A null id is skipped; an empty one is still posted and then dropped by
     * PushRegistrar.receiveDeviceToken.
     */
    @Override
    public void onReceiveRegId(Context context, String token) {
        if (token != null) {
            EventBus.getDefault().post(new PushDeviceToken(token));
        }
    }
}
