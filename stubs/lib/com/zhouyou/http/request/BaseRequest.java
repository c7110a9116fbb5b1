// Stand-in for RxEasyHttp's BaseRequest: the URL and settings of a request, run on a worker thread over the JDK.
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.body.ProgressResponseCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "EasyHttp");
        t.setDaemon(true);
        return t;
    });

    /** A file to upload as one multipart part. */
    static final class FilePart {
        final String key;
        final File file;
        final String fileName;
        final ProgressResponseCallBack callBack;

        FilePart(String key, File file, String fileName, ProgressResponseCallBack callBack) {
            this.key = key;
            this.file = file;
            this.fileName = fileName;
            this.callBack = callBack;
        }
    }

    protected final String url;
    protected String baseUrl;
    protected boolean accessToken;
    protected boolean timeStamp;
    final List<FilePart> files = new ArrayList<>();

    BaseRequest(String url) {
        this.url = url;
    }

    /** The base that a relative url is joined to. */
    public R baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return (R) this;
    }

    /**
     * Whether the token and the time stamp go with the request. The library adds them in an interceptor set up
     * at init; none is set up here, so the request goes as it is.
     */
    public R accessToken(boolean accessToken) {
        this.accessToken = accessToken;
        return (R) this;
    }

    public R timeStamp(boolean timeStamp) {
        this.timeStamp = timeStamp;
        return (R) this;
    }

    public R removeAllParams() {
        files.clear();
        return (R) this;
    }

    String fullUrl() {
        if (url.startsWith("http://") || url.startsWith("https://") || baseUrl == null) {
            return url;
        }
        return baseUrl.endsWith("/") || url.startsWith("/") ? baseUrl + url : baseUrl + "/" + url;
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
