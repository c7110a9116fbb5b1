// Stand-in for the Meizu push SDK (not served by any registry): only the members the app calls.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    /** Reports the push id registered through PushManager as a successful registration. */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores the intent and always answers with a registration status built from PushManager,
        // unlike the Meizu SDK, whose receiver hands each broadcast to the callback that matches
        // it.
        RegisterStatus status = new RegisterStatus();
        String pushId = PushManager.getPushId(context);
        status.code = pushId != null ? "200" : "110000";
        status.setPushId(pushId);
        onRegisterStatus(context, status);
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);
}
