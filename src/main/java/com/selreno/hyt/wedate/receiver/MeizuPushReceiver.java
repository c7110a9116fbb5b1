/*
 * Push receiver that turns a successful registration status into a PushDeviceToken event on the
 * default EventBus for PushRegistrar to store. Failures are only logged, and the remaining
 * callbacks are empty.
 */
package com.selreno.hyt.wedate.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.selreno.hyt.wedate.bean.bus.PushDeviceToken;
import com.selreno.hyt.wedate.tools.DebugLog;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import org.greenrobot.eventbus.EventBus;

public class MeizuPushReceiver extends MzPushMessageReceiver {
    /**
     * The registration result is handled in onRegisterStatus instead, so this callback stays
     * empty.
     */
    @Override
    public void onRegister(Context context, String pushId) {

    }

    @Override
    public void onUnRegister(Context context, boolean success) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // Success is the code string "200"; any other code is logged and no token event is posted.
        if (registerStatus.code.equals("200")) {
            // A null or empty push id is dropped even on success, so subscribers never get a blank
            // token from here.
            if (!TextUtils.isEmpty(registerStatus.getPushId())) {
                EventBus.getDefault().post(new PushDeviceToken(registerStatus.getPushId()));
            }
        } else {
            DebugLog.error("-->> MeiZu register error: " + registerStatus.code);
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }
}
