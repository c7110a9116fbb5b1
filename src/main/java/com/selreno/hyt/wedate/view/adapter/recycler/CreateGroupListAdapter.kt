/*
 * Shows friends as checkable rows, grouped under sticky index-letter headers, and reports each
 * check change to an ItemCheckListener. Each row binds the FriendData inside a SectionItem: avatar
 * through Glide, online marker, nickname, state, and a checkbox that mirrors friend.select. Header
 * ids and header text come from the same ContactIndexHelper.matches test on the item's index
 * letter, so rows that get the same id share one header. The context captured while creating
 * holders is the one later used by Glide when binding.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.FriendData
import com.selreno.hyt.wedate.tools.ContactIndexHelper
import com.selreno.hyt.wedate.tools.SectionItem
import com.selreno.hyt.wedate.tools.StickyHeaderAdapter
import com.selreno.hyt.wedate.view.custom.RoundImageView

class CreateGroupListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() , StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Set in onCreateViewHolder; RecyclerView creates a holder before binding it, so
     * Glide.with(context) in onBindViewHolder finds it initialised.
     */
    private lateinit var context: Context
    private var items: ArrayList<SectionItem<FriendData>> = ArrayList()
    var listener: ItemCheckListener? = null

    /**
     * Every view is looked up with findViewById and typed nullable, so the safe calls below just
     * skip a view the layout lacks; avatarView is the exception and is forced with !! when bound.
     */
    class ItemHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        private val childItemLayout :ConstraintLayout?   = itemView.findViewById(R.id.child_item)
        val avatarView           :RoundImageView?     = itemView.findViewById(R.id.phone_avatar)
        val onlineView           :ImageView?          = itemView.findViewById(R.id.online)
        val nicknameView         :TextView?           = itemView.findViewById(R.id.tv_nick)
        val stateView            :TextView?           = itemView.findViewById(R.id.tv_state)
        val checkBox             :CheckBox?           = itemView.findViewById(R.id.select)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return ItemHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_create_group_chat_child, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            val friend = items[position].data
            // Placeholder and error image are both the default avatar, so a slow or failed load
            // still fills the slot; centerCrop fills the view without distortion.
            val t = Glide.with(context).load(friend.avatar)
                    .apply(RequestOptions().placeholder(R.mipmap.img_def_avatar)
                            .error(R.mipmap.img_def_avatar).centerCrop())
            t.into(holder.avatarView!!)
            // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
            // between online and offline rows.
            if (friend.online)
                holder.onlineView?.visibility = View.VISIBLE
            else
                holder.onlineView?.visibility = View.INVISIBLE
            holder.nicknameView?.text = friend.nickname
            holder.stateView?.text = friend.state
            // A recycled holder still carries the previous row's listener; without clearing it,
            // setting isChecked would fire that listener and write this row's state into the old
            // friend.
            holder.checkBox?.setOnCheckedChangeListener(null)
            holder.checkBox?.isChecked = friend.select
            holder.checkBox?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    // Stored on the data so a later rebind after scrolling restores the same
                    // checked state.
                    friend.select = isChecked
                    if(isChecked){
                        // listener must be set before any box is toggled, or the !! throws.
                        // adapterPosition is read at click time, so it follows moves made after
                        // binding.
                        listener!!.onItemChecked(isChecked , holder.adapterPosition , friend)
                    }else{
                        listener!!.onItemChecked(isChecked , holder.adapterPosition , friend)
                    }
                }
            })
        }
    }

    override fun getHeaderId(position: Int): Long {
        // keys outside the index share the fallback header id
        val m = ContactIndexHelper.matches(items[position].getIndexLetter().toString())
        // getDefaultIndexId() is trimmed and parsed as an Int, so it must hold only digits or this throws
        // NumberFormatException.
        if (!m) return ContactIndexHelper.getDefaultIndexId().trim().toInt().toLong()
        // Each letter's char code is its header id, e.g. 'A' gives 65 and 'B' gives 66.
        return items[position].getIndexLetter().code.toLong()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return HeadHolder(LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_friend_header, parent, false))
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is HeadHolder){
            // Uses the same test as getHeaderId, so the fallback header text appears exactly on
            // rows that got the fallback id.
            val m = ContactIndexHelper.matches(items[position].getIndexLetter().toString())
            if (!m) holder.headerView.text = ContactIndexHelper.getDefaultIndex()
            else holder.headerView.text = items[position].getIndexLetter().toString()
        }
    }

    class HeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView           : TextView           = itemView.findViewById(R.id.header)
    }

    /**
     * Called on every user toggle with the new state, the holder's current adapter position and
     * the friend whose select field was just updated.
     */
    interface ItemCheckListener{
        fun onItemChecked(checked:Boolean, position: Int,data: FriendData)
    }


}
