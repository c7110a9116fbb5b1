// Stand-in for RxEasyHttp's DownloadRequest: a GET over HttpURLConnection saved to savePath/saveName.
package com.zhouyou.http.request;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

public class DownloadRequest extends BaseRequest<DownloadRequest> {
    private String savePath;
    private String saveName;

    public DownloadRequest(String url) {
        super(url);
    }

    /** The folder the file goes to (made when missing); by default the app's files folder. */
    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /** The file's name; by default the current time in milliseconds. */
    public DownloadRequest saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    /**
     * Calls onStart, then downloads on a worker thread. A DownloadProgressCallBack gets, on the main thread,
     * update as bytes come, then onComplete with the saved file's path, or onError (no file is left then).
     */
    public <T> Disposable execute(final CallBack<T> callBack) {
        // Disposing this only stops the callbacks, and the download still runs to its end, whereas
        // RxEasyHttp's disposable cancels the request itself.
        final Disposable disposable = Disposables.empty();
        final DownloadProgressCallBack<T> progress =
                callBack instanceof DownloadProgressCallBack ? (DownloadProgressCallBack<T>) callBack : null;
        callBack.onStart();
        IO.execute(() -> {
            File file = target();
            try {
                save(file, progress, disposable);
                final String path = file.getAbsolutePath();
                onMain(() -> {
                    if (!disposable.isDisposed()) {
                        if (progress != null) {
                            progress.onComplete(path);
                        }
                        callBack.onCompleted();
                    }
                });
            } catch (final ApiException e) {
                file.delete();
                onMain(() -> {
                    if (!disposable.isDisposed()) {
                        callBack.onError(e);
                    }
                });
            }
        });
        return disposable;
    }

    private File target() {
        String dir = savePath;
        if (dir == null) {
            dir = EasyHttp.getContext().getFilesDir().getAbsolutePath();
        }
        return new File(dir, saveName != null ? saveName : String.valueOf(System.currentTimeMillis()));
    }

    private void save(File file, final DownloadProgressCallBack<?> progress, final Disposable disposable)
            throws ApiException {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(fullUrl()).openConnection();
            int code = c.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new ApiException(null, code);
            }
            final long total = c.getContentLengthLong();
            file.getParentFile().mkdirs();
            long read = 0;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    read += n;
                    final long done = read;
                    if (progress != null) {
                        onMain(() -> {
                            if (!disposable.isDisposed()) {
                                progress.update(done, total, done == total);
                            }
                        });
                    }
                }
            }
        } catch (IOException e) {
            throw new ApiException(e, -1);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
