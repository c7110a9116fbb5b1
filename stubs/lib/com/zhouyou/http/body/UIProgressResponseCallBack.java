// Stand-in for RxEasyHttp (com.zhouyou.http, not served by Maven Central): the called members, doing real HTTP over HttpURLConnection.
package com.zhouyou.http.body;

import com.zhouyou.http.EasyHttp;

/** Passes upload progress on to the main thread. */
public abstract class UIProgressResponseCallBack implements ProgressResponseCallBack {

    @Override
    public void onResponseProgress(final long bytesWritten, final long contentLength, final boolean done) {
        EasyHttp.runOnMain(() -> onUIResponseProgress(bytesWritten, contentLength, done));
    }

    public abstract void onUIResponseProgress(long bytesRead, long contentLength, boolean done);
}
