/*
 * Receiver that reports the registration outcome and asks for missing runtime permissions. A
 * successful "register" command posts its first argument as a PushDeviceToken event for
 * PushRegistrar, and a permission request opens PermissionActivity.
 */
package com.selreno.hyt.wedate.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selreno.hyt.wedate.bean.bus.PushDeviceToken;
import com.selreno.hyt.wedate.tools.DebugLog;
import com.selreno.hyt.wedate.view.activity.PermissionActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class XiaoMiPushReceiver extends PushMessageReceiver {

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The token is the first command argument and stays null when there are none;
        // PushRegistrar.receiveDeviceToken discards a null token.
        String token = null;
        if (arguments != null && arguments.size() > 0) {
            token = arguments.get(0);
        }
        // Only the register command with result code 0 yields a token; any other command just logs
        // its reason.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                EventBus.getDefault().post(new PushDeviceToken(token));
            } else {
                DebugLog.error("--->>  Mi Push: 注册失败");
            }
        } else {
            DebugLog.error("--->>  Mi Push: reason：" + message.getReason());
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        // Runtime permissions apply only from API 23 and only when the app also targets 23 or
        // higher, so both checks must pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.putExtra("permissions", permissions);
                intent.setComponent(new ComponentName(context.getPackageName(), Objects.requireNonNull(PermissionActivity.class.getCanonicalName())));
                // NEW_TASK is required because a receiver's context is not an activity, and
                // EXCLUDE_FROM_RECENTS keeps the permission screen out of the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        }
    }
}
