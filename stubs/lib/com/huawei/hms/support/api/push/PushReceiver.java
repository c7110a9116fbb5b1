// Stand-in for the Huawei HMS push SDK (not served by any registry): only the members the app calls.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    public enum Event { NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP }

    /** Hands the token in the intent's "device_token" extra to onToken. */
    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("device_token");
        if (token != null) {
            onToken(context, token, intent.getExtras());
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean active) {
    }
}
