/*
 * Shows a phone-contact list where each row carries an avatar, an online marker, the contact name,
 * an optional nickname and an invite button for contacts who are not registered. The same list
 * also drives the StickyHeaderAdapter side. Header ids and header labels both come from each
 * item's index letter, checked through ContactIndexHelper, so the two must stay in step. Invite
 * taps go out through the listener, which must be set before any unregistered row is tapped.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.ContactPhoneBean
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.ContactIndexHelper
import com.selreno.hyt.wedate.tools.SectionItem
import com.selreno.hyt.wedate.tools.StickyHeaderAdapter
import com.selreno.hyt.wedate.view.custom.RoundImageView

class InviteFriendRecyclerAdapter(private val context: Context, private var contacts: ArrayList<SectionItem<ContactPhoneBean>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * Dereferenced with !! inside the invite click handler, so a tap throws if it is still null.
     */
    var listener: InviteFriendListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_invite_friends, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return this.contacts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            Glide.with(this.context).load(CommonUtils.toDownloadUrl(this.contacts[position].data.avatar))
                    .apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).centerCrop())
                    .into(holder.avatarView)
            // Both branches set visibility because holders are recycled; without that, a row would
            // keep the icon state of the contact it showed before.
            if (this.contacts[position].data.isOnline) {
                holder.onlineIcon.visibility = View.VISIBLE
                holder.onlineIcon.setImageResource(R.mipmap.icon_main_online)
            } else {
                holder.onlineIcon.visibility = View.GONE
            }
            holder.nameView.text = this.contacts[position].data.phoneName
            val nickName = this.contacts[position].data.nickName
            // A null nickname and an empty one are treated alike: the line is hidden instead of
            // showing the label with nothing after it.
            if (nickName == null || nickName.isEmpty()) {
                holder.noteNameView.visibility = View.GONE
            } else {
                holder.noteNameView.visibility = View.VISIBLE
                holder.noteNameView.text = "昵称:${this.contacts[position].data.nickName}"
            }
            // Registered contacts get no click handler here. A listener left from a recycled row
            // stays attached, but the button is hidden, so it cannot fire.
            if (this.contacts[position].data.isRegister) {
                holder.addButton.visibility = View.GONE
            }else{
                holder.addButton.visibility = View.VISIBLE
                holder.addButton.setOnClickListener {
                    // The position passed on is read at click time from adapterPosition, while the
                    // phone number comes from the position captured when the row was bound.
                    listener!!.onInviteClick(holder.adapterPosition,contacts[position].data.tel)
                }
            }
        }
    }


    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: RoundImageView = itemView.findViewById(R.id.avatar)
        val onlineIcon: ImageView = itemView.findViewById(R.id.online)
        val nameView: TextView = itemView.findViewById(R.id.name)
        val noteNameView: TextView = itemView.findViewById(R.id.note_name)
        val addButton: TextView = itemView.findViewById(R.id.add_btn)
    }

    // Items whose id is an index key are grouped by that id; all others share the helper's key.
    override fun getHeaderId(position: Int): Long {
        // Example: an item whose index letter is 'A', and which the helper accepts, gets id 65
        // (its character code), so every such 'A' contact falls under the same header.
        val item = contacts[position]
        return when (ContactIndexHelper.matches(item.getIndexLetter().toString())) {
            true -> {
                item.getIndexLetter().code.toLong()
            }
            false -> {
                // The default key must be a numeric string. Whitespace around it is trimmed before
                // parsing, and any other non-numeric text throws NumberFormatException.
                val key = ContactIndexHelper.getDefaultIndexId()
                Integer.parseInt(key.trim()).toLong()
            }
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_invite_friends_header, parent, false)
        return HeaderHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            // Uses the same test as getHeaderId so the label matches the group: the letter itself
            // when the helper accepts it, otherwise the helper's default label.
            when (ContactIndexHelper.matches(this.contacts[position].getIndexLetter().toString())) {
                true -> {
                    holder.headerView.text = this.contacts[position].getIndexLetter().toString()
                }
                false -> {
                    holder.headerView.text = ContactIndexHelper.getDefaultIndex()
                }
            }
        }
    }

    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView: TextView = itemView.findViewById(R.id.header)
    }

    interface InviteFriendListener {
        fun onInviteClick(position: Int,tel:String)
    }
}
