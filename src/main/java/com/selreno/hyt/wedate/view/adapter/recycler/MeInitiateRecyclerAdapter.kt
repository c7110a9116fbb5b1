/*
 * Binds WyPostTotal items into WYMeItemView rows, showing each post together with the author score
 * stored on the item. Score picks and evaluate taps are passed to MeInitiateListener. The picked
 * score goes to the listener as a separate argument, and the item itself is left unchanged.
 * clearItems empties the list object given to the constructor and then redraws the view.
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

class MeInitiateRecyclerAdapter(private val context: Context, val items: ArrayList<WyPostTotal>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: MeInitiateListener? = null

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface MeInitiateListener {
        fun onItemScored(item: WyPostTotal,score: Int)
        fun onItemEvaluated(item: WyPostTotal)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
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
        val view = holder.itemView as WYMeItemView
        val postInfo = items[position].getPostInfo()
        // getPostInfo must return a non-null value; a null throws here.
        view.setDataContent(postInfo!!)
        // authorScore must be a decimal integer string such as "3"; null or any other text makes
        // parseInt throw during binding.
        view.setUserScore(Integer.parseInt(items[position].authorScore))
        view.setOnItemClickListener {
            // The captured position is the one from bind time, and the score arrives as the
            // lambda's it.
            listener!!.onItemScored(items[position],it)
        }
        view.setOnItemEvaluateClickListener { evaluate ->
            if (evaluate) {
                listener!!.onItemEvaluated(items[position])
            }
        }
    }


    fun clearItems(){
        // items is the same list object the constructor received, so any caller holding it sees it
        // emptied too. notifyDataSetChanged then redraws the list with zero rows.
        items.clear()
        notifyDataSetChanged()
    }
}
