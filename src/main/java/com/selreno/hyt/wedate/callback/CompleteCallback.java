/*
 * Single-method listener called through onComplete(), with no arguments and no result.
 */
package com.selreno.hyt.wedate.callback;

public interface CompleteCallback {
    void onComplete();
}
