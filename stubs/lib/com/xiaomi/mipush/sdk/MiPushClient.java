// Stand-in for the Xiaomi MiPush SDK (not served by any registry): only the members the app calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {

    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = "mi-" + UUID.randomUUID();
        }
    }

    public static void unregisterPush(Context context) {
        regId = null;
    }

    public static String getRegId(Context context) {
        return regId;
    }
}
