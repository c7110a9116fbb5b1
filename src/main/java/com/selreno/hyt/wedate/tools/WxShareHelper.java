// Stand-in for the app's WeChat helper (WeChat sign-in and sharing can't be had here): WeChat reports as not installed.
package com.selreno.hyt.wedate.tools;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * WeChat login and sharing. Without the WeChat SDK the app is never installed, so the callers show
 * their "not installed" message and the requests below are not reached; each one does nothing.
 */
public class WxShareHelper {

    private final Context context;

    public WxShareHelper(Context context) {
        this.context = context;
    }

    /** Whether WeChat is installed and can be asked: never here. */
    public boolean isWXAppInstall() {
        return false;
    }

    /** Asks WeChat for a login code, which comes back as WxLoginBus("WX_LOGIN", code). */
    public void requestWeChatLogin() {
    }

    public void shareBitmap(int scene, int type, Bitmap bitmap) {
    }

    public void shareWebPage(int scene, String url, String title, String description) {
    }

    public void shareMiniProgram(String title, String description, String gid, String uid, Bitmap thumb) {
    }
}
