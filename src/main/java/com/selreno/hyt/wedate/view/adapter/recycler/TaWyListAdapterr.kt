/*
 * Lists TaWyPostData entries with the WYMeItemView row. Each row shows the wrapped post and its
 * score, and forwards item taps, along with the state the view reports, to an OnPostClickListener.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.TaWyPostData
import com.selreno.hyt.wedate.view.custom.wy.WYMeItemView
import java.util.ArrayList
import www.dittor.chat.Pbwy

class TaWyListAdapterr(mContext: Context, mlist: ArrayList<TaWyPostData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = mContext
    /**
     * The same list object the caller supplied; no copy is made.
     */
    private val items: ArrayList<TaWyPostData> = mlist
    /**
     * Must be set before any row is tapped, because the tap handler uses !! and throws if it is
     * null.
     */
    var listener: OnPostClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemHolder(holder as ItemHolder, position)
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        // p0 is already non-null, so the !! never triggers.
        return createItemHolder(p0!!, p1)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // The layout's root view must be a WYMeItemView, or the cast in bindItemHolder throws.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_me_woyue, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int = items.size

    fun bindItemHolder(holder: ItemHolder, position: Int) {
        val view: WYMeItemView = holder.itemView as WYMeItemView
        // Every entry needs a non-null mwpi, or binding throws here.
        var post = items[position].mwpi!!
        // setOpenEvaluate(false) is called before the content and score are applied on every bind.
        view.setOpenEvaluate(false)
        //填充内容
        view.setDataContent(post)
        view.setUserScore(items[position].score)
        //设置监听事件
        view.setOnItemClickListener(object : WYMeItemView.OnItemClickListener {
            override fun onItemClick(state: Int) {
                // Forwards the state from the view as the index argument, together with the post
                // captured at bind time.
                listener!!.onPostClick(post, state)
            }
        })


    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnPostClickListener {
        fun onPostClick(post: Pbwy.WyPostInfo, index: Int)
    }


}
