// Stand-in for the Vivo push SDK (not served by any registry): only the members the app calls.
package com.vivo.push;

import android.content.Context;

import java.util.UUID;

public class PushClient {

    private static PushClient instance;
    private String regId;
    private boolean initialized;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public boolean isSupport() {
        return true;
    }

    public void checkManifest() throws VivoPushException {
    }

    public void initialize() {
        initialized = true;
    }

    /** Turns push on and hands out a registration id; state 0 is success. */
    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            listener.onStateChanged(1);
            return;
        }
        if (regId == null) {
            regId = "vivo-" + UUID.randomUUID();
        }
        listener.onStateChanged(0);
    }

    public void turnOffPush(IPushActionListener listener) {
        regId = null;
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return regId;
    }
}
