/*
 * Shows Pbwy.WyPostInfo posts in one item type. Each row's root view, a WYListItemView, is filled
 * from the post and sends its button and user-info taps to an optional OnPostActionListener.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.view.custom.wy.WYListItemView
import java.util.ArrayList
import www.dittor.chat.Pbwy

/**
 * Keeps the list it is given by reference, so clear() also empties the caller's list.
 */
class NewListAdapter(mContext: Context, private val list: ArrayList<Pbwy.WyPostInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = mContext
    var listener: OnPostActionListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemHolder(holder as ItemHolder, position)
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        // There is a single view type, so the viewType argument is passed on but never used for
        // the layout choice.
        return createItemHolder(p0, p1)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // The layout's root view must be a WYListItemView, or the cast in bindItemHolder throws.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_man_woyue_view, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int = list.size

    fun bindItemHolder(holder: ItemHolder, position: Int) {
        val view: WYListItemView = holder.itemView as WYListItemView
        // The post is captured at bind time, so a tap reports this row's post even if the list
        // changes later.
        var post = list[position]

        //填充内容
        view.setDataContent(post)


        view.setBtnClickListener(object : WYListItemView.BtnClickListener {
            override fun onClick() {
                // A safe call: with no listener set, the tap does nothing.
                listener?.onBtnClick(post)
            }
        })
        view.setUserInfoClickListener(object : WYListItemView.UserInfoClickListener {
            override fun onClick() {
                listener?.onUserInfoClick(post)
            }
        })
    }

    fun clear() {
        // Empties the shared list, then refreshes every row.
        list.clear()
        notifyDataSetChanged()
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnPostActionListener {

        fun onUserInfoClick(post: Pbwy.WyPostInfo)

        fun onBtnClick(post: Pbwy.WyPostInfo)
    }


}
