/*
 * Shows DBWYAide records in WYAideView rows. Each bind fills the view from its record and reports
 * button taps to an optional OnAideClickListener as a position, not as the record.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.dao.DBWYAide
import com.selreno.hyt.wedate.view.custom.chat.WYAideView
import java.util.ArrayList

/**
 * Keeps the caller's list and the given context; the context is also used for inflating rows.
 */
class WoYueAideAdapter(private val context: Context, private val items: ArrayList<DBWYAide>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: OnAideClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemHolder(holder as ItemHolder, position)
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        return createItemHolder(p0!!, p1)
    }

    fun createItemHolder(parent: ViewGroup, index: Int): ItemHolder {
        // Inflates with the adapter's own context instead of the parent's, and the layout's root
        // view must be a WYAideView for the cast when binding.
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_woyue_aide_layout, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int = items.size

    fun bindItemHolder(holder: ItemHolder, position: Int) {
        val view: WYAideView = holder.itemView as WYAideView
        var item = items[position]
        view.setDataContent(item)
        view.setBtnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // holder.adapterPosition is read when the tap happens, so it tracks later moves
                // but can be RecyclerView.NO_POSITION once the row is removed; the listener has to
                // look up the item itself.
                listener?.onAideClick(holder.adapterPosition)
            }
        })
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    interface OnAideClickListener {
        fun onAideClick(adpterPosition: Int)
    }

}
