/*
 * Listener given six state values at once: two flags, a uid, a device, an availability flag and a
 * time.
 */
package com.selreno.hyt.wedate.callback;


public interface StateChangeCallback {
    void onStateChanged(boolean online, boolean socket, long uid, int device, boolean available, long time);
}
