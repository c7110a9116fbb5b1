/*
 * Receives argument-free notifications of open, close and reset events.
 */
package com.selreno.hyt.wedate.callback2;

public interface ServiceCallback {
    void onOpen();
    void onClose();
    void onReset();
}
