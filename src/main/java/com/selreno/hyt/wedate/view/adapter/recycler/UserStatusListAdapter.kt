/*
 * Shows Pbwy.UserOfState entries in MarkItemView rows. Each bind fills the view from its entry and
 * sends button taps for that entry to an optional OnStatusClickListener.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.view.custom.wy.MarkItemView
import java.util.ArrayList
import www.dittor.chat.Pbwy

/**
 * The list is kept by reference, so the caller's later changes appear only after the caller sends
 * a notify call.
 */
class UserStatusListAdapter(mContext: Context, private val list: ArrayList<Pbwy.UserOfState>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = mContext
    var listener: OnStatusClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemHolder(holder as ItemHolder, position)
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        return createItemHolder(p0!!, p1)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // The layout's root view must be a MarkItemView, or the cast in bindItemHolder throws.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_user_status_view, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int = list.size

    fun bindItemHolder(holder: ItemHolder, position: Int) {
        val view: MarkItemView = holder.itemView as MarkItemView
        // The entry is captured when the row is bound, and a tap reports this captured entry.
        var state = list[position]
        view.setDataContent(state)


        view.setBtnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // A safe call: if no listener is set, the tap is ignored.
                listener?.onStatusClick(state)
            }
        })


    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnStatusClickListener {

        fun onStatusClick(state: Pbwy.UserOfState)
    }

}
