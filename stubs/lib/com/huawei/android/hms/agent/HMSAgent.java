// Stand-in for the Huawei HMS agent (not served by any registry): only the members the app calls.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import java.util.UUID;

public class HMSAgent {

    public interface ConnectHandler { void onConnect(int rst); }
    public interface GetTokenHandler { void onResult(int rst); }
    public interface DeleteTokenHandler { void onResult(int rst); }

    private static Application application;
    private static String token;

    public static boolean init(Application app) {
        application = app;
        return app != null;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(application != null ? 0 : -1);
    }

    public static class Push {
        /** Hands out a device token (made once per process) and reports 0. */
        public static void getToken(GetTokenHandler handler) {
            if (token == null) {
                token = "hw-" + UUID.randomUUID();
            }
            handler.onResult(0);
        }

        public static void deleteToken(String t, DeleteTokenHandler handler) {
            if (t != null && t.equals(token)) {
                token = null;
            }
            handler.onResult(0);
        }
    }
}
