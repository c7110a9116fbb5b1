/*
 * Feeds an ExpandableListView with friend groups and their contacts. Each group row is drawn
 * either as an expandable group bar or as a plain header, and each child is drawn as a contact
 * row. The adapter reads two parallel lists given at construction, where children[i] holds the
 * contacts under groups[i], so both lists must keep the same order. Group and child views are
 * recycled through holder objects stored in the view tag, and getGroupType decides which group
 * holder is used. Taps on a row and on its state label go to the ChildClickListener, and
 * refreshAsync lets any thread request a redraw through a main-looper Handler.
 */
package com.selreno.hyt.wedate.view.adapter.contactsearch

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.ContactFriendData
import com.selreno.hyt.wedate.bean.FriendGroupDataTest
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.network.NetworkType
import com.selreno.hyt.wedate.tools.MediaFileUtils
import java.util.ArrayList

class FriendsGroupExpandAdapter(private val context: Context, private var groups: ArrayList<FriendGroupDataTest>, private var children: ArrayList<ArrayList<ContactFriendData>>) : BaseExpandableListAdapter() {

    /**
     * Callback for child rows: onUserClick receives the row's DBUser and onStateClick receives the
     * row's state text.
     */
    interface ChildClickListener {
        fun onUserClick(user: DBUser)
        fun onStateClick(state: String)
    }

    /**
     * Must be set before a child row or its state label is tapped, because both click handlers
     * dereference it with !!.
     */
    var listener: ChildClickListener? = null
    /**
     * Group view type codes returned by getGroupType. They are 0 and 1, which keeps them inside
     * the range below getGroupTypeCount that the list uses to sort recycled group views.
     */
    private var expandType = 0
    private val headerType = 1

    override fun getGroupCount(): Int {
        return groups.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return children[groupPosition].size
    }

    override fun getGroup(groupPosition: Int): Any {
        return groups[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return children[groupPosition][childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Group ids are multiples of 100, so group 3 gives 300. Child ids add the child index, so
        // group 3, child 7 gives 307.
        return (groupPosition * 100).toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return (groupPosition * 100 + childPosition).toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Children are selectable only when their group's name text is non-empty. A position past
        // the end returns false instead of throwing.
        if (groupPosition >= groups.size) return false
        return groups[groupPosition].group.isNotEmpty()
    }

    override fun getGroupTypeCount(): Int {
        return 2
    }

    override fun getGroupType(groupPosition: Int): Int {
        // A group whose type flag is true uses the expandable layout (expandType 0), and any other
        // group is a header (headerType 1). An out-of-range position gives -1.
        return if (groupPosition >= groups.size) {
            -1
        } else if (groups[groupPosition].type) {
            expandType
        } else {
            headerType
        }
    }

    @SuppressLint("SetTextI18n")
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val groupItem: FriendGroupDataTest = groups[groupPosition]
        var view: View? = convertView
        // The type picks both the layout to inflate and the holder class to cast the tag to, so a
        // recycled convertView is expected to come from the same type.
        val groupType = getGroupType(groupPosition)
        // Both holders start empty, and only the one matching groupType is filled below.
        var groupHolder = GroupHolder()
        var headHolder = HeadHolder()
        if (view == null) {
            if (groupType == expandType) {
                view = LayoutInflater.from(context).inflate(R.layout.item_expand_out_layout, parent, false)
                groupHolder.layout = view.findViewById(R.id.lay)
                groupHolder.groupName = view.findViewById(R.id.group_name)
                groupHolder.childCount = view.findViewById(R.id.child_count)
                groupHolder.clean = view.findViewById(R.id.clean)
                groupHolder.expandState = view.findViewById(R.id.expand_state)
                view.tag = groupHolder
            } else if (groupType == headerType) {
                view = LayoutInflater.from(context).inflate(R.layout.item_friend_header, parent, false)
                headHolder.headerName = view.findViewById(R.id.header)
                view.tag = headHolder
            }
        } else {
            if (groupType == expandType) {
                groupHolder = view.tag as GroupHolder
            } else if (groupType == headerType) {
                headHolder = view.tag as HeadHolder
            }
        }

        if (groupType == expandType) {
            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            if (isExpanded) groupHolder.expandState?.setBackgroundResource(R.mipmap.btn_group_set1) else groupHolder.expandState?.setBackgroundResource(R.mipmap.btn_group_set0)
            groupHolder.groupName?.text = groupItem.group
            // Covers groups having more entries than children: the count then shows 0 instead of
            // indexing past the end.
            if (groupPosition >= children.size) {
                groupHolder.childCount?.text = "0"
            } else {
                groupHolder.childCount?.text = children[groupPosition].size.toString() //显示当前群组的人数
            }

        } else if (groupType == headerType) {
            headHolder.headerName?.text = groupItem.group
        }

        return view!!
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val data = children[groupPosition][childPosition]
        // Every ContactFriendData shown here must carry a non-null user, or the !! throws while
        // binding.
        val user: DBUser = data.user!!
        var view: View? = convertView
        val childHolder: ChildHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_expand_children_layout, parent, false)
            childHolder = ChildHolder()
            childHolder.childLayout = view.findViewById(R.id.child_lay)
            childHolder.avatarGroup = view.findViewById(R.id.avatar_group)
            childHolder.avatar = view.findViewById(R.id.phone_avatar)
            childHolder.onlineIcon = view.findViewById(R.id.online)
            childHolder.nickName = view.findViewById(R.id.tv_nick)
            childHolder.stateText = view.findViewById(R.id.tv_state)
            childHolder.networkText = view.findViewById(R.id.tv_network)
            childHolder.muteIcon = view.findViewById(R.id.imgMute)
            view.tag = childHolder
        } else {
            childHolder = view.tag as ChildHolder
        }
        // Click handlers are set on every bind, not only on inflation, so a recycled row reports
        // the user it shows now rather than the user it was created for.
        childHolder.childLayout?.setOnClickListener {
            listener!!.onUserClick(user)
        }

