/*
 * Shows friends in rows grouped under sticky index-letter headers, and reports a tap on a row as
 * its adapter position and the friend's uid. Each row binds the FriendData inside a SectionItem:
 * avatar through Glide, online marker, nickname, state and a network label. Header ids and header
 * text both come from ContactIndexHelper.matches on the item's index letter, so rows with the same
 * letter share one header and letters outside the index share the fallback. The context saved in
 * onCreateViewHolder is the one later used by Glide when binding.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.FriendData
import com.selreno.hyt.wedate.network.NetworkType
import com.selreno.hyt.wedate.tools.ContactIndexHelper
import com.selreno.hyt.wedate.tools.SectionItem
import com.selreno.hyt.wedate.tools.StickyHeaderAdapter

class FriendsRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() , StickyHeaderAdapter<RecyclerView.ViewHolder>{

    /**
     * Set in onCreateViewHolder; RecyclerView always creates a holder before binding it, so it is
     * set by the time Glide uses it.
     */
    private lateinit var context: Context
    private var items: ArrayList<SectionItem<FriendData>> = ArrayList()

    var listener: ItemClickListener? = null

    /**
     * Views are looked up with findViewById and typed nullable, so missing views are skipped by
     * safe calls; avatarView is forced with !! when bound.
     */
    class ItemHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val childLayout          :ConstraintLayout?   = itemView.findViewById(R.id.child_lay)
        private val avatarGroupLayout :ConstraintLayout? = itemView.findViewById(R.id.avatar_group)
        val avatarView           :ImageView?          = itemView.findViewById(R.id.phone_avatar)
        val onlineView           :ImageView?          = itemView.findViewById(R.id.online)
        val nicknameView         :TextView?           = itemView.findViewById(R.id.tv_nick)
        val stateView            :TextView?           = itemView.findViewById(R.id.tv_state)
        val networkView          :TextView?           = itemView.findViewById(R.id.tv_network)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return ItemHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_expand_children_layout, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            val friend = items[position].data
            // The click reads adapterPosition when it happens, not the bound position, so it
            // follows later moves; listener must be set first or the !! throws.
            holder.childLayout?.setOnClickListener {
                this@FriendsRecyclerAdapter.listener!!.onItemClick(holder.adapterPosition ,friend.uid)
            }
            // Placeholder and error image are both the default avatar, so a failed load still
            // shows an image.
            val t = Glide.with(context).load(friend.avatar)
                    .apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).centerCrop())
            t.into(holder.avatarView!!)
            // INVISIBLE keeps the marker's space, so the row's layout stays the same whatever the
            // state.
            if (friend.online)
                holder.onlineView?.visibility = View.VISIBLE
            else
                holder.onlineView?.visibility = View.INVISIBLE
            holder.nicknameView?.text = friend.nickname
            holder.stateView?.text = friend.state
            // Only WIFI and M4G have a label here; other types clear it.
            when(friend.network){
                NetworkType.WIFI ->{
                    holder.networkView?.text = "Wifi"
                }
                NetworkType.M4G ->{
                    holder.networkView?.text = "4G"
                }
                else ->{
                    // Clearing the text matters on recycled holders, which would otherwise keep
                    // the previous friend's label.
                    holder.networkView?.text = ""
                }
            }

        }
    }

    override fun getHeaderId(position: Int): Long {
        // keys outside the index share the fallback header id
        val m = ContactIndexHelper.matches(items[position].getIndexLetter().toString())
        // The fallback id is a number read from a string, e.g. "35" gives 35, while matching
        // letters use their char code, e.g. 'B' gives 66.
        if (!m) return ContactIndexHelper.getDefaultIndexId().trim().toInt().toLong()
        return items[position].getIndexLetter().code.toLong()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return HeadHolder(LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_friend_header, parent, false))
    }

    /**
     * Same test as getHeaderId, so the fallback header text appears exactly on rows that got the
     * fallback id.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is HeadHolder){
            val m = ContactIndexHelper.matches(items[position].getIndexLetter().toString())
            if (!m) holder.headerView.text = ContactIndexHelper.getDefaultIndex()
            else holder.headerView.text = items[position].getIndexLetter().toString()
        }
    }

   class HeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView           : TextView           = itemView.findViewById(R.id.header)
    }

    /**
     * Receives the row's current adapter position and the friend's uid.
     */
    interface ItemClickListener{
        fun onItemClick(position: Int,uid: Long)
    }
}
