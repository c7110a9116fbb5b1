/*
 * Shows a friends list mixing two row kinds chosen by each FriendsListResult.type: type 0 becomes
 * an expandable group view, any other type a single contact row. Both kinds send taps to one
 * FriendActionListener through onContainerClick and onStateClick. Taps on a group's children are
 * wrapped in a new FriendsListResult built from the child's user, so the listener always receives
 * the same type. The list passed to the constructor is kept as is, not copied.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.ExpandChildBean
import com.selreno.hyt.wedate.bean.FriendsListResult
import com.selreno.hyt.wedate.view.custom.contact.ContactFriendItemView
import com.selreno.hyt.wedate.view.custom.contact.FriendGroupItemView

class FriendListAdapter(mContext: Context, mlist: ArrayList<FriendsListResult>): RecyclerView.Adapter<RecyclerView.ViewHolder>(){


    /**
     * Besides selecting the view type, this 0 is also the type given to results built from group
     * children.
     */
    val groupViewType : Int = 0
    private  val childViewType : Int = 1

    private  val context = mContext
    private  val items = mlist

    var listener: FriendActionListener? = null

    /**
     * Only type 0 maps to the group view; every other value, not just 1, maps to the child view.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].type == groupViewType){
            groupViewType
        }else{
            childViewType
        }
    }

    /**
     * The bind step casts itemView to FriendGroupItemView or ContactFriendItemView, so each
     * layout's root must be that view or binding throws ClassCastException.
     */
    override fun onCreateViewHolder(view: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder:RecyclerView.ViewHolder
        if (viewType == groupViewType){
            val v = LayoutInflater.from(view.context).inflate(R.layout.item_friend_list_expand_view,view, false)
            holder = ItemGroupView(v)
        }else{
            val v = LayoutInflater.from(view.context).inflate(R.layout.item_friend_list_holder_view,view, false)
            holder = ItemHolderView(v)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is ItemGroupView){
            (holder.itemView as FriendGroupItemView).apply {
                setDataContent(item.groups)
                setOnItemChildClickListener(object : FriendGroupItemView.ChildClickListener {
                    override fun onChildClickView(childItem: ExpandChildBean, view: View?) {
                        // The third argument is null for results built from a child.
                        val data = FriendsListResult(groupViewType , childItem.user , null)
                        listener?.onContainerClick(data)
                    }

                    override fun onChildClick(bean: ExpandChildBean?) {
                        // A null child is ignored and the listener is not called.
                        if (bean == null) return
                        val data = FriendsListResult(groupViewType , bean.user , null)
                        listener?.onStateClick(data)
                    }
                })
            }
        }else if (holder is ItemHolderView){
            (holder.itemView as ContactFriendItemView).apply {
                // The previous item is passed only from position 2 on, e.g. position 2 gets
                // items[1]; positions 0 and 1 both get null.
                if (position > 1)
                    bindData(position , item , items[position-1])
                else
                    bindData(position , item , null)
                // The listener is replaced on each bind, so its captured item is always the row's
                // current data.
                setItemClickListener (object :View.OnClickListener{
                    override fun onClick(view: View) {
                        // Any other clicked view id is ignored.
                        when(view.id){
                            R.id.cl_container ->{
                                listener?.onContainerClick(item)
                            }
                            R.id.tv_state ->{
                                listener?.onStateClick(item)
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Has no fields; the bind step reaches the custom view through itemView.
     */
    class ItemHolderView(itemView :View):RecyclerView.ViewHolder(itemView)

    class ItemGroupView(itemView : View): RecyclerView.ViewHolder(itemView){

    }

    interface FriendActionListener{
        fun onContainerClick(result:FriendsListResult)
        fun onStateClick(result:FriendsListResult)
    }
}
