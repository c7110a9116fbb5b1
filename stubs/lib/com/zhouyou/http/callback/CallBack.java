// Stand-in for RxEasyHttp's CallBack: the result of a request, on the main thread.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

/** onStart before the request; then onSuccess and onCompleted, or onError. The result type here is String. */
public abstract class CallBack<T> {
    public abstract void onStart();

    public abstract void onCompleted();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
