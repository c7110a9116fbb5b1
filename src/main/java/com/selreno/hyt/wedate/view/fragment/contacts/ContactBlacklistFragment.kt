/*
 * Shows the user's blacklist as a letter-indexed list and keeps it in step with the server. On
 * first display it draws the DBFriend records already in the DAO, then pages through the server
 * list with fetchFriends and loadUserInfos, saving profiles into the DAO and redrawing from it
 * when paging ends. loadContacts and ContactListLoader turn DAO records into sorted sections off
 * the main thread, and buildIndex feeds the index bar. A DBFriend's verified flag marks a row for
 * removal: applyFilter either sends every marked uid to the server or clears all marks.
 */
package com.selreno.hyt.wedate.view.fragment.contacts

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R

import com.selreno.hyt.wedate.bean.ContactBlackBean
import com.selreno.hyt.wedate.bean.bus.BlackListBus
import com.selreno.hyt.wedate.callback.ProtoResponseCallback
import com.selreno.hyt.wedate.callback.UserListCallback
import com.selreno.hyt.wedate.dao.DBFriend
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.ContactIndexHelper
import com.selreno.hyt.wedate.tools.ContactPinyinConverter
import com.selreno.hyt.wedate.tools.SectionItem
import com.selreno.hyt.wedate.tools.cn.StickyHeaderDecoration
import com.selreno.hyt.wedate.view.adapter.recycler.BlackListRecyclerAdapter
import com.selreno.hyt.wedate.view.custom.IndexBarView
import com.selreno.hyt.wedate.view.custom.contact.ContactErrorView
import com.selreno.hyt.wedate.view.fragment.LazyLoadFragment
import com.selreno.hyt.wedate.view.model.FriendNetworkModel
import com.google.protobuf.GeneratedMessageV3
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import www.dittor.chat.Pbct
import www.dittor.chat.Pbfriend

class ContactBlacklistFragment: LazyLoadFragment() {

    private var recyclerView: RecyclerView? = null
    private var indexBar: IndexBarView? = null

    private var adapter: BlackListRecyclerAdapter? = null
    private var headerDecoration: StickyHeaderDecoration? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Rebuilt by every loadContacts call; only the latest subscription is kept for disposal in
     * onDestroy.
     */
    private var contactsObservable: Observable<ArrayList<SectionItem<ContactBlackBean>>>? = null
    private var contactsDisposable: Disposable? = null
    /**
     * Set in initData; until then setUserVisibleHint does no reload.
     */
    private var loaded = false
    /**
     * Set by onUpdateBlackList and cleared after the reload, so several events while hidden cause
     * a single reload.
     */
    private var blackListChanged = false
    private var tipLayout: ConstraintLayout? = null
    private var tipText: TextView? = null
    /**
     * Read from the per-user prefs key in restorePageAndLoad and passed unchanged to every page
     * request.
     */
    private var savedPosition = 0
    /**
     * Reset to 0 by restorePageAndLoad, sent with each page request, and written back to the prefs
     * key when paging ends.
     */
    private var pageOffset = 0
    /**
     * Paging cursor sent as the LimitID id; 0 starts from the beginning, and each response moves
     * it to tm or to a friend id from the page.
     */
    private var lastFriendId: Long = 0
    /**
     * True when the last page came back full, which tells loadUserInfos to request another page.
     */
    private var hasMore = false

    private val friendNetworkModel = FriendNetworkModel()

    /**
     * Accumulates every fetched page and is never cleared, so each profile request covers all
     * friends gathered so far.
     */
    private var friendList = ArrayList<Pbfriend.FriendInfo>()

    /** 切换开关状态 */
    private var filtering = false
    /** 是否为平级模式 */
    private var flatMode = false

    private val className = javaClass.name
    /**
     * Full sorted result of the last load; applyFilter refills displayedContacts from it when the
     * switch turns off.
     */
    private var allContacts = ArrayList<SectionItem<ContactBlackBean>>()
    /**
     * The list object handed to the adapter; it is cleared and refilled in place, never
     * reassigned.
     */
    private var displayedContacts = ArrayList<SectionItem<ContactBlackBean>>()
    /**
     * One entry per row, repeats included; buildIndex passes only distinct values to the index
     * bar.
     */
    private var indexLetters = ArrayList<String>()
    /** 每页拉取好友数量 */
    private val limit = 30

    /**
     * Returns the first birthday entry, or 0 when the list is empty instead of failing on index 0;
     * the result is stored in DBFriend's count field.
     */
    private fun getFirstBirthday(userInfo: Pbct.UserInfo): Int {
        return if (userInfo.birthdayCount > 0) userInfo.birthdayList[0] else 0
    }

