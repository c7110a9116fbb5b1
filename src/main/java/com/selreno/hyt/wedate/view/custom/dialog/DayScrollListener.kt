/*
 * Scroll listener that logs the first visible and the last fully visible item positions once a
 * list stops scrolling; it changes nothing else.
 */
package com.selreno.hyt.wedate.view.custom.dialog

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.selreno.hyt.wedate.tools.DebugLog

class DayScrollListener: RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // The list must use a LinearLayoutManager, or this cast throws on every scroll state
        // change.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val position= layoutManager.findFirstVisibleItemPosition()
            // This is -1 when no item is fully visible, for example when a single item is wider
            // than the list.
            val lastPosition=layoutManager.findLastCompletelyVisibleItemPosition()
            DebugLog.error("first postaion:$position")
            DebugLog.error("last postaion:$lastPosition")
        }
    }
}
