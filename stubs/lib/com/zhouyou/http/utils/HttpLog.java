// Stand-in for RxEasyHttp's HttpLog: logs under the tag "RxEasyHttp".
package com.zhouyou.http.utils;

import android.util.Log;

public final class HttpLog {
    private static final String TAG = "RxEasyHttp";

    private HttpLog() {
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
