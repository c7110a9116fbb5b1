/*
 * Single-method callback that reports whether an operation succeeded.
 */
package com.selreno.hyt.wedate.network.presenter;

public interface ResultCallback {
   void onResult(boolean result);
}
