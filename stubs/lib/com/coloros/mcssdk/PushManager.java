// Stand-in for the Oppo push SDK (not served by any registry): only the members the app calls.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {

    private static final PushManager instance = new PushManager();
    private PushCallback callback;
    private String registerId;

    public static boolean isSupportPush(Context context) {
        return true;
    }

    public static PushManager getInstance() {
        return instance;
    }

    /** Registers and hands the new registration id to the callback (code 0). */
    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.callback = callback;
        if (registerId == null) {
            registerId = "oppo-" + UUID.randomUUID();
        }
        callback.onRegister(0, registerId);
    }

    public void unRegister() {
        registerId = null;
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }
}
