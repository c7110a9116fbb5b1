package com.selreno.hyt.wedate.view.fragment.contacts

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.CroupChatData
import com.selreno.hyt.wedate.bean.bus.DeleteUserOrGroup
import com.selreno.hyt.wedate.bean.bus.GroupChangedBus
import com.selreno.hyt.wedate.bean.bus.WyGroupDisbandBus
import com.selreno.hyt.wedate.view.activity.ChatActivity
import com.selreno.hyt.wedate.view.adapter.recycler.GroupChatRecyclerAdapter
import com.selreno.hyt.wedate.view.custom.contact.ContactErrorView
import com.selreno.hyt.wedate.view.fragment.LazyLoadFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The contacts tab's group page: the group chats kept in the local store (joined groups, and
 * meetup groups saved to contacts). A row opens the group's chat; in select mode ContactsFragment
 * marks rows through selectAll.
 */
class ContactGroupChatFragment : LazyLoadFragment() {

    private val groups = ArrayList<CroupChatData>()

    private var adapter: GroupChatRecyclerAdapter? = null

    /** Whether the page is in ContactsFragment's edit mode. */
    private var selectMode = false

    override fun getLayoutResId(): Int = R.layout.fragment_contact_group_chat

    override fun loadLazyData() {
        adapter = GroupChatRecyclerAdapter(activity!!, groups)
        adapter!!.listener = object : GroupChatRecyclerAdapter.GroupChatActionListener {
            override fun onItemClick(position: Int, data: CroupChatData) {
                val group = data.group ?: return
                startActivity(Intent(activity, ChatActivity::class.java)
                        .putExtra("intent_to_chat_user_info", group.gid)
                        .putExtra("intent_to_chat_group", true))
            }

            override fun onTopClick(position: Int, data: CroupChatData) {
                data.switch = !data.switch
                adapter?.notifyItemChanged(position)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.group_recy).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.group_recy).adapter = adapter
        loadGroups()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /** A group dismissed (by the owner, or the members' dismiss event) or left goes from the page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupDeleted(bus: DeleteUserOrGroup) {
        if (bus.isGroup && view != null) loadGroups()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupDisbanded(bus: WyGroupDisbandBus) {
        if (bus.isDisband && view != null) loadGroups()
    }

    /** A group the user created, stored by the chat list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupCreated(bus: GroupChangedBus) {
        if (bus.isCreate && view != null) loadGroups()
    }

    override fun onVisibleChanged(isVisible: Boolean) {
        super.onVisibleChanged(isVisible)
        if (isVisible && adapter != null) {
            loadGroups()
        }
    }

    private fun loadGroups() {
        groups.clear()
        val saved = APP.getInstance()?.followDao?.loadVisible()
        if (saved != null) {
            for (group in saved) {
                groups.add(CroupChatData(group))
            }
        }
        adapter?.notifyDataSetChanged()
        // 8: the group page's empty image and text; 1 hides the tip, 4 shows it
        view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(8, if (groups.size > 0) 1 else 4)
    }

    /** Whether the page is in select mode. */
    fun resetState(): Boolean = selectMode

    fun setSelectMode(select: Boolean) {
        selectMode = select
    }

    /** Marks every row (true) or none (false). */
    fun selectAll(select: Boolean) {
        selectMode = select
        for (group in groups) {
            group.switch = select
        }
        adapter?.notifyDataSetChanged()
    }
}
