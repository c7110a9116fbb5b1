/*
 * Receives a Bitmap, or a saved Bitmap with its path and a timestamp.
 */
package com.selreno.hyt.wedate.callback2;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);

    void onBitmapSaved(String path, Bitmap bitmap, long timestamp);
}
