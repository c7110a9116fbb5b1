// Stand-in for RxEasyHttp (com.zhouyou.http, not served by Maven Central): the called members, doing real HTTP over HttpURLConnection.
package com.zhouyou.http.request;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** GET of a file into savePath/saveName, with progress; onComplete gets the saved path. */
public class DownloadRequest {

    private final String url;
    private String savePath;
    private String saveName;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadRequest saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    public <T> void execute(final DownloadProgressCallBack<T> callBack) {
        callBack.onStart();
        EasyHttp.runInBackground(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                int code = conn.getResponseCode();
                if (code >= 400) {
                    throw new ApiException("HTTP " + code, code);
                }
                File dir = new File(savePath != null ? savePath : EasyHttp.getContext().getCacheDir().getPath());
                dir.mkdirs();
                String name = saveName != null ? saveName : url.substring(url.lastIndexOf('/') + 1);
                final File target = new File(dir, name);
                final long total = conn.getContentLengthLong();
                long read = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        read += n;
                        final long r = read;
                        EasyHttp.runOnMain(() -> callBack.update(r, total, false));
                    }
                }
                final long done = read;
                EasyHttp.runOnMain(() -> {
                    callBack.update(done, total < 0 ? done : total, true);
                    callBack.onComplete(target.getPath());
                    callBack.onCompleted();
                });
            } catch (IOException e) {
                final ApiException ex = new ApiException(e, 1002);
                EasyHttp.runOnMain(() -> callBack.onError(ex));
            } catch (final ApiException e) {
                EasyHttp.runOnMain(() -> callBack.onError(e));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
