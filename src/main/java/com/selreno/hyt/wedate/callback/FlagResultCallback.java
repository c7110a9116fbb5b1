/*
 * Two callbacks that carry the same int and boolean pair, in opposite parameter order.
 */
package com.selreno.hyt.wedate.callback;

public interface FlagResultCallback {
    void onIntFlagResult(int num, boolean flag);

    void onFlagIntResult(boolean flag, int id);
}
