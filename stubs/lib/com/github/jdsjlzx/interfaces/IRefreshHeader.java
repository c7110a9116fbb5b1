// Stand-in for LRecyclerView (com.github.jdsjlzx, JitPack only, not served by Maven Central): the pull-to-refresh header that LRecyclerView drives.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface IRefreshHeader {
    /** The list is pulled by offset (this move) and sumOffset (since the finger went down). */
    void onMove(float offset, float sumOffset);

    /** The finger is up; true when the header was pulled far enough to refresh. */
    boolean onRelease();

    /** A refresh has started. */
    void onRefreshing();

    /** The refresh is over. */
    void onComplete();

    View getHeaderView();

    int getType();

    int getVisibleHeight();
}
