/*
 * Listener with one callback for refreshing and one for loading more.
 */
package com.selreno.hyt.wedate.callback2;

public interface RefreshListener {
    void onRefresh();

    void onLoadMore();
}
