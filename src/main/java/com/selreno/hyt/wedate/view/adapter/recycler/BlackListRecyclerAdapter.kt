/*
 * Shows blacklisted contacts in a RecyclerView, with sticky headers that group rows by index
 * letter. Each row is a SectionItem whose data is a ContactBlackBean. Binding fills in the avatar,
 * name, sex icon and age. When the bean's switch flag is on, it also shows a delete button and
 * reports clicks to the listener. Header ids and header text use the same ContactIndexHelper test,
 * so every letter that fails it falls under one default header. setAllSwitches and removeItem
 * change the bean flags and the shared list in place, then refresh the list.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.ContactBlackBean
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.tools.ContactIndexHelper
import com.selreno.hyt.wedate.tools.DateUtils
import com.selreno.hyt.wedate.tools.SectionItem
import com.selreno.hyt.wedate.tools.StickyHeaderAdapter

/**
 * The list is held by reference, so removeItem also shrinks the caller's list, and each entry's
 * data must be a ContactBlackBean.
 */
class BlackListRecyclerAdapter(private val context:Context, private val items:ArrayList<SectionItem<ContactBlackBean>>)
    :RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Nullable, but the delete handler dereferences it with !!, so it must be set before any row
     * is bound with switch on.
     */
    var listener: OnBlackItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_black_list, parent, false)
        return ItemBlackHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemBlackHolder) {
            val data = items[position].data as ContactBlackBean
            // A bean without a user throws here, during binding.
            val user = data.user!!
            // Both branches set the delete button and click handler, because a recycled holder may
            // still carry the state of a row bound in the other mode.
            if (data.switch) {
                holder.layout.isClickable = false
                holder.deleteButton.visibility = View.VISIBLE
                holder.layout.setOnClickListener {
                    // adapterPosition is read when the click happens, so the index stays current
                    // after earlier rows are removed.
                    listener!!.onDeleteClick(holder.adapterPosition, user.uid,data.switch)
                }
            }else{
                holder.deleteButton.visibility = View.GONE
                holder.layout.setOnClickListener(null)
                holder.layout.isClickable = true
            }

            // The image source is user.note passed through MediaFileUtils.resolveUrl; the default
            // avatar shows while loading and on error.
            Glide.with(context).load(MediaFileUtils.resolveUrl(user.note))
                    .apply(RequestOptions().placeholder(R.mipmap.img_def_avatar)
                            .error(R.mipmap.img_def_avatar).centerCrop()).into(holder.avatar)

            holder.onlineIcon.visibility = View.GONE

            // user.avatar is shown as the name when it is non-empty; otherwise user.name is shown.
            if (TextUtils.isEmpty(user.avatar)) {
                holder.nameText.text = user.name
            }else{
                holder.nameText.text = user.avatar
            }

            // Gender values above 1, e.g. 2, pick the woman icon; 0 and 1 both pick the man icon.
            if (user.gender > 1) {
                holder.sexIcon.setImageResource(R.mipmap.icon_main_woman)
            }else{
                holder.sexIcon.setImageResource(R.mipmap.icon_main_man)
            }
            // A zero count shows "0" without calling DateUtils.getAge.
            if (user.count != 0) {
                holder.ageText.text = DateUtils.getAge(user.count).toString()
            }else{
                holder.ageText.text = "0"
            }
            holder.tipText.visibility = View.GONE
        }
    }

    inner class ItemBlackHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layout:ConstraintLayout = itemView.findViewById(R.id.black_Lay)
        val deleteButton:ImageView = itemView.findViewById(R.id.black_delete_btn)
        val avatar:ImageView = itemView.findViewById(R.id.black_avatarImage)
        val onlineIcon:ImageView = itemView.findViewById(R.id.black_online)
        val nameText:TextView = itemView.findViewById(R.id.note_name)
        val sexIcon:ImageView = itemView.findViewById(R.id.black_sexImage)
        val ageText:TextView = itemView.findViewById(R.id.black_age)
        val tipText:TextView = itemView.findViewById(R.id.black_tip)
    }

    //头部索引
    override fun getHeaderId(position: Int): Long {
        // Rows with equal ids share a header. A letter that passes matches uses its char code,
        // e.g. 'B' gives 66. Every other letter gets the single id parsed from getDefaultIndexId
        // after trimming, so that value must be a numeric string.
        if (!ContactIndexHelper.matches(items[position].getIndexLetter().toString())) {
            return ContactIndexHelper.getDefaultIndexId().trim().toInt().toLong()
        }else{
            return items[position].getIndexLetter().code.toLong()
        }
    }

    //创建头部视图
    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_black_list_header, parent, false)
        return ItemBlackHeaderHolder(view)
    }

    //绑定头部视图
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ItemBlackHeaderHolder) {
            // This repeats getHeaderId's test, so the header text agrees with the grouping:
            // letters that fail it show getDefaultIndex.
            if (!ContactIndexHelper.matches(items[position].getIndexLetter().toString())) {
                holder.headerText.text = ContactIndexHelper.getDefaultIndex()
            }else{
                holder.headerText.text = items[position].getIndexLetter().toString()
            }
        }
    }

    inner class ItemBlackHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerText:TextView = itemView.findViewById(R.id.black_header)
    }

    //移除条目
    fun removeItem(position: Int) {
        (items[position].data as ContactBlackBean).switch = false
        // The bean's switch is cleared first, so a bean still referenced elsewhere is left off.
        // remove then drops the first element equal to the one at this position.
        items.remove(items[position])
        notifyItemRemoved(position)
        notifyDataSetChanged()
    }

    //修改全部状态
    fun setAllSwitches(isSwitch:Boolean) {
        // Every bean ends with switch equal to isSwitch, and one full refresh shows or hides all
        // delete buttons together.
        if (isSwitch) {
            for (i in 0 until items.size) {
                if (!(items[i].data as ContactBlackBean).switch) (items[i].data as ContactBlackBean).switch = true
            }
        }else{
            for (i in 0 until items.size) {
                if ((items[i].data as ContactBlackBean).switch) (items[i].data as ContactBlackBean).switch = false
            }
        }
        notifyDataSetChanged()
    }

    interface OnBlackItemClickListener {
        /**
         * Receives the holder's current position, the user's uid and the row's switch flag.
         */
        fun onDeleteClick(position:Int, id:Long, checked:Boolean)
    }

}
