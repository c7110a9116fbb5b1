/*
 * Shows friend requests as a sectioned list with sticky letter headers, built from a list of
 * SectionItem wrappers around NewFriendBean. onBindViewHolder fills each row from the ChatSession
 * inside the bean and chooses buttons or a status label from its priority. getHeaderId and
 * onBindHeaderViewHolder make the same letter check, so rows that share an id sit under one header
 * that shows the matching text. Clicks go to an OnFriendActionListener; once the caller has
 * handled a request, it calls updateUserStatus to store the new priority and redraw the list.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.NewFriendBean
import com.selreno.hyt.wedate.dao.ChatSession
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.tools.ContactIndexHelper
import com.selreno.hyt.wedate.tools.DateUtils
import com.selreno.hyt.wedate.tools.SectionItem
import com.selreno.hyt.wedate.tools.StickyHeaderAdapter
import com.selreno.hyt.wedate.view.custom.RoundImageView
import java.util.ArrayList

/**
 * 新朋友列表的适配器
 */
class NewFriendRecyclerAdapter(private val mContext: Context, list: ArrayList<SectionItem<NewFriendBean>>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Must be set before any avatar or request button is clicked, because the click handlers
     * dereference it with !! and throw if it is null.
     */
    var listener: OnFriendActionListener? = null
    /**
     * Holds the same list object the caller passed in, not a copy, so the caller's later changes
     * appear only after a notify call.
     */
    private var items: ArrayList<SectionItem<NewFriendBean>> = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_new_friends, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        if (viewHolder is ItemHolder) {
            //绑定新朋友项数据

            var item = items[position].data
            // Every bound item must carry a non-null user, or this throws.
            val user = item.user!!

            //设置头像
            Glide.with(mContext).load(MediaFileUtils.resolveUrl(user.content)).apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).centerCrop()).into(viewHolder.avatar)
            viewHolder.avatar.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Passes user.time as the uid argument of onAvatarClick.
                    listener!!.onAvatarClick(user.time)
                }
            })

            //设置在线状态
            viewHolder.online.visibility = View.GONE

            //设置昵称
            viewHolder.name.text = user.title
            // A type above 1 shows the woman icon; 1, 0 or any negative value shows the man icon.
            if (user.type > 1) {
                viewHolder.sex.setImageResource(R.mipmap.icon_main_woman)
            } else {
                viewHolder.sex.setImageResource(R.mipmap.icon_main_man)
            }

            //设置年龄
            if (user.unread != 0) {
                // A nonzero unread value is passed to DateUtils.getAge; zero skips the call and
                // shows "0".
                var age = DateUtils.getAge(user.unread)
                viewHolder.age.text = age.toString()
            } else {
                viewHolder.age.text = "0"
            }

            //提示文本
            viewHolder.tip.visibility = View.GONE

            //通过请求状态
            if (user.priority == 0) {
                //未处理
                viewHolder.acceptLayout.visibility = View.VISIBLE
                // Each priority branch sets the visibility of both acceptLayout and ignoredView,
                // so a recycled holder never keeps the buttons or label from its previous row.
                viewHolder.ignoredView.visibility = View.GONE
                //接受添加请求
                viewHolder.accView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // adapterPosition is read when the click happens, so it follows later
                        // inserts or removals; it can be RecyclerView.NO_POSITION if the row has
                        // already been removed.
                        listener!!.onFriendRequestAction(false, viewHolder.adapterPosition, user)
                    }
                })
                //拒绝添加请求
                viewHolder.ignoreView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Makes the same call with true as the first argument; user is the object
                        // captured at bind time.
                        listener!!.onFriendRequestAction(true, viewHolder.adapterPosition, user)
                    }
                })
            } else if (user.priority == 1) {
                //已处理，且已接受
                viewHolder.acceptLayout.visibility = View.GONE
                // Priority 1 shows the accepted label; any value other than 0 or 1 falls through
                // to the ignored label below.
                viewHolder.ignoredView.visibility = View.VISIBLE
                viewHolder.ignoredView.text = "已接受"
            } else {
                //已处理，且已忽略
                viewHolder.acceptLayout.visibility = View.GONE
                viewHolder.ignoredView.visibility = View.VISIBLE
                viewHolder.ignoredView.text = "已忽略"
            }
        }
    }

    /**
     * Rows that return the same id are grouped under one sticky header. A matching index letter
     * returns its char code, for example 'A' gives 65; anything else uses the default index id,
     * which must parse as an integer after trimming, or toInt throws.
     */
    override fun getHeaderId(position: Int): Long {
        val helper = ContactIndexHelper
        val item = items[position]

        return if (!helper.matches(item.getIndexLetter().toString())) {
            helper.getDefaultIndexId().trim().toInt().toLong()
        } else {
            item.getIndexLetter().code.toLong()
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent?.context).inflate(R.layout.item_new_friends_header, parent, false)
        return HeaderHolder(view)
    }

    /**
     * Makes the same choice as getHeaderId, so a header's text matches its group: the default
     * index text for letters that don't match, otherwise the letter itself.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is HeaderHolder) {
            val helper = ContactIndexHelper
            val item = items[position]
            if (!helper.matches(item.getIndexLetter().toString())) {
                holder.header.text = helper.getDefaultIndex()
            } else {
                holder.header.text = items[position].getIndexLetter().toString()
            }

        }
    }

    /**
     * 新朋友项
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once when the holder is created and are reused on every bind.
         */
        val avatar: RoundImageView = itemView.findViewById(R.id.new_avatar)
        val online: ImageView = itemView.findViewById(R.id.new_online)
        val name: TextView = itemView.findViewById(R.id.new_name)
        val sex: ImageView = itemView.findViewById(R.id.new_sex)
        val age: TextView = itemView.findViewById(R.id.new_age)
        val tip: TextView = itemView.findViewById(R.id.new_tip)
        val acceptLayout: LinearLayout = itemView.findViewById(R.id.new_accpet)
        val ignoreView: TextView = itemView.findViewById(R.id.new_ignore)
        val accView: TextView = itemView.findViewById(R.id.new_acc)
        val ignoredView: TextView = itemView.findViewById(R.id.new_ignored)

    }

    /**
     * 分区标题
     */
    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val header: TextView = itemView.findViewById(R.id.new_header)
    }

    /**
     * 数据更新
     */
    fun updateUserStatus(position: Int, status: Int) {
        // Changes priority in place on the shared user object and redraws the whole list, so the
        // row switches from buttons to a label as onBindViewHolder decides. The position must be
        // in range and the user non-null.
        val item = items[position]
        val user = item.data.user!!
        user.priority = status
        notifyDataSetChanged()
    }

    /**
     * Receives row actions: a request button tap gives a flag, the adapter position and the
     * session; an avatar tap gives the user.time value.
     */
    interface OnFriendActionListener {
        fun onFriendRequestAction(mAccept: Boolean, position: Int, user: ChatSession)
        fun onAvatarClick(uid: Long)
    }

}
