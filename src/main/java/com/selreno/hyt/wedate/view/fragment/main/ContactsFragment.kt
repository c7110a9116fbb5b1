/*
 * Runs the contacts screen: a ViewPager of four contact pages joined to a TabLayout with custom
 * tab views, and a header whose edit button, confirm button and top row change their action
 * depending on the page shown. currentPage, editMode and createGroupMode are state shared across
 * the methods. A page change goes through applyFragmentState, which leaves edit mode. The edit
 * button goes through handlePageEdit and toggleEditMode. Both paths end in switchPageState, which
 * pushes the mode into the group chat and blacklist pages by looking them up under their pager
 * tags. Friend requests arrive as EventBus events, are kept without duplicates in applyUids, shown
 * on a badge and stored per user in AppPrefs.
 */
package com.selreno.hyt.wedate.view.fragment.main

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R

import com.selreno.hyt.wedate.bean.bus.ContactRemindBus
import com.selreno.hyt.wedate.bean.bus.FriendsApplyBus
import com.selreno.hyt.wedate.bean.bus.OfflineApplyBus
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.DebugLog
import com.selreno.hyt.wedate.view.activity.AddFriendActivity
import com.selreno.hyt.wedate.view.activity.ContactSearchActivity
import com.selreno.hyt.wedate.view.activity.CreateGroupChatActivity
import com.selreno.hyt.wedate.view.activity.GroupManagerActivity
import com.selreno.hyt.wedate.view.activity.MainActivity
import com.selreno.hyt.wedate.view.activity.NewFriendsActivity
import com.selreno.hyt.wedate.view.adapter.pager.ContactPageAdapter
import com.selreno.hyt.wedate.view.fragment.BaseFragment
import com.selreno.hyt.wedate.view.fragment.contacts.ContactBlacklistFragment
import com.selreno.hyt.wedate.view.fragment.contacts.ContactGroupChatFragment
import com.selreno.hyt.wedate.view.fragment.contacts.ContactPhoneContactFragment
import com.selreno.hyt.wedate.view.fragment.contacts.FriendListFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * Subscribes to three EventBus event types and listens to its own header views, tabs and pager.
 */
class ContactsFragment : BaseFragment(), View.OnClickListener {


    /**
     * True while multi-select is open. setEditMode writes it, and applyFragmentState and the
     * new_friends click also clear it directly, so a page change always leaves it false.
     */
    private var editMode = false
    /**
     * Starts as Normal, which handlePageEdit ignores, until applyFragmentState sets it from the
     * page shown. onClick reads it to decide what the edit button and the top row do.
     */
    private var currentPage = ContactPage.Normal
    private lateinit var pageAdapter: ContactPageAdapter
    /**
     * Pages in pager order. Positions 1 and 3 must stay the group chat and blacklist pages,
     * because onGroupChatTop and onBlackManager look them up by those fixed indices.
     */
    private val fragments = arrayListOf<Fragment>()
    private val tabTitles = arrayListOf<String>()
    private var unreadBadge: Badge? = null
    /**
     * Uids of friend requests received while this screen lives. The contains() check in
     * onFriendsApply keeps entries unique, so its size is the count the badge goes back to when
     * edit mode closes.
     */
    private val applyUids = arrayListOf<Long>()
    /**
     * Set true only by updateTypeText when switchPageState shows the group chat page in edit mode.
     * While true, the new_friends row starts a group chat instead of opening new friends.
     */
    private var createGroupMode = false
    /**
     * Set by onNewContactData when a positive count arrives. The add_frid click passes it to
     * AddFriendActivity, then clears it and hides the dot.
     */
    private var hasNewContactData = false
    /**
     * Read by index alongside tabTitles in the initData loop, which only uses the first
     * fragments.size entries.
     */
    private val tabIcons = arrayListOf(
            R.mipmap.btn_cont_fred,
            R.mipmap.btn_cont_group,
            R.mipmap.btn_cont_telcont,
            R.mipmap.btn_cont_blacklist,
            R.mipmap.btn_cont_blacklist
    )


