/*
 * Shows search results as list rows, binding one SearchResultData to each row. Recycled rows keep
 * a ViewHolder in their tag, so the child views are looked up only when a row is first inflated.
 * Each bind loads the avatar URL through Glide, picks a sex icon, sets the name and age, and sets
 * a click handler on the row. That handler passes the row's uid to the optional listener. The
 * adapter holds the caller's list itself, not a copy.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.SearchResultData
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.view.custom.RoundImageView

class SearchResultAdapter : BaseAdapter{
    private val results : ArrayList<SearchResultData>
    private val context : Context
    var listener : OnItemClickListener? = null

    constructor(mContext : Context, list : ArrayList<SearchResultData>) {
        this.results = list
        this.context = mContext
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view : View
        val viewHolder : ViewHolder
        // A null convertView means no row can be reused, so one is inflated and its ViewHolder is
        // cached in the tag. Later binds reuse the row and only cast the tag back.
        if(convertView == null){
            view = View.inflate(context, R.layout.item_search_result,null)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        }else{
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        val result  = results[position]
        // The placeholder shows while the image loads, and the error image shows if loading fails,
        // so a recycled row never keeps the previous user's avatar on screen.
        Glide.with(context).load(MediaFileUtils.resolveUrl(result.avatar))
                .apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).centerCrop()).into(viewHolder.avatarView)
        viewHolder.nameView.text = result.name
        // Only values above 1 get the woman icon. Both 0 and 1, or any other value up to 1, fall
        // through to the man icon.
        if(result.sex > 1){
            viewHolder.sexView.setImageResource(R.mipmap.icon_main_woman)
        }else{
            viewHolder.sexView.setImageResource(R.mipmap.icon_main_man)
        }
        viewHolder.ageView.text = result.age.toString()
        // The handler is replaced on every bind, so a reused row reports the uid of the result it
        // shows now. The listener is read at click time, so a null listener makes clicks do
        // nothing.
        viewHolder.itemLayout.setOnClickListener {
            listener?.onUserClick(result.uid)
        }
        return view
    }

    override fun getItem(position: Int): Any = results[position]

    override fun getCount(): Int = results.size

    /**
     * Every row reports id 0.
     */
    override fun getItemId(position: Int): Long = 0

    class ViewHolder(convertView : View){
        val itemLayout = convertView.findViewById<ConstraintLayout>(R.id.item_view)
        val avatarView = convertView.findViewById<RoundImageView>(R.id.new_avatar)
        private val onlineView = convertView.findViewById<ImageView>(R.id.new_online)
        val nameView = convertView.findViewById<TextView>(R.id.new_name)
        val sexView = convertView.findViewById<ImageView>(R.id.new_sex)
        val ageView = convertView.findViewById<TextView>(R.id.new_age)
    }

    interface OnItemClickListener{
        fun onUserClick(uid : Long)
    }

}
