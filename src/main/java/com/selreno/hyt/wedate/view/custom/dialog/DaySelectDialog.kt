/*
 * Dialog pinned to the bottom of the screen at full width that shows a horizontal, scrollable row
 * of day labels. onCreate sets the content view first, then sizes the window, and only then builds
 * the list, because the list lookup needs the inflated layout.
 */
package com.selreno.hyt.wedate.view.custom.dialog

import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.WindowManager
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.R.id as ViewIds
import com.selreno.hyt.wedate.view.adapter.recycler.DayListAdapter

class DaySelectDialog(context: Context?, themeResId: Int): Dialog(context, themeResId) {
    /**
     * Assigned in setupDayList during onCreate, so reading it before the dialog is created throws.
     */
    private lateinit var dayAdapter: DayListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_day)
        window!!.also {
            it.setGravity(Gravity.BOTTOM)
            val layoutParams = it.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
        }
        setupDayList()
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun setupDayList() {
        // Fixed labels one to fourteen, passed as strings.
        dayAdapter = DayListAdapter(context, arrayListOf("1","2","3","4","5","6","7","8","9","10","11","12","13","14"))
        findViewById<RecyclerView>(ViewIds.date_recy).apply {
            layoutManager = LinearLayoutManager(this@DaySelectDialog.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = dayAdapter
        }

        // Attaches the logging listener, which relies on the LinearLayoutManager set just above.
        findViewById<RecyclerView>(ViewIds.date_recy).addOnScrollListener(DayScrollListener())
    }
}