    // TabLayout
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(p0: TabLayout.Tab?) {
        }

        // Only recolours the custom title set in initData. Tabs without a custom view are skipped
        // by the safe calls.
        override fun onTabUnselected(p0: TabLayout.Tab?) {
            p0?.customView?.findViewById<TextView>(R.id.tv_title)?.setTextColor(ContextCompat.getColor(activity!!, R.color.color_8a8a90))

        }

        // These callbacks fire only on a change, so initData sets the starting colours of every
        // tab itself.
        override fun onTabSelected(p0: TabLayout.Tab?) {
            p0?.customView?.findViewById<TextView>(R.id.tv_title)?.setTextColor(ContextCompat.getColor(activity!!, R.color.color_007efa))
        }

    }

    override fun initView(parentView: View, savedInstanceState: Bundle?) {
        super.initView(parentView, savedInstanceState)

        // Registered here and unregistered only in onDestroy. The three @Subscribe handlers run on
        // the main thread for that whole span.
        EventBus.getDefault().register(this)


        // 新朋友数量角标
        unreadBadge = QBadgeView(activity)
                .bindTarget(view?.findViewById<View>(R.id.number))

        // Attached to the number view. It starts at applyUids.size, which is 0 unless events have
        // already arrived.
        unreadBadge?.setBadgeTextSize(12f, true)
        unreadBadge?.setBadgeGravity(Gravity.END or Gravity.CENTER_VERTICAL)
        unreadBadge?.setBadgeNumber(applyUids.size)
    }

    override fun initData() {
        super.initData()

        // 初始化TabLayout
        tabTitles.add(getString(R.string.string_friend))
        // Titles line up with the fragments list by index.
        tabTitles.add(getString(R.string.string_group_chat))
        tabTitles.add(getString(R.string.string_phone_friend))
        tabTitles.add(getString(R.string.string_blacklist))
        tabTitles.add("测试")
        // This order fixes indices used elsewhere: 0 for refreshFriendList, 1 for onGroupChatTop
        // and 3 for onBlackManager.
        fragments.add(FriendListFragment())
        fragments.add(ContactGroupChatFragment())
        fragments.add(ContactPhoneContactFragment())
        fragments.add(ContactBlacklistFragment())

        // Built with the activity's fragment manager, the same manager switchPageState and the on*
        // helpers search for page tags.
        pageAdapter = ContactPageAdapter(activity!!.supportFragmentManager, fragments)
        view?.findViewById<ViewPager>(R.id.pager).let {
            it?.adapter = pageAdapter
        }

        view?.findViewById<TabLayout>(R.id.tab).let {
            // setupWithViewPager rebuilds the tabs from the adapter, so the custom views below
            // must be applied after this call.
            it?.setupWithViewPager(view?.findViewById(R.id.pager))
        }
        for (index in 0 until fragments.size) {
            val tab = view?.findViewById<TabLayout>(R.id.tab).let { it?.getTabAt(index) }
            tab?.setCustomView(R.layout.item_contact_tablayout_tab)
            val customView = tab?.customView
            val tvTitle = customView?.findViewById<TextView>(R.id.tv_title)
            val ivIcon = customView?.findViewById<ImageView>(R.id.icon)
            ivIcon?.setImageResource(tabIcons[index])
            tvTitle?.text = tabTitles[index]
            // Only tab 0 starts blue, matching the pager being set to item 0 below.
            if (index == 0) {
                tvTitle?.setTextColor(ContextCompat.getColor(activity!!, R.color.color_007efa))
            } else {
                tvTitle?.setTextColor(ContextCompat.getColor(activity!!, R.color.color_8a8a90))
            }
        }
        view?.findViewById<ViewPager>(R.id.pager).let {
            it?.currentItem = 0
        }
        var tab = view?.findViewById<TabLayout>(R.id.tab)?.getTabAt(0)
        // applyFragmentState is called directly so currentPage becomes FriendFragment and the edit
        // label matches page 0 without waiting for a page change.
        tab!!.select()
        applyFragmentState(fragments[0])

        // 组合远端通知
        applyUids.addAll((activity as MainActivity).getPendingFriendUids())
        // Uids still pending in MainActivity are added to the list and shown on the badge.
        if (!applyUids.isEmpty())
            unreadBadge?.setBadgeNumber(applyUids.size)

        // Runs last, so a count stored for this user replaces the badge value just set from
        // applyUids.
        loadNewFriendCount()
    }

    override fun initListeners() {
        super.initListeners()
        // Removed again in onDestroy.
        view?.findViewById<TabLayout>(R.id.tab)?.addOnTabSelectedListener(tabSelectedListener)
        view?.findViewById<TextView>(R.id.contacts_edit)?.setOnClickListener(this)
        view?.findViewById<ConstraintLayout>(R.id.new_friends)?.setOnClickListener(this)
        view?.findViewById<Button>(R.id.add_frid)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.confirm)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.search)?.setOnClickListener(this)
        view?.findViewById<ViewPager>(R.id.pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            // Every swipe or tab tap lands here and closes edit mode for the newly shown page.
            override fun onPageSelected(p0: Int) {
                applyFragmentState(fragments[p0])
            }

        })


    }


    override fun getLayoutResId(): Int {
        return R.layout.fragment_main_contacts
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.contacts_edit -> handlePageEdit(currentPage)
            R.id.add_frid -> {
                // The extra carries the flag before it is cleared below.
                startActivity(Intent(activity, AddFriendActivity::class.java).putExtra("intent_contact_new_data", hasNewContactData))
                if (hasNewContactData) {
                    hasNewContactData = false
                    this.view?.findViewById<ImageView>(R.id.new_remind)?.visibility = View.GONE
                }
            }
            R.id.search -> startActivity(Intent(activity, ContactSearchActivity::class.java))
            R.id.new_friends -> {

                // Example: on the group chat page with edit mode open, createGroupMode is true, so
                // the row closes edit mode and opens CreateGroupChatActivity. In any other case it
                // opens new friends and clears the badge.
                if (currentPage == ContactPage.GroupChatFragment) {
                    if (createGroupMode) {
                        setEditMode(false)
                        editMode = false
                        this.view?.findViewById<Button>(R.id.add_frid)?.visibility = View.VISIBLE
                        this.view?.findViewById<TextView>(R.id.confirm)?.visibility = View.GONE
                        // switchPageState(false, false) also sets createGroupMode back to false
                        // through updateTypeText(Normal), so the next tap opens new friends.
                        switchPageState(editMode, false)
                        startActivity(Intent(activity, CreateGroupChatActivity::class.java))
                    } else {
                        openNewFriends()
                    }
                } else {
                    openNewFriends()
                }

            }
            // setEditMode(false) has just cleared editMode, so show is false. reset=true reaches
            // setSelectMode and setFlatMode, whereas closing through toggleEditMode passes false.
            R.id.confirm -> {
                setEditMode(false)
                switchPageState(editMode, true)
            }
        }
    }


    /*
    * 好友申请
    * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFriendsApply(bus: FriendsApplyBus) {
        Log.d("xh", "code:" + bus.code)
        when (bus.code) {
            Constants.requestCodeA -> {
                // Example: applyUids is [5, 9] and the badge shows 2. A request from uid 9 is
                // ignored. A request from uid 12 makes the badge 3 and stores 3.
                if (applyUids.contains(bus.uid)) return

                applyUids.add(bus.uid)
                unreadBadge?.setBadgeNumber(applyUids.size)
                // Stored so loadNewFriendCount can restore the number when the screen is built
                // again.
                saveNewFriendCount(applyUids.size)
            }
            // Events with this code are received but change nothing.
            Constants.requestCodeB -> {

            }
        }
    }

    /**
     * The list, badge and stored count are all reset before the activity starts, so counting
     * starts again from zero.
     */
    private fun openNewFriends() {
        applyUids.clear()
        unreadBadge?.setBadgeNumber(0)
        saveNewFriendCount(0)
        startActivity(Intent(activity, NewFriendsActivity::class.java))
    }

    /**
     * Called on every page change. Each branch sets currentPage and, if edit mode is open, closes
     * it without reset before updating the header.
     */
    private fun applyFragmentState(fragment: Fragment) {

        if (fragment is FriendListFragment) {
            // The friend page sets a literal label instead of calling updateEditText, because its
            // edit button opens GroupManagerActivity rather than toggling multi-select.
            view?.findViewById<TextView>(R.id.contacts_edit)?.text = "分组"
            currentPage = ContactPage.FriendFragment
            if (editMode) {
                view?.findViewById<Button>(R.id.add_frid)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.confirm)?.visibility = View.GONE
                switchPageState(false, false)
                editMode = false
            }
            fragment.resetState()
        } else if (fragment is ContactGroupChatFragment) {
            currentPage = ContactPage.GroupChatFragment
            if (editMode) {
                view?.findViewById<Button>(R.id.add_frid)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.confirm)?.visibility = View.GONE
                switchPageState(false, false)
                editMode = false
            }
            // editMode is always false by this point, so updateEditText picks the non-edit label.
            updateEditText()
        } else if (fragment is ContactPhoneContactFragment) {
            currentPage = ContactPage.PhoneFragment
            if (editMode) {
                view?.findViewById<Button>(R.id.add_frid)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.confirm)?.visibility = View.GONE
                switchPageState(false, false)
                editMode = false
            }
            updateEditText()
        } else if (fragment is ContactBlacklistFragment) {
            currentPage = ContactPage.BlackFragment
            if (editMode) {
                view?.findViewById<Button>(R.id.add_frid)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.confirm)?.visibility = View.GONE
                switchPageState(false, false)
                editMode = false
            }
            updateEditText()
        }
    }


    /**
     * 切换UI
     */
    private fun updateEditText() {
        // These literal labels are separate from the R.string.string_back and string_edit texts
        // that setEditMode writes. Whichever method runs last decides the label.
        if (editMode) {
            view?.findViewById<TextView>(R.id.contacts_edit)?.text = "取消"
        } else {
            view?.findViewById<TextView>(R.id.contacts_edit)?.text = "编辑"
        }
    }

    /**
     * The phone page and Normal do nothing.
     */
    private fun handlePageEdit(page: ContactPage) {
        when (page) {
            ContactPage.FriendFragment -> startActivity(Intent(activity, GroupManagerActivity::class.java))
            ContactPage.GroupChatFragment -> {
                toggleEditMode()
            }
            ContactPage.BlackFragment -> {
                toggleEditMode()
            }
            ContactPage.PhoneFragment -> {
            }
            ContactPage.Normal -> {
            }
        }
    }

    /**
     * 切换多选模式
     */
    private fun toggleEditMode() {
        if (!editMode) {
            // Passes 0 while multi-select is open; switchPageState shows applyUids.size again when
            // it closes.
            unreadBadge?.setBadgeNumber(0)
            setEditMode(true)
        } else {
            setEditMode(false)
        }
        // setEditMode has just flipped editMode. Turning on shows the page's multi-select, and
        // turning off closes it with reset false.
        switchPageState(editMode, false)

    }

    /**
     * 切换显示状态 show true显示多选
     */
    private fun switchPageState(show: Boolean, reset: Boolean) {

        if (show) {
            // The tag follows the "android:switcher:<pager id>:<position>" form that
            // FragmentPagerAdapter uses. If no fragment matches, current is null and no branch
            // runs.
            val current = activity!!.supportFragmentManager.findFragmentByTag("android:switcher:" + view?.findViewById<ViewPager>(R.id.pager)?.id + ":" + view?.findViewById<ViewPager>(R.id.pager)?.currentItem)
            if (current is FriendListFragment) {
                view?.findViewById<TextView>(R.id.title)?.text = this.getString(R.string.main_bottom_navigation_contact)
                updateTypeText(ContactPage.FriendFragment)
                // The friend and phone pages force both the group chat and blacklist pages out of
                // their modes.
                onGroupChatTop(false, false)
                onBlackManager(false, false)

            } else if (current is ContactGroupChatFragment) {
                view?.findViewById<TextView>(R.id.title)?.text = this.getString(R.string.group_manager)
                updateTypeText(ContactPage.GroupChatFragment)
                // Only the group chat page is switched on, and the blacklist page is left as it
                // is.
                onGroupChatTop(show, reset)

            } else if (current is ContactPhoneContactFragment) {
                view?.findViewById<TextView>(R.id.title)?.text = this.getString(R.string.phone_contact)
                updateTypeText(ContactPage.PhoneFragment)
                onGroupChatTop(false, false)
                onBlackManager(false, false)

            } else if (current is ContactBlacklistFragment) {
                view?.findViewById<TextView>(R.id.title)?.text = this.getString(R.string.black_list_manager)
                updateTypeText(ContactPage.BlackFragment)
                // Only the blacklist page is switched on, and the group chat page is left as it
                // is.
                onBlackManager(show, reset)

            }
        } else {
            // Closing edit mode, on any path, shows the badge again and resets both the group chat
            // page and the blacklist page, whichever is showing.
            unreadBadge?.setBadgeNumber(applyUids.size)
            view?.findViewById<TextView>(R.id.title)?.text = this.getString(R.string.main_bottom_navigation_contact)
            updateTypeText(ContactPage.Normal)
            onGroupChatTop(show, reset)
            onBlackManager(show, reset)

        }

    }


    /**
     * onGroupChatTop
     */
    private fun onGroupChatTop(show: Boolean, reset: Boolean) {
        DebugLog.error("==== >> onGroupChatTop switch:" + show + " ")
        // Fixed position 1 means the group chat page is found even when another page is showing.
        val current = activity!!.supportFragmentManager.findFragmentByTag("android:switcher:" + view?.findViewById<ViewPager>(R.id.pager)?.id + ":" + 1)
        if (current is ContactGroupChatFragment) {
            if (show) {
                // Showing: selectAll(true) runs only when resetState() returns false. Hiding:
                // setSelectMode(reset) and selectAll(false) run only when it returns true.
                if (!current.resetState()) {
                    current.selectAll(true)

                }
            } else {
                if (current.resetState()) {
                    current.setSelectMode(reset)
                    current.selectAll(false)
                }
            }
        }
    }

    /**
     * onBlackManager
     */
    private fun onBlackManager(show: Boolean, reset: Boolean) {
        DebugLog.error("==== >> onBlackManager switch:" + show + " ")
        // Fixed position 3, the blacklist page. It follows the same resetState() test as
        // onGroupChatTop, with setFlatMode and applyFilter in place of the select calls.
        val current = activity!!.supportFragmentManager.findFragmentByTag("android:switcher:" + view?.findViewById<ViewPager>(R.id.pager)?.id + ":" + 3)
        if (current is ContactBlacklistFragment) {
            if (show) {
                if (!current.resetState()) {
                    current.applyFilter(true)

                }
            } else {
                if (current.resetState()) {
                    current.setFlatMode(reset)
                    current.applyFilter(false)
                }
            }
        }
    }

    /**
     * 切换右上角编辑确定状态
     */
    private fun setEditMode(open: Boolean) {
        // Changes only editMode and the header buttons. Page content follows only when the caller
        // also calls switchPageState.
        if (open) {
            editMode = true
            view?.findViewById<TextView>(R.id.contacts_edit)?.text = getActivity()!!.getResources().getString(R.string.string_back)
            view?.findViewById<Button>(R.id.add_frid)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.confirm)?.visibility = View.VISIBLE


        } else {
            editMode = false
            view?.findViewById<TextView>(R.id.contacts_edit)?.text = getActivity()!!.getResources().getString(R.string.string_edit)
            view?.findViewById<Button>(R.id.add_frid)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.confirm)?.visibility = View.GONE

        }
    }

    /**
     * Besides the top-row text and icon, this is the only place that sets createGroupMode, which
     * onClick reads.
     */
    private fun updateTypeText(page: ContactPage) {
        if (page == ContactPage.GroupChatFragment) {

            createGroupMode = true
            val drawable = ContextCompat.getDrawable(context!!, R.mipmap.btn_group_team)
            view?.findViewById<TextView>(R.id.type_text)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            view?.findViewById<TextView>(R.id.type_text)?.text = getString(R.string.create_group_chat)
            view?.findViewById<TextView>(R.id.type_text)?.setTextColor(ContextCompat.getColor(context!!, R.color.color_007EFA))


        } else {
            createGroupMode = false
            view?.findViewById<TextView>(R.id.type_text)?.text = getString(R.string.new_friend)
            view?.findViewById<TextView>(R.id.type_text)?.setTextColor(ContextCompat.getColor(context!!, R.color.colorBlack))
            view?.findViewById<TextView>(R.id.type_text)?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }


    /**
     * Normal is the starting value and the header state used while no page is in edit mode.
     */
    enum class ContactPage {
        FriendFragment,
        GroupChatFragment,
        PhoneFragment,
        BlackFragment,
        Normal,
    }


    /*
    * 通讯录变化
    * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewContactData(bus: ContactRemindBus) {
        when (bus.code) {
            // Only events with this code and a positive number show the dot. Zero or negative
            // numbers leave the current flag as it is.
            Constants.sequenceA.toInt() -> if (bus.number > 0) {
                hasNewContactData = true
                view?.findViewById<ImageView>(R.id.new_remind)?.visibility = View.VISIBLE
            }
        }

    }

    /**
     * 本地保存通知通知数据
     */
    private fun saveNewFriendCount(count: Int) {
        // The key is built per user. A null user info concatenates to "up_newfriend_null".
        AppPrefs.put("up_newfriend_" + APP.getUserInfo()?.uid, count)
    }

    private fun loadNewFriendCount() {
        if (AppPrefs.contains("up_newfriend_" + APP.getUserInfo()?.uid)) {
            // Read only when the key exists. The cast expects an Int, which is what
            // saveNewFriendCount writes.
            val count = AppPrefs.get("up_newfriend_" + APP.getUserInfo()?.uid, 0) as Int
            unreadBadge?.setBadgeNumber(count)
        }
    }


    /*
    * 离线添加好友通知
    * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOfflineApply(event: OfflineApplyBus) {
        // Example: applyUids holds 2 uids and 3 offline uids arrive, so the badge shows 5.
        // applyUids is not changed, so closing edit mode shows 2 again.
        if (event.code == Constants.requestCodeA) {
            if (event.uids.size > 0) {
                val count = applyUids.size + event.uids.size
                unreadBadge?.setBadgeNumber(count)
            }
        }
    }

    /**
     * Does nothing unless the friend page is the one showing. It relies on index 0 holding the
     * FriendListFragment.
     */
    fun refreshFriendList() {
        if (currentPage == ContactsFragment.ContactPage.FriendFragment) {
            val fragment = fragments[0]
            if (fragment is FriendListFragment) {
                fragment.resetState()
            }
        }
    }

    /**
     * The tab listener is removed only if the view still exists. The isRegistered check makes sure
     * only a registered subscriber is unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<TabLayout>(R.id.tab)?.removeOnTabSelectedListener(tabSelectedListener)
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * Adds nothing to super. The subscriber and the tab listener are released in onDestroy
     * instead.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
