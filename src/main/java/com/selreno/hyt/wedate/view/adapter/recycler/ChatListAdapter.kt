/*
 * Lists chat conversations using three row layouts, system, group and friend, chosen by flags on
 * each ChatListBean. The root of each row is a ListItem custom view that receives the current edit
 * mode and then its bean. Its delete, tap and top-change callbacks are routed to
 * OnChatItemActionListener with the holder's position at the moment of the event. setEditMode
 * rebinds every row only when the mode actually changes.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.ChatListBean
import com.selreno.hyt.wedate.view.custom.chat.list.FriendItemView
import com.selreno.hyt.wedate.view.custom.chat.list.GroupItemView
import com.selreno.hyt.wedate.view.custom.chat.list.ListItem
import com.selreno.hyt.wedate.view.custom.chat.list.SystemItemView

class ChatListAdapter(private val context: Context, private val items: ArrayList<ChatListBean>) :RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Null until setOnViewClickedListener is called; every call goes through ?., so row events are
     * dropped while it is unset.
     */
    private var listener: OnChatItemActionListener? = null
    private var editMode:Boolean = false
    private val TYPE_SYSTEM = 100
    private val TYPE_FRIEND = 101
    private val TYPE_GROUP = 102



    fun setEditMode(edit:Boolean) {
        // Only a change triggers notifyDataSetChanged; repeated calls with the same value cause no
        // rebind.
        if (editMode != edit) {
            editMode=edit
            notifyDataSetChanged()
        }else{
            editMode = edit
        }
    }

    fun setOnViewClickedListener(onClickListener: OnChatItemActionListener) {
        this.listener = onClickListener
    }

    override fun getItemViewType(position: Int): Int {
        val bean = items[position]
        // isSystem is checked first, so a bean flagged both system and group becomes TYPE_SYSTEM,
        // and a bean with neither flag becomes TYPE_FRIEND.
        return if (bean.isSystem){
            TYPE_SYSTEM
        }else if (bean.isGroup){
            TYPE_GROUP
        }else {
            TYPE_FRIEND
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than system or group gets the friend layout.
        return if (viewType == TYPE_SYSTEM){
            val view = LayoutInflater.from(context).inflate(R.layout.item_chat_list_system, parent, false)
            ChatSystemHolder(view)
        }else if (viewType == TYPE_GROUP){
            val view = LayoutInflater.from(context).inflate(R.layout.item_chat_list_group, parent, false)
            ChatGroupHolder(view)
        }else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_chat_list_friend, parent, false)
            ChatFriendHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each layout's root is cast to ListItem, so all three layouts need a ListItem root. A new
        // handler is installed on every bind, replacing the one left from the holder's previous
        // row.
        val bean = items[position]
        (holder.itemView as ListItem).setHandlerListener(object :ListItem.OnListItemActionListener{
            override fun onDeleteClick() {
                listener?.onItemDelete(holder.adapterPosition)
            }

            override fun onContentClick() {
                listener?.onItemTap(holder.adapterPosition)
            }

            override fun onTopChanged(isTop: Boolean) {
                // isTop from the row view is passed on unchanged as the checked argument.
                listener?.onItemCheckedChanged(holder.adapterPosition,isTop)
            }
        })

        // The holder class picks which custom view the root is cast to; each branch applies
        // editMode before the bean.
        if (holder is ChatSystemHolder){
            (holder.itemView as SystemItemView).setEdit(editMode)
            (holder.itemView as SystemItemView).setContent(bean)
        }else if (holder is ChatFriendHolder){
            (holder.itemView as FriendItemView).setEdit(editMode)
            (holder.itemView as FriendItemView).setContent(bean)
        }else if (holder is ChatGroupHolder) {
            (holder.itemView as GroupItemView).setEdit(editMode)
            (holder.itemView as GroupItemView).setContent(bean)
        }
    }

    /**
     * These holders carry no fields; they only mark which layout was inflated so onBindViewHolder
     * can branch.
     */
    inner class ChatSystemHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class ChatGroupHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class ChatFriendHolder(view: View) : RecyclerView.ViewHolder(view)

    interface OnChatItemActionListener {
        fun onItemTap(position: Int)
        fun onItemCheckedChanged(position: Int,checked:Boolean)
        fun onItemDelete(position: Int)
    }
}