    /**
     * The isRegistered check keeps a recreated view from registering twice; onDestroy unregisters.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.black_recy)
        indexBar = view.findViewById(R.id.black_indexBar)
        tipLayout = view.findViewById(R.id.tip_lay)
        tipText = view.findViewById(R.id.textView_tip)

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    override fun initData() {
        super.initData()
        loaded = true
    }

    /**
     * Draws the cached DAO records at once, then starts a fresh server sync that redraws when it
     * finishes.
     */
    override fun loadLazyData() {
        loadBlackListFromDb()
        restorePageAndLoad()
    }

    override fun initListeners() {
        super.initListeners()
        // Scans for the first row whose own index letter equals the tapped one and puts it at the
        // top with zero offset; nothing scrolls when no row matches.
        indexBar!!.setOnIndexBarChangedListener(object : IndexBarView.OnIndexBarChangedListener{
            override fun onIndexChanged(index: String?) {
                Log.d(className, index)
                val size = displayedContacts.size
                for (i in 0 until size) {
                    val item = displayedContacts[i]
                    if (index == item.getIndexLetter().toString()) {
                        layoutManager?.scrollToPositionWithOffset(i, 0)
                        return
                    }
                }
            }
        })

        view!!.findViewById<ContactErrorView>(R.id.errorView).setBtnonClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Acts only in state 6, which showRetryState sets for an empty list after a failed
                // fetch; it switches to state 3 and restarts paging from the first page.
                if (view!!.findViewById<ContactErrorView>(R.id.errorView).getCurrentState() == 6) {
                    view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(10, 3)
                    restorePageAndLoad()
                }
            }
        })


    }

    /**
     * With rows on screen the error view gets state 1; with none it gets state 4.
     */
    private fun showEmptyState() {
        if (displayedContacts.size > 0) {
            view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(10, 1)
        } else {
            view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(10, 4)
        }

    }

    /**
     * Same rule as showEmptyState, but an empty list gets state 6, the only state the retry button
     * accepts.
     */
    private fun showRetryState() {
        if (displayedContacts.size > 0) {
            view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(10, 1)
        } else {
            view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(10, 6)
        }
    }

    /** 初始化 RecyclerView 适配器与吸顶标题 */
    private fun initAdapter() {
        // Runs once, from the first loadContacts result; the sticky headers read their sections
        // from this adapter.
        layoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = layoutManager
        adapter = BlackListRecyclerAdapter(activity!!, displayedContacts)
        recyclerView?.adapter = adapter
        headerDecoration = StickyHeaderDecoration(adapter)
        recyclerView?.addItemDecoration(headerDecoration!!)
        // A delete click marks the DAO record verified, the set removeBlacklistedFriends later
        // sends, and drops the row from the adapter; the record stays in the DAO, and a missing
        // record only skips the mark.
        adapter?.listener = object :BlackListRecyclerAdapter.OnBlackItemClickListener{
            override fun onDeleteClick(position: Int, uid: Long, delete: Boolean) {
                if (delete) {
                    val userInfo = APP.getInstance()?.messageDao?.queryById(uid)
                    userInfo?.let {
                        it.setVerified(true)
                        APP.getInstance()?.messageDao?.update(it)
                    }
                    adapter!!.removeItem(position)
                }

            }
        }
    }

    private fun loadContacts(list: ArrayList<ContactBlackBean>) {
        // Conversion and sorting run on an io thread; the result arrives on the main thread, where
        // the lists, adapter and index bar are touched.
        contactsObservable = Observable.create(ContactListLoader(list))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val observer = object : Observer<ArrayList<SectionItem<ContactBlackBean>>> {
            override fun onSubscribe(d: Disposable) {
                contactsDisposable = d
            }
            override fun onNext(cnPinYins: ArrayList<SectionItem<ContactBlackBean>>) {
                // Clears and refills the existing lists so the object given to the adapter stays
                // the same.
                displayedContacts.clear()
                allContacts.clear()
                allContacts.addAll(cnPinYins)
                displayedContacts.addAll(allContacts)
                showEmptyState()
                // The first result creates the adapter; later results only refresh it.
                if (adapter == null) {
                    initAdapter()
                } else {
                    adapter?.notifyDataSetChanged()
                }
                buildIndex(cnPinYins)
            }
            // Errors are dropped, so a failed conversion leaves the previous list on screen.
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        }
        contactsObservable?.subscribe(observer)
    }

    /** 恢复分页游标并加载好友列表（从 offset=0 开始） */
    private fun restorePageAndLoad() {
        // The key is per user (prefix plus uid), defaulting to 0; cursor and offset reset so
        // paging starts over.
        savedPosition = AppPrefs.get("up_bla_" + APP.getUserInfo()!!.uid.toString(), 0) as Int
        lastFriendId = 0
        pageOffset = 0
        fetchFriends(savedPosition, pageOffset)
    }

    /** 拉取一页好友列表，并在成功后以分页游标方式继续拉取 */
    private fun fetchFriends(position: Int, offset: Int) {
        // Each request asks for limit (30) friends after the cursor lastFriendId.
        val limitID = Pbct.LimitID.newBuilder().setCount(limit).setId(lastFriendId).build()
        friendNetworkModel.queryFriendList(2, position, offset, limitID,  object : ProtoResponseCallback {
            override fun onProtoResponse(isSuccessful: Boolean, errorCode: Int, responseMessage: GeneratedMessageV3?) {
                if (isSuccessful) {
                    if (errorCode == 0) {
                        val resp =  (responseMessage as Pbfriend.FriendsQueryListResponse)
                        // tm sets the cursor first, but a non-empty page overrides it below.
                        lastFriendId = resp.tm.toLong()
                        val data = resp.friendsList
                        if (data != null && data.isNotEmpty()) {
                            // A full page means more may follow: 30 results give true, 12 give
                            // false.
                            hasMore = data.size >= limit
                            friendList.addAll(data)
                            // Rising first two ids make the cursor the last id, otherwise the
                            // first, single-friend pages included; ids 5, 8, 11 and ids 11, 8, 5
                            // both give 11.
                            if (data.size > 1 && data[0].id < data[1].id) {
                                lastFriendId = data[data.size - 1].id
                            } else {
                                lastFriendId = data[0].id
                            }

                        } else {
                            // An empty page ends paging: pageOffset is saved, the list redraws
                            // from the DAO, and no profile request is made.
                            hasMore = false
                            AppPrefs.put("up_bla_" + APP.getUserInfo()!!.uid.toString(), pageOffset)
                            loadBlackListFromDb()
                            showEmptyState()
                            return
                        }
                        // Built from the accumulated friendList, so it includes earlier pages, not
                        // only this one.
                        val uidList = ArrayList<Long>()
                        for (friendInfo in friendList) {
                            uidList.add(friendInfo.fid)
                        }
                        loadUserInfos(uidList)
                    } else {
                        //拉取失败
                        showRetryState()
                    }
                } else {
                    //拉取失败
                    showRetryState()
                }
            }
        })
    }

    private fun loadUserInfos(uids: ArrayList<Long>) {
        friendNetworkModel.queryMembers(uids, object : UserListCallback {
            override fun onUserListLoaded(isSuccessful: Boolean, userInfos: ArrayList<Pbct.UserInfo>?) {
                // A successful call with null userInfos throws; an empty or failed result stops
                // paging and only refreshes the error state.
                if (isSuccessful && userInfos!!.isNotEmpty()) {
                    for (userInfo in userInfos) {
                        // Existing records keep their verified flag and get fresh name, avatar
                        // (stored as note), gender and first birthday; new records start
                        // unverified.
                        val userInfoExists = APP.getInstance()?.messageDao?.queryById(userInfo.uid)
                        if (userInfoExists != null) {
                            userInfoExists.setName(userInfo.name)
                            userInfoExists.setCount(getFirstBirthday(userInfo))
                            userInfoExists.setNote(userInfo.avatar)
                            userInfoExists.setGender(userInfo.gender)
                            APP.getInstance()?.messageDao?.update(userInfoExists)
                        } else {
                            val friend = DBFriend()
                            val result = friend.setUid(userInfo.uid).setName(userInfo.name).setNote(userInfo.avatar).setGender(userInfo.gender).setCount(getFirstBirthday(userInfo)).setVerified(false)
                            APP.getInstance()?.messageDao?.insert(result)
                        }
                    }
                    // Each finished profile load triggers the next page until a short page clears
                    // hasMore; only then does the list redraw from the DAO.
                    if (hasMore) {
                        fetchFriends(savedPosition, pageOffset)
                    } else {
                        AppPrefs.put("up_bla_" + APP.getUserInfo()!!.uid.toString(), pageOffset)
                        loadBlackListFromDb()
                    }
                } else {
                    showEmptyState()
                }
            }
        })
    }

    private fun loadBlackListFromDb() {
        // Each DBFriend becomes a row whose switch mirrors its verified flag; a null or empty
        // result still calls loadContacts with an empty list, clearing the screen.
        val friendList = APP.getInstance()?.messageDao?.loadAll(DBFriend::class.java)
        val temp = ArrayList<ContactBlackBean>()
        friendList?.let {
            if (friendList.isNotEmpty()) {
                for (friend in friendList) {
                    val contact = ContactBlackBean()
                    contact.setUser(friend)
                    contact.setSwitch(friend.isVerified())
                    temp.add(contact)
                }
            }
        }
        loadContacts(temp)
    }

    /**
     * 从外部接收切换请求。
     * @param checked 目标开关状态
     */
    fun applyFilter(checked: Boolean) {
        if (displayedContacts.size < 0) return
        // Does nothing until the first load has created the adapter.
        val adapter = adapter ?: return
        adapter.setAllSwitches(checked)
        // Flat mode or a switch turned on sends all marked friends for removal; turning it off
        // outside flat mode restores the full list and clears every mark.
        if (flatMode || checked) {
            indexLetters.clear()
            buildIndex(displayedContacts)
            removeBlacklistedFriends()
        } else {
            displayedContacts.clear()
            adapter.notifyItemRangeRemoved(0, displayedContacts.size)
            displayedContacts.addAll(allContacts)
            adapter.notifyDataSetChanged()
            resetSwitches()
        }
        // Stored only after the branch runs; resetState returns it.
        filtering = checked
        showEmptyState()
    }

    /** 设置平级模式 */
    fun setFlatMode(flat: Boolean) {
        // With flat mode on, applyFilter takes the removal path even when the switch is off.
        flatMode = flat
    }

    /** 构建 IndexBarView 索引列表 */
    private fun buildIndex(list: ArrayList<SectionItem<ContactBlackBean>>) {
        // Builds one letter per row in list order, mapping letters ContactIndexHelper rejects to
        // its default index; distinct keeps first appearances, so rows A, A, B give A, B.
        indexLetters.clear()
        for (i in list.indices) {
            // 不匹配的首字母归入默认索引
            val match = ContactIndexHelper.matches(list[i].getIndexLetter().toString())
            if (!match) {
                indexLetters.add(ContactIndexHelper.getDefaultIndex())
            } else {
                indexLetters.add(list[i].getIndexLetter().toString())
            }
        }
        indexBar!!.setIndexs(indexLetters.distinct())
    }

    /** 重置所有已验证状态 */
    private fun resetSwitches() {
        // Clears the mark on every DAO record, writing back only records that had it set.
        val friends = APP.getInstance()?.messageDao?.loadAll(DBFriend::class.java)
        friends?.let {
            for (f in friends) {
                if (f.isVerified()) {
                    f.setVerified(false)
                    APP.getInstance()?.messageDao?.update(f)
                }
            }
        }
    }

    /** 向服务器提交移除黑名单请求 */
    private fun removeBlacklistedFriends() {
        // A null DAO result returns early; with no marked friends nothing is sent and no toast
        // appears.
        val allFriends = APP.getInstance()?.messageDao?.loadAll(DBFriend::class.java) ?: return
        val removeList = ArrayList<Long>()
        for (friend in allFriends) {
            if (friend.isVerified()) {
                removeList.add(friend.uid)
            }
        }
        if (removeList.size > 0) {
            friendNetworkModel.removeFriends(removeList, 2, object : ProtoResponseCallback {
                override fun onProtoResponse(isSuccessful: Boolean, errorCode: Int, responseMessage: GeneratedMessageV3?) {
                    // Records are deleted from the DAO only after the server confirms;
                    // displayedContacts is not rebuilt here, the adapter is only notified.
                    if (isSuccessful && errorCode == 0) {
                        for (uid in removeList) {
                            APP.getInstance()?.messageDao?.queryById(uid)?.let {
                                APP.getInstance()?.messageDao?.delete(it)
                            }
                        }
                        adapter!!.notifyDataSetChanged()
                        showToast(activity!!, "移除黑名单成功")
                    } else {
                        showToast(activity!!, "操作失败")
                    }
                }
            })
        }
    }

    /** 返回当前开关状态 */
    fun resetState(): Boolean = filtering

    /**
     * Runs on the subscribing io thread: converts beans into section items, sorts them by their
     * natural order, emits one list and completes.
     */
    private class ContactListLoader(private val list: ArrayList<ContactBlackBean>) :
        ObservableOnSubscribe<ArrayList<SectionItem<ContactBlackBean>>> {
        override fun subscribe(emitter: ObservableEmitter<ArrayList<SectionItem<ContactBlackBean>>>) {
            val temp = ContactPinyinConverter.convert(list)
            temp.sort()
            emitter.onNext(temp)
            emitter.onComplete()
        }
    }

    /**
     * Delivered on the main thread; only a code equal to Constants.sequenceA marks the list stale,
     * and the reload waits until the fragment becomes visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateBlackList(bus: BlackListBus) {
        if (bus.getCode() == Constants.sequenceA) {
            blackListChanged = true
        }
    }

    /**
     * Reloads from the DAO only after initData, when the fragment turns visible with a pending
     * change; clearing the flag stops repeat reloads.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!loaded) return
        if (isVisibleToUser && blackListChanged) {
            loadBlackListFromDb()
            blackListChanged = false
        }
    }

    override fun onDestroy() {
        // Disposes the last contacts subscription so a pending result is not delivered to the
        // destroyed fragment.
        contactsDisposable?.dispose()
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_contact_blacklist
    }
}
