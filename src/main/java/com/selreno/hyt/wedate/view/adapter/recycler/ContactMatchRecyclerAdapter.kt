/*
 * Binds phone contacts that map to app users into rows under sticky letter headers, with one row
 * layout and one header layout. Each row shows the contact's avatar, online mark, phone name and
 * nickname, and sets its add button by friendship. Taps go to the nullable listener, which
 * receives nothing while unset.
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
import com.selreno.hyt.wedate.bean.ContactPhoneBean
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.ContactIndexHelper
import com.selreno.hyt.wedate.tools.SectionItem
import com.selreno.hyt.wedate.tools.StickyHeaderAdapter
import com.selreno.hyt.wedate.view.custom.RoundImageView

/**
 * Phone contacts matched to users, under A-Z headers. A row tap reports (isFriend, true, uid), for
 * the user's detail; the add button of a contact who is not a friend yet reports
 * (false, false, uid), for a friend request.
 */
class ContactMatchRecyclerAdapter(private val context: Context, private val contacts: ArrayList<SectionItem<ContactPhoneBean>>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter<RecyclerView.ViewHolder> {

    var listener: MatchClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only one row type exists, so every holder is an ItemHolder.
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_phone_contact_regsiter, parent, false))
    }

    override fun getItemCount(): Int = contacts.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            val contact = contacts[position].data
            // A null avatar is replaced with an empty string before the download URL is built. The
            // default avatar shows while loading and on failure.
            Glide.with(context).load(CommonUtils.toDownloadUrl(contact.avatar ?: ""))
                    .apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).centerCrop())
                    .into(holder.avatarView)
            // Uses GONE rather than INVISIBLE, so no space is kept for the mark.
            holder.onlineIcon.visibility = if (contact.isOnline) View.VISIBLE else View.GONE
            holder.nameView.text = contact.phoneName
            // The view named for the phone number shows the nickname.
            holder.telView.text = contact.nickName
            // Both branches set the text and enabled state, since a recycled row may have shown
            // the other case.
            if (contact.isFriend) {
                holder.addButton.text = "已添加"
                holder.addButton.isEnabled = false
            } else {
                holder.addButton.text = "添加"
                holder.addButton.isEnabled = true
                holder.addButton.setOnClickListener {
                    // Reads the row at tap time through adapterPosition, so the uid follows the
                    // contact bound now rather than the one bound earlier.
                    listener?.onContactClick(false, false, contacts[holder.adapterPosition].data.uid)
                }
            }
            holder.itemLayout.setOnClickListener {
                val item = contacts[holder.adapterPosition].data
                // Passes the contact's friend flag as it is at tap time, with true as the second
                // value.
                listener?.onContactClick(item.isFriend, true, item.uid)
            }
        }
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.cl_item)
        val avatarView: RoundImageView = itemView.findViewById(R.id.rv_avatar)
        val onlineIcon: ImageView = itemView.findViewById(R.id.img_online)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val telView: TextView = itemView.findViewById(R.id.tv_tel)
        val addButton: TextView = itemView.findViewById(R.id.tv_addBtn)
    }

    override fun getHeaderId(position: Int): Long {
        val letter = contacts[position].getIndexLetter()
        // A matching letter's char code is the id, so 'C' gives 67. Any other letter shares the
        // default id, whose trimmed text must parse as a number.
        return if (ContactIndexHelper.matches(letter.toString())) letter.code.toLong()
        else ContactIndexHelper.getDefaultIndexId().trim().toLong()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return HeaderHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_invite_friends_header, parent, false))
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is HeaderHolder) {
            val letter = contacts[position].getIndexLetter().toString()
            // Uses the same test as getHeaderId so the label agrees with the id.
            holder.headerView.text = if (ContactIndexHelper.matches(letter)) letter else ContactIndexHelper.getDefaultIndex()
        }
    }

    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView: TextView = itemView.findViewById(R.id.header)
    }

    interface MatchClickListener {
        fun onContactClick(isFriend: Boolean, isSelf: Boolean, uid: Long)
    }
}
