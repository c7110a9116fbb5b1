// Stand-in for RxEasyHttp's DownloadProgressCallBack: download progress, then the saved file's path.
package com.zhouyou.http.callback;

public abstract class DownloadProgressCallBack<T> extends CallBack<T> {
    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onCompleted() {
    }

    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onComplete(String path);
}
