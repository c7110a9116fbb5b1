// Stand-in for LRecyclerView (com.github.jdsjlzx, JitPack only, not served by Maven Central): called when the list is pulled down to refresh.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
