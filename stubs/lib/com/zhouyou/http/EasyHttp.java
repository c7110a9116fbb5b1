// Stand-in for RxEasyHttp's EasyHttp (not served by Maven Central): real HTTP over the JDK, callbacks on the main thread.
package com.zhouyou.http;

import android.app.Application;
import android.content.Context;

import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.PostRequest;

/**
 * Entry point of the requests the app makes: {@link #post} (JSON bodies and multipart uploads) and
 * {@link #downLoad} (a file saved to a folder).
 */
public final class EasyHttp {
    private static Context context;

    private EasyHttp() {
    }

    /** Called once from the Application; downloads with no save path go to its files folder. */
    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }
}
