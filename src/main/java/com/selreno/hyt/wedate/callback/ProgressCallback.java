/*
 * Listener called with an int progress value; no range is imposed here.
 */
package com.selreno.hyt.wedate.callback;

public interface ProgressCallback {
    void onProgress(int progress);
}
