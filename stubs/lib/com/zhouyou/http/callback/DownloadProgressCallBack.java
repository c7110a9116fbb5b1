// Stand-in for RxEasyHttp (com.zhouyou.http, not served by Maven Central): the called members, doing real HTTP over HttpURLConnection.
package com.zhouyou.http.callback;

public abstract class DownloadProgressCallBack<T> extends CallBack<T> {

    @Override
    public void onSuccess(T t) {
    }

    public abstract void update(long bytesRead, long contentLength, boolean done);

    /** path: the saved file. */
    public abstract void onComplete(String path);
}
