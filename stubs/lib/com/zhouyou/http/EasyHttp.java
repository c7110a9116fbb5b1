// Stand-in for RxEasyHttp (com.zhouyou.http, not served by Maven Central): the called members, doing real HTTP over HttpURLConnection.
package com.zhouyou.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.PostRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EasyHttp {

    private static Application context;
    private static String baseUrl = "";
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init(Application app) {
        context = app;
    }

    public static Application getContext() {
        if (context == null) {
            throw new IllegalStateException("EasyHttp.init was not called");
        }
        return context;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url == null ? "" : url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static PostRequest post(String url) {
        getContext();
        return new PostRequest(url);
    }

    public static DownloadRequest downLoad(String url) {
        getContext();
        return new DownloadRequest(url);
    }

    public static void runInBackground(Runnable r) {
        executor.execute(r);
    }

    public static void runOnMain(Runnable r) {
        mainHandler.post(r);
    }
}
