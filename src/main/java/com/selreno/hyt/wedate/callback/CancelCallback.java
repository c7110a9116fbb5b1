/*
 * Single-method listener notified through onCancel(), with no arguments and no result.
 */
package com.selreno.hyt.wedate.callback;

public interface CancelCallback {
    void onCancel();
}
