/*
 * Shows the friend applications stored locally as ChatSession rows and keeps that store in step
 * with the server. On start it draws the local rows, then pages through the server's friend list
 * from a saved timestamp, fetching user profiles for each page and writing them into the relation
 * DAO before asking for the next page. When paging ends, the server time is saved and the local
 * rows are reloaded, converted to pinyin sections and sorted on an IO thread, then shown in a
 * sticky-header list with an index bar. Accepting or ignoring an application goes through
 * ChatPresenter and records the result both on the stored row and in the adapter.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.NewFriendBean
import com.selreno.hyt.wedate.bean.bus.AddFriendBus
import com.selreno.hyt.wedate.bean.bus.ApproveFriendApply
import com.selreno.hyt.wedate.bean.bus.BadgeNoticeBus
import com.selreno.hyt.wedate.callback.ProtoResponseCallback
import com.selreno.hyt.wedate.callback.UserListCallback
import com.selreno.hyt.wedate.dao.ChatSession
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.DateHelper
import com.selreno.hyt.wedate.tools.NotificationUtils
import com.selreno.hyt.wedate.tools.ContactIndexHelper
import com.selreno.hyt.wedate.tools.ContactPinyinConverter
import com.selreno.hyt.wedate.tools.SectionItem
import com.selreno.hyt.wedate.tools.cn.StickyHeaderDecoration
import com.selreno.hyt.wedate.view.adapter.recycler.NewFriendRecyclerAdapter
import com.selreno.hyt.wedate.view.custom.IndexBarView
import com.selreno.hyt.wedate.view.model.FriendNetworkModel
import com.google.protobuf.GeneratedMessageV3
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_new_friends.*
import org.greenrobot.eventbus.EventBus
import www.dittor.chat.Pbct
import www.dittor.chat.Pbfriend

class NewFriendsActivity : BaseActivity(), View.OnClickListener, IndexBarView.OnIndexBarChangedListener {

    /**
     * Created by initRecyclerView when the first sorted result arrives; it stays null until then,
     * which is how applyContacts tells a first load from a refresh.
     */
    private var adapter: NewFriendRecyclerAdapter? = null
    private var headerDecoration: StickyHeaderDecoration? = null
    private var layoutManager: LinearLayoutManager? = null
    private var contactsObservable: Observable<ArrayList<SectionItem<NewFriendBean>>>? = null
    private val logTag = javaClass.name
    /**
     * The adapter is given this list object itself, so it is cleared and refilled in place, never
     * replaced, and the adapter keeps seeing the current contents.
     */
    private val contactList: ArrayList<SectionItem<NewFriendBean>> = ArrayList()
    private val indexLetters: ArrayList<String> = ArrayList()
    /**
     * Sync timestamp read from AppPrefs under the per-user key; every page request reuses it
     * unchanged, while lastFriendId moves the paging forward.
     */
    private var savedTimestamp: Int = 0
    /**
     * Page argument for queryFriendList; it is reset to 0 and never changed anywhere in this
     * class.
     */
    private var pageFlag: Int = 0
    /**
     * Time from the latest list response; it is written to AppPrefs only once paging stops, so a
     * sync that stops early leaves the old saved value in place.
     */
    private var serverTm: Int = 0
    private val pageSize = 30  //LIMIT
    /**
     * Paging cursor sent as the LimitID id: 0 for the first request, then the id chosen from the
     * previous page in fetchFriendList.
     */
    private var lastFriendId: Long = 0  //LIMIT_ID
    private val networkModel = FriendNetworkModel()
    /**
     * True while the last page came back full (pageSize, 30, or more entries), meaning
     * fetchMembers should request another page.
     */
    private var hasMore = false
    /**
     * Collects FriendInfo from every page of this run and is never cleared, so each profile query
     * covers every fid seen so far, not just the newest page.
     */
    private val friendInfos = ArrayList<Pbfriend.FriendInfo>()    //好友信息集合

    override fun getLayoutId() = R.layout.activity_new_friends

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        setStatusBarMode()
    }

    override fun initViews() {
        super.initViews()
        // Local rows are drawn first so the list is filled from storage while the network sync is
        // still running.
        loadLocalApplies()  //加载本地数据
        restoreSyncState()
        EventBus.getDefault().post(BadgeNoticeBus("NOTICE_BADGE", Constants.typeCodeA))
    }

    private fun restoreSyncState() {
        // The !! throws if no user info is present; the stored value falls back to 0 when nothing
        // has been saved for this user.
        this.savedTimestamp = AppPrefs["up_app_${APP.getUserInfo()!!.uid}", 0] as Int
        this.lastFriendId = 0
        this.pageFlag = 0
        fetchFriendList(this.savedTimestamp, this.pageFlag)  //获取好友信息
    }

    /**
     * Requests one page of at most pageSize entries after lastFriendId and hands the result to
     * fetchMembers, which calls back here while hasMore holds. A failed call or non-zero code ends
     * the chain without saving the timestamp or reloading the list.
     */
    private fun fetchFriendList(timestamp: Int, page: Int) {
        val idBuilder = Pbct.LimitID.newBuilder()
        idBuilder.setCount(this.pageSize)
        idBuilder.setId(this.lastFriendId)
        val idLimit = idBuilder.build()
        this.networkModel.queryFriendList(4, timestamp, page, idLimit, object : ProtoResponseCallback {
            override fun onProtoResponse(state: Boolean, code: Int, data: GeneratedMessageV3?) {
                if (state && code == 0) {
                    val friendInfoResponse = data as Pbfriend.FriendsQueryListResponse
                    serverTm = friendInfoResponse.tm
                    // Provisional cursor taken from the response time; it is replaced below
                    // whenever the page has entries.
                    lastFriendId = friendInfoResponse.tm.toLong()
                    val friendsList = friendInfoResponse.friendsList
                    if (friendsList?.isNotEmpty() == true) {
                        hasMore = friendsList.size >= pageSize
                        friendInfos.addAll(friendsList)
                        // Takes the highest id as the next cursor whether the page is sorted
                        // ascending or descending: ids [5, 9, 12] give 12 from the end, [12, 9, 5]
                        // give 12 from the front, and a single entry [7] gives 7.
                        if (friendsList.size > 1 && friendsList[0].id < friendsList[1].id) {
                            lastFriendId = friendsList[friendsList.size - 1].id
                        } else {
                            lastFriendId = friendsList[0].id
                        }
                        // Collects the fid of every FriendInfo gathered so far, including earlier
                        // pages, for one profile query.
                        val uids = ArrayList<Long>()
                        for (info in friendInfos.iterator()) {
                            uids.add(info.fid)
                        }
                        fetchMembers(uids)
                    } else {
                        // An empty page ends paging: the server time becomes the next sync point
                        // and the list is redrawn from the DAO.
                        hasMore = false
                        AppPrefs["up_app_${APP.getUserInfo()!!.uid}"] = serverTm
                        loadLocalApplies()
                    }
                }
            }
        })
    }

    /**
     * Loads profiles for the uids and upserts one ChatSession per user, keyed by uid in its time
     * field. Only a successful, non-empty reply continues the sync; otherwise no further page is
     * requested and the saved timestamp is not updated.
     */
    private fun fetchMembers(uids: ArrayList<Long>) {
        this.networkModel.queryMembers(uids, object : UserListCallback {
            override fun onUserListLoaded(flag: Boolean, list: ArrayList<Pbct.UserInfo>) {
                if (flag && list.isNotEmpty()) {
                    for (userInfo in list.iterator()) {
                        val items = APP.getInstance()?.relationDao?.findById(userInfo.uid)
                        if (items != null) {
                            items.setName(userInfo.name)
                            items.setAvatar(userInfo.avatar)
                            items.setType(userInfo.gender)
                            items.setUnread(firstBirthday(userInfo))
                            APP.getInstance()?.relationDao?.update(items)
                        } else {
                            // New rows start with read state 0; setApplyState later changes it to
                            // 1 or 2.
                            val session = ChatSession()
                            session.setTime(userInfo.uid)
                            session.setName(userInfo.name)
                            session.setAvatar(userInfo.avatar)
                            session.setType(userInfo.gender)
                            session.setUnread(firstBirthday(userInfo))
                            session.setRead(0)
                            APP.getInstance()?.relationDao?.save(session)
                        }
                    }
                    if (hasMore) {
                        // Requests the next page with the same timestamp and page value; only
                        // lastFriendId, updated in fetchFriendList, has moved.
                        fetchFriendList(savedTimestamp, pageFlag)
                    } else {
                        AppPrefs["up_app_${APP.getUserInfo()!!.uid}"] = serverTm
                        loadLocalApplies()
                    }
                }
            }

        })
    }

    /**
     * Returns the first birthday entry converted to Int, or 0 when the list is empty, so a profile
     * without birthdays stores 0 in the unread field.
     */
    private fun firstBirthday(userInfo: Pbct.UserInfo): Int {
        return if (userInfo.birthdayCount > 0) userInfo.birthdayList[0].toInt() else 0
    }

    /**
     * Rebuilds the list from every stored ChatSession except the current user's own row,
     * cancelling the notification whose id is each row's uid. With nothing stored, no sort runs
     * and contactList keeps its earlier contents. When rows exist the sort is asynchronous, so the
     * tip check below sees the old list and applyContacts repeats it.
     */
    private fun loadLocalApplies() {
        val saved = APP.getInstance()?.relationDao?.loadAll(ChatSession::class.java)
        if (saved != null && saved.isNotEmpty()) {
            val locals = ArrayList<NewFriendBean>()
            for (session in saved) {
                if (session.time != APP.getUserInfo()!!.uid) {
                    NotificationUtils.cancelNotification(session.time)
                    val bean = NewFriendBean()
                    bean.user = session
                    locals.add(bean)
                }
            }
            loadSortedContacts(locals)
        }
        updateTipVisibility()
    }

    /**
     * Sends the fixed new_friend_tips string to uid and ignores the reply through
     * NoopResponseListener; a uid of 0 or below sends nothing.
     */
    private fun sendApproveMessage(uid: Long, uname: String, content: String, groupLimit: Int) {
        if (uid <= 0) return
        this.networkModel.sendApproveMessage(uid, getString(R.string.new_friend_tips), NoopResponseListener)
    }

    /**
     * Runs once, from applyContacts, when the first sorted list arrives; both the adapter and the
     * sticky-header decoration work from contactList.
     */
    private fun initRecyclerView() {
        layoutManager = LinearLayoutManager(this)
        adapter = NewFriendRecyclerAdapter(this, this.contactList)
        this.headerDecoration = StickyHeaderDecoration(adapter)
        new_recy.layoutManager = layoutManager
        new_recy.adapter = adapter
        new_recy.addItemDecoration(headerDecoration!!)
        adapter?.listener = object : NewFriendRecyclerAdapter.OnFriendActionListener {
            override fun onFriendRequestAction(accept: Boolean, position: Int, session: ChatSession) {
                // Only a reply whose sequence equals Constants.sequenceA, whose body is present
                // and whose status is None is acted on; any other successful reply changes
                // nothing.
                ChatPresenter.getInstance().approveFriends(session.time, accept, object : ProtoSendCallback<Pbfriend.FriendsApproveResponse>() {
                    override fun onSucceeded(sequence: Long, t: Pbfriend.FriendsApproveResponse?) {
                        super.onSucceeded(sequence, t)
                        when {
                            sequence == Constants.sequenceA -> t?.let {
                                when (it.status) {
                                    Pbct.Errors.None -> {
                                        // For FT_New and FT_Old both values of accept record the
                                        // state, and the false branch also sends the approve
                                        // message and posts AddFriendBus, with FT_Old adding
                                        // ApproveFriendApply and a toast. FT_None shows a toast
                                        // for either value, then records the state. FT_Black and
                                        // FT_Queued only show a toast and leave the row unchanged.
                                        when (it.ft) {
                                            Pbfriend.FriendsTypes.FT_New -> {
                                                //New Friend
                                                if (!accept) {
                                                    sendApproveMessage(session.time, session.name, session.avatar, DateHelper.currentSeconds())
                                                    EventBus.getDefault().post(AddFriendBus(session.time))
                                                    setApplyState(accept, position, session)
                                                } else {
                                                    setApplyState(accept, position, session)
                                                }
                                            }
                                            Pbfriend.FriendsTypes.FT_Old -> {
                                                //Old Friend
                                                if (!accept) {
                                                    sendApproveMessage(session.time, session.name, session.avatar, DateHelper.currentSeconds())
                                                    EventBus.getDefault().post(AddFriendBus(session.time))
                                                    EventBus.getDefault().post(ApproveFriendApply(session.time, session.name, session.avatar, DateHelper.currentSeconds()))
                                                    showToast(this@NewFriendsActivity, "接受成功")
                                                    setApplyState(accept, position, session)
                                                } else {
                                                    setApplyState(accept, position, session)
                                                }
                                            }
                                            Pbfriend.FriendsTypes.FT_Black -> {
                                                //用户在黑名单中
                                                showToast(this@NewFriendsActivity, "已在黑名单")
                                            }
                                            Pbfriend.FriendsTypes.FT_None -> {
                                                if (!accept) {
                                                    sendApproveMessage(session.time, session.name, session.avatar, DateHelper.currentSeconds())
                                                    EventBus.getDefault().post(AddFriendBus(session.time))
                                                    showToast(this@NewFriendsActivity, "接受成功")
                                                } else {
                                                    showToast(this@NewFriendsActivity, "忽略成功")
                                                }
                                                setApplyState(accept, position, session)
                                            }
                                            Pbfriend.FriendsTypes.FT_Queued -> {
                                                //正在排队申请中
                                                showToast(this@NewFriendsActivity, "正在发送")
                                            }
                                            else -> {
                                            }
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        super.onError(errorCode, errorMessage)
                        // Shows the message for the error code; the stored row and the adapter row
                        // are left unchanged.
                        showErrorMessage(this@NewFriendsActivity, errorCode)
                    }

                })
            }

            override fun onAvatarClick(uid: Long) {
                // Opens the user's detail screen with the uid and a true flag as extras.
                val intent = Intent(this@NewFriendsActivity, UserDetailActivity::class.java)
                intent.putExtra("intent_to_user_info_ui", uid)
                intent.putExtra("intent_to_user_detail_new_add", true)
                startActivity(intent)
            }

        }
    }

    /**
     * Maps accept to the stored read state, true to 2 and false to 1, saves it on the DAO row if
     * that row is found, and updates the adapter row at position in either case.
     */
    private fun setApplyState(accept: Boolean, position: Int, session: ChatSession) {
        val state = if (accept) 2 else 1
        val item = APP.getInstance()?.relationDao?.findById(session.time)
        if (item != null) {
            item.setRead(state)
            APP.getInstance()?.relationDao?.update(item)
        }
        this.adapter?.updateUserStatus(position, state)
    }

    override fun initListeners() {
        super.initListeners()
        new_indexBar.setOnIndexBarChangedListener(this)
        new_frid.setOnClickListener(this)
        back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.new_frid -> startActivity(Intent(this, AddFriendActivity::class.java))
            R.id.back -> finish()
        }
    }

    /**
     * Scrolls so the first item whose index letter equals the tapped letter sits at the top;
     * because contactList is sorted, that is the start of the section. If nothing matches, the
     * list does not move.
     */
    override fun onIndexChanged(index: String) {
        Log.d(logTag, index)
        var position: Int
        for (i in 0 until contactList.size) {
            if (index == "${contactList[i].getIndexLetter()}") {
                position = i
                layoutManager?.scrollToPositionWithOffset(position, 0)
                return
            }
        }
    }

    /**
     * Sorting runs on an IO thread and results arrive on the main thread, so contactList and the
     * views are only touched there. onError does nothing, so a failed sort leaves the current list
     * on screen.
     */
    private fun loadSortedContacts(contacts: ArrayList<NewFriendBean>) {
        contactsObservable = Observable.create(ContactSorter(contacts))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        val observer = object : Observer<ArrayList<SectionItem<NewFriendBean>>> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: ArrayList<SectionItem<NewFriendBean>>) {
                applyContacts(t)
            }

            private fun applyContacts(contacts: ArrayList<SectionItem<NewFriendBean>>) {
                contactList.clear()
                contactList.addAll(contacts)
                if (adapter == null) {
                    initRecyclerView()
                } else {
                    adapter?.notifyDataSetChanged()
                }
                buildIndexBar(contacts)
                updateTipVisibility()
            }

            override fun onComplete() {}

            override fun onError(e: Throwable) {}

        }
        contactsObservable?.subscribe(observer)
    }

    /**
     * Takes one letter per item, using the default index for any letter ContactIndexHelper
     * rejects, then removes duplicates while keeping first occurrences, so the bar follows the
     * sorted order: letters A, A, B give A, B.
     */
    private fun buildIndexBar(sortedList: ArrayList<SectionItem<NewFriendBean>>) {
        this.indexLetters.clear()
        for (i in sortedList.indices) {
            if (ContactIndexHelper.matches("${sortedList[i].getIndexLetter()}")) {
                this.indexLetters.add("${sortedList[i].getIndexLetter()}")
            } else {
                this.indexLetters.add(ContactIndexHelper.getDefaultIndex())
            }
        }
        new_indexBar.setIndexs(this.indexLetters.distinct())
    }

    private fun updateTipVisibility() {
        // The empty tip is shown only when the list holds no applications.
        if (this.contactList.size > 0) {
            tip_lay.visibility = View.GONE
        } else {
            tip_lay.visibility = View.VISIBLE
        }
    }

    // Converts the applies to pinyin entries and sorts them off the main thread
    private class ContactSorter(private val list: ArrayList<NewFriendBean>) : ObservableOnSubscribe<ArrayList<SectionItem<NewFriendBean>>> {
        /**
         * Runs on the IO scheduler set in loadSortedContacts; sort() uses the natural ordering of
         * SectionItem, and exactly one list is emitted before completion.
         */
        override fun subscribe(emitter: ObservableEmitter<ArrayList<SectionItem<NewFriendBean>>>) {
            val conversion = ContactPinyinConverter.convert(this.list)
            conversion.sort()
            emitter.onNext(conversion)
            emitter.onComplete()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Single stateless listener passed by sendApproveMessage, whose reply is not used.
     */
    private object NoopResponseListener : ProtoResponseCallback {
        override fun onProtoResponse(flag: Boolean, code: Int, entries: GeneratedMessageV3?) {
            //no operation
        }
    }
}
