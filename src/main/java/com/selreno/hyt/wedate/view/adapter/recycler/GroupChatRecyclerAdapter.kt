/*
 * Lists group chats from the CroupChatData list passed in, keeping that list rather than a copy.
 * Every row uses one layout whose root is cast to GroupChatItemView when bound. Binding gives the
 * view its chat data and a click listener, which reports the tapped view's id to
 * GroupChatActionListener as an item click or a top-button click.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.CroupChatData
import com.selreno.hyt.wedate.view.custom.contact.GroupChatItemView

class GroupChatRecyclerAdapter(mContext: Context , mlist: ArrayList<CroupChatData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context = mContext
    private val items = mlist
    var listener: GroupChatActionListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The unchecked cast holds because createItemHolder is the only source of holders.
        bindItemHolder(holder as ItemHolder , position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent , viewType)
    }

    /**
     * viewType is ignored; every row uses the same layout.
     */
    fun createItemHolder(parent: ViewGroup , viewType: Int):ItemHolder{
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_group_chat,parent, false)
        return ItemHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun bindItemHolder(holder: ItemHolder , position: Int){
        (holder.itemView as GroupChatItemView).apply {
            val chatData = items[position]
            setDataContent(chatData)
            // Replaced on every bind, so the captured chatData always matches the row.
            setBtnOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    when(view.id){
                        R.id.cl_itemBtn ->{
                            // With no listener set, the click does nothing; other view ids are
                            // ignored.
                            listener?.onItemClick(holder.adapterPosition , chatData)
                        }
                        R.id.cl_topBtn ->{
                            listener?.onTopClick(holder.adapterPosition , chatData)
                        }
                    }
                }
            })
        }
    }

    class ItemHolder(itemView: View): RecyclerView.ViewHolder(itemView){

    }

    interface GroupChatActionListener{
        fun onItemClick(position: Int,data: CroupChatData)
        fun onTopClick(position: Int,data: CroupChatData)
    }
}
