/*
 * Sets the count shown on the launcher icon badge. PushChannelConfig picks one of three routes: a
 * direct call to the Huawei launcher's content provider, a ShortcutBadger update that carries a
 * built Notification, or ShortcutBadger's default count update. Any exception on these paths is
 * caught and printed, so a badge failure never reaches the caller.
 */
package com.selreno.hyt.wedate.tools;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.selreno.hyt.wedate.R;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeUtils {

    /**
     * 更新应用图标上的角标数量。
     * 不同系统调用系统底层的方法可能有区别。
     * @param context Context。
     *@param count 需要显示的数量。
     */
    public static void updateBadgeCount(Context context,int count){
        // Negative counts are clamped, e.g. -3 becomes 0, which clears the badge.
        if(count <= 0){
            count = 0;
        }
        try {
            // The Huawei check runs first, so it wins when both config flags are true.
            if (PushChannelConfig.useHuaweiBadge()) {
                setHuaweiBadge(context,count);
            } else if (PushChannelConfig.useNotificationBadge()) {
                // The notification is only built here, with empty texts, and handed to
                // ShortcutBadger together with the count.
                Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
                        .setContentTitle("")
                        .setContentText("")
                        .setSmallIcon(R.mipmap.ic_launcher);
                /* Android 8.0 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On Android 8.0 and later the builder also gets a channel id.
                    builder.setChannelId("com.selreno.hyt.wedate");
                }
                Notification notification = builder.build();
                ShortcutBadger.applyNotification(context.getApplicationContext(), notification, count);
            } else {
                /* 其他手机使用默认方式 */
                ShortcutBadger.applyCount(context, count);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 设置华为角标显示。
     * @param msgNum 需要显示的数量。
     */
    private static void setHuaweiBadge(Context context,int msgNum) {
        Bundle bunlde = new Bundle();
        String launchClassName = getLauncherClassName(context);
        // Without the launcher activity's class name the Huawei provider cannot be told which icon
        // to badge, so nothing is sent.
        if(TextUtils.isEmpty(launchClassName)){
            return;
        }
        bunlde.putString("package", "com.selreno.hyt.wedate");
        bunlde.putString("class", launchClassName);
        bunlde.putInt("badgenumber", msgNum);
        if(context == null){
            return;
        }
        // Sends package, launcher class and badge number to the launcher provider through
        // ContentResolver.call with the method "change_badge".
        context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge", null, bunlde);
    }

    /**
     * 获取程序 图标 的name
     */
    private static String getLauncherClassName(Context context) {
        // Resolves the launcher activity's class name from the package's launch intent; returns
        // null when the context, intent or component is missing.
        if(context == null){
            return null;
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if(null == launchIntent){
            return null;
        }
        ComponentName componentName = launchIntent.getComponent();
        if(null == componentName){
            return null;
        }
        return componentName.getClassName();
    }

}
