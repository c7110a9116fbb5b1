package com.selreno.hyt.wedate.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.selreno.hyt.wedate.callback.CompleteCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main-thread and background runners, and a click listener that ignores repeated clicks.
 */
public class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnMainThread(CompleteCallback callback) {
        runOnUiThread(callback::onComplete);
    }

    public static void runDelayed(long delayMillis, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /** Runs the callback on a background thread. */
    public static void execute(CompleteCallback callback) {
        executor.execute(callback::onComplete);
    }

    /**
     * Sets a click listener that passes on a click only when at least the given seconds have
     * passed since the last click it passed on.
     */
    public static void setThrottledClick(View view, int seconds, View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            private long last = 0L;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (last != 0L && now - last < seconds * 1000L) {
                    return;
                }
                last = now;
                listener.onClick(v);
            }
        });
    }
}
