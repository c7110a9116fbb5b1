/*
 * Lists WyPostTotal items in WYMeItemView rows and forwards two row events to MeApplyListener: a
 * score pick and an evaluate tap. A picked score is written into the item's authorScore as text
 * before the listener is called, so the listener receives the updated item. Both callbacks
 * dereference the listener with !!, so it must be set before the rows are used.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.WyPostTotal
import com.selreno.hyt.wedate.view.custom.wy.WYMeItemView
import java.util.ArrayList

class MeApplyRecyclerAdapter(private val context: Context, val items: ArrayList<WyPostTotal>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: MeApplyListener? = null

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface MeApplyListener {
        fun onItemEvaluated(item: WyPostTotal)
        fun onItemScored(item: WyPostTotal)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // createItemHolder is the only source of holders, so this cast matches every holder passed
        // in.
        bindItemHolder(holder as ItemHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_me_woyue, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun bindItemHolder(holder: ItemHolder, position: Int) {
        // The root view of item_me_woyue must be a WYMeItemView, or this cast throws.
        val view = holder.itemView as WYMeItemView
        view.setDataContent(items[position].getPostInfo())
        view.setOnItemClickListener { score ->
            val total = items[position]
            // The item in the list is changed in place. For example, a pick of 4 stores the text
            // "4".
            total.authorScore = score.toString()
            listener!!.onItemScored(total)
        }
        view.setOnItemEvaluateClickListener { evaluate ->
            if (evaluate) {
                listener!!.onItemEvaluated(items[position])
            }
        }
    }
}