        val imgUrl: String? = MediaFileUtils.resolveUrl(user.avatar)
        // Glide shows the default avatar while loading and when loading fails, and center-crops
        // the image into the view.
        Glide.with(context).load(imgUrl).apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).centerCrop()).into(childHolder.avatar!!)

        if (data.online) {
            childHolder.onlineIcon?.visibility = View.VISIBLE
        } else {
            childHolder.onlineIcon?.visibility = View.GONE
        }
        // 设置用户的昵称和标签名
        if (TextUtils.isEmpty(user.note)) {
            childHolder.nickName?.text = user.name
        } else {
            childHolder.nickName?.text = user.note
        }
        val state: String = data.state
        // An empty state hides the label, so a recycled row does not keep showing an earlier row's
        // state.
        if (TextUtils.isEmpty(state)) {
            childHolder.stateText?.visibility = View.GONE
        } else {
            childHolder.stateText?.visibility = View.VISIBLE
            childHolder.stateText?.text = state
        }

        // A user with mute enabled gets the mute icon, and the icon is hidden for everyone else.
        val invisible = !user.isMuteEnabled
        if (!invisible) {
            childHolder.muteIcon?.visibility = View.VISIBLE
        } else {
            childHolder.muteIcon?.visibility = View.GONE
        }

        // Passes the state from the current bind, the same text shown in the label.
        childHolder.stateText?.setOnClickListener { listener!!.onStateClick(data.state) }

        childHolder.networkText?.visibility = View.GONE
        when {
            data.network == NetworkType.WIFI -> childHolder.networkText?.text = "Wifi"
            data.network == NetworkType.M4G -> childHolder.networkText?.text = "4G"
            else -> {
            }
        }

        return view!!
    }

    /**
     * Caches a child row's subviews so that recycled rows skip findViewById.
     */
    class ChildHolder {
        var childLayout: ConstraintLayout? = null
        var avatarGroup: ConstraintLayout? = null
        var avatar: ImageView? = null
        var onlineIcon: ImageView? = null
        var nickName: TextView? = null
        var stateText: TextView? = null
        var networkText: TextView? = null
        var muteIcon: ImageView? = null
    }

    /**
     * Views of the expandable group row, looked up once when the row is inflated.
     */
    class GroupHolder {
        var layout: ConstraintLayout? = null
        var groupName: TextView? = null
        var childCount: TextView? = null
        var clean: TextView? = null
        var expandState: TextView? = null
    }

    /**
     * The single text view of a header-type group row.
     */
    class HeadHolder {
        var headerName: TextView? = null
    }

    /**
     * Bound to the main looper, so handleMessage and its notifyDataSetChanged run on the UI
     * thread, whichever thread sent the message.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            notifyDataSetChanged()
            super.handleMessage(msg)
        }
    }

    /**
     * Can be called from a background thread after the lists change. The redraw happens later,
     * when the main loop reaches the message.
     */
    fun refreshAsync() {
        handler.sendMessage(Message())
    }

}
