// Stand-in for AMap location's AMapLocationClient (the device's position fix can't be had here; the rest of the served jar is used): answers with the fix a test sets.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static AMapLocation deviceFix;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    /** The fix the device has (null: none yet, so a started client waits). */
    public static synchronized void setDeviceFix(AMapLocation fix) {
        deviceFix = fix;
    }

    private static synchronized AMapLocation deviceFix() {
        return deviceFix;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Hands the device's fix, if it has one, to the listener on the main thread. */
    public void startLocation() {
        main.removeCallbacksAndMessages(null);
        main.post(new Runnable() {
            @Override
            public void run() {
                AMapLocation fix = deviceFix();
                if (fix != null && listener != null) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    public void stopLocation() {
        main.removeCallbacksAndMessages(null);
    }

    /** Ends the client: a pending fix is dropped and the listener let go. */
    public void onDestroy() {
        main.removeCallbacksAndMessages(null);
        listener = null;
    }
}
