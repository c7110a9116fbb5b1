// Stand-in for the Xiaomi MiPush SDK (not served by any registry): only the members the app calls.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** Reports the registration made through MiPushClient as a "register" command result. */
    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = MiPushClient.getRegId(context);
        onReceiveRegisterResult(context, new MiPushCommandMessage("register",
                regId == null ? null : Collections.singletonList(regId), regId == null ? 70000001L : 0L, null));
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
