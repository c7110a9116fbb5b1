/*
 * Adapter for an expandable list of contact search results, where groups holds the header titles
 * and children holds the contacts of each group at the same index. Both row types inflate their
 * layout once, keep the looked-up views in a holder stored in the view's tag, and reuse that
 * holder when a view is recycled. Child rows load the avatar through Glide, show the contain text
 * only for entries flagged as groups, and pass taps on the row to listener.
 */
package com.selreno.hyt.wedate.view.adapter.contactsearch

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.ContactSearchData
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.view.custom.RoundImageView

/**
 * groups and children are parallel lists, and children[i] holds the rows under groups[i].
 * getChildrenCount indexes children by group position, so every group needs a child list.
 */
class ContactSearchExpandAdapter(mContext: Context, groups: ArrayList<String>, children: ArrayList<java.util.ArrayList<ContactSearchData>>) : BaseExpandableListAdapter() {
    private val context = mContext
    private var groups: ArrayList<String> = groups
    private var children: ArrayList<java.util.ArrayList<ContactSearchData>> = children

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val holder: GroupHolder
        var convertView: View? = convertView

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_search_head, parent, false)
            holder = GroupHolder()
            holder.nameView = convertView.findViewById(R.id.name)
            convertView.tag = holder
        } else {
            // A recycled view carries the GroupHolder that was stored when it was inflated.
            holder = convertView.tag as GroupHolder
        }

        holder.nameView?.text = this.groups[groupPosition]
        return convertView!!
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return this.children[groupPosition].size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return this.children[groupPosition][childPosition]
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val contact = this.children[groupPosition][childPosition]
        val holder: ChildHolder
        var convertView: View? = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_search_child, parent, false)
            holder = ChildHolder()
            holder.avatarView = convertView.findViewById(R.id.avatar)
            holder.nameView = convertView.findViewById(R.id.name)
            holder.groupView = convertView.findViewById(R.id.group)
            holder.itemLayout = convertView.findViewById(R.id.item)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ChildHolder
        }

        // The default avatar is shown both while loading and when loading fails.
        Glide.with(this.context).load(MediaFileUtils.resolveUrl(contact.avatar)).apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).centerCrop()).into(holder.avatarView!!)
        holder.nameView?.text = contact.name
        // Visibility is set in both branches because recycled rows would otherwise keep the label
        // state of an earlier contact.
        if (contact.group) {
            holder.groupView?.visibility = View.VISIBLE
            holder.groupView?.text = contact.contain
        } else {
            holder.groupView?.visibility = View.GONE
        }

        // The click listener is rebound on every bind to capture this row's positions and contact.
        // listener must be assigned before any row is tapped.
        holder.itemLayout?.setOnClickListener {
            this.listener!!.onChildClick(groupPosition, childPosition, contact)
        }
        return convertView!!
    }

    override fun getGroupCount(): Int {
        return this.groups.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return this.groups[groupPosition]
    }

    /**
     * Ids are group × 100 + child; for example, group 1 child 5 gives 105. They stay distinct only
     * while each group has fewer than 100 children, because group 0 child 105 would also give 105.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return (groupPosition * 100 + childPosition).toLong()
    }

    /**
     * Group n gets id n × 100, for example 200 for group 2.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return (groupPosition * 100).toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    interface OnChildClickListener {
        fun onChildClick(groupPosition: Int, childPosition: Int, data: ContactSearchData)
    }

    class GroupHolder {
        var nameView: TextView? = null
    }

    class ChildHolder {
        var avatarView: RoundImageView? = null
        var nameView: TextView? = null
        var groupView: TextView? = null
        var itemLayout: ConstraintLayout? = null
    }

    /**
     * Receives taps on child rows from getChildView.
     */
    var listener: OnChildClickListener? = null
}
