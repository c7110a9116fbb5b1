// Stand-in for the Vivo push SDK (not served by any registry): only the members the app calls.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    /** Reports the current registration id. */
    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveRegId(context, PushClient.getInstance(context).getRegId());
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String regId);
}
