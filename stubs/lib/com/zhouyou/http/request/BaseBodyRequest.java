// Stand-in for RxEasyHttp's BaseBodyRequest: the body of a POST, a JSON text or files sent as multipart/form-data.
package com.zhouyou.http.request;

import com.zhouyou.http.body.ProgressResponseCallBack;

import java.io.File;

@SuppressWarnings("unchecked")
public abstract class BaseBodyRequest<R extends BaseBodyRequest> extends BaseRequest<R> {
    protected String json;

    BaseBodyRequest(String url) {
        super(url);
    }

    /** The body is this JSON text (application/json); files added are then not sent. */
    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    /** Adds a file part under key, named fileName; responseCallBack (may be null) follows the upload. */
    public R params(String key, File file, String fileName, ProgressResponseCallBack responseCallBack) {
        files.add(new FilePart(key, file, fileName, responseCallBack));
        return (R) this;
    }
}
