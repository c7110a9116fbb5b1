// Stand-in for the Meizu push SDK (not served by any registry): only the members the app calls.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {

    private static String pushId;

    public static void register(Context context, String appId, String appKey) {
        if (pushId == null) {
            pushId = "mz-" + java.util.UUID.randomUUID();
        }
    }

    public static void unRegister(Context context, String appId, String appKey) {
        pushId = null;
    }

    public static String getPushId(Context context) {
        return pushId;
    }
}
