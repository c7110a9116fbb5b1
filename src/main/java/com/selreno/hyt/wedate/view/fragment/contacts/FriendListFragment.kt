/*
 * Shows the user's friends as one header row holding the friend groups, followed by the ungrouped
 * friends sorted by name, and rebuilds that list from the local user database each time. Loading
 * starts in loadLazyData: the groups config is fetched first, then friend pages are requested one
 * after another with lastFriendId as the cursor. Each page's friend ids drive profile, state and
 * online-status queries that write into the database. Every one of those callbacks ends in
 * refreshList, which refills friendList, the list instance the adapter holds. EventBus messages
 * arrive on the main thread while the fragment is registered, from initView until onDestroy, and
 * either add a friend or trigger a refresh.
 */
package com.selreno.hyt.wedate.view.fragment.contacts

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R

import com.selreno.hyt.wedate.bean.ExpandChildBean
import com.selreno.hyt.wedate.bean.ExpandGroupBean
import com.selreno.hyt.wedate.bean.FriendGroupResult
import com.selreno.hyt.wedate.bean.FriendsListResult
import com.selreno.hyt.wedate.bean.GroupChatNoticeBus
import com.selreno.hyt.wedate.bean.GroupResultBean
import com.selreno.hyt.wedate.bean.bus.AddBackListBus
import com.selreno.hyt.wedate.bean.bus.AddFriendBus
import com.selreno.hyt.wedate.bean.bus.DeleteUserOrGroup
import com.selreno.hyt.wedate.bean.bus.FriendGroupBus
import com.selreno.hyt.wedate.bean.bus.FriendsApplyBus
import com.selreno.hyt.wedate.bean.bus.GroupConfigBus
import com.selreno.hyt.wedate.bean.bus.ModifyFriendNoteBus
import com.selreno.hyt.wedate.callback.ProtoResponseCallback
import com.selreno.hyt.wedate.callback.UserInfoCallback
import com.selreno.hyt.wedate.callback.UserListCallback
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.FriendsNameComparator
import com.selreno.hyt.wedate.tools.GroupResultManager
import com.selreno.hyt.wedate.tools.cn.PinyinUtil
import com.selreno.hyt.wedate.view.activity.AddFriendActivity
import com.selreno.hyt.wedate.view.activity.UserDetailActivity
import com.selreno.hyt.wedate.view.activity.UserStateListActivity
import com.selreno.hyt.wedate.view.adapter.recycler.FriendListAdapter
import com.selreno.hyt.wedate.view.custom.contact.ContactErrorView
import com.selreno.hyt.wedate.view.fragment.LazyLoadFragment
import com.selreno.hyt.wedate.view.model.FriendNetworkModel
import com.google.gson.Gson
import com.google.protobuf.GeneratedMessageV3
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import www.dittor.chat.Pbcfg
import www.dittor.chat.Pbct
import www.dittor.chat.Pbfriend
import www.dittor.chat.Pbuser
import www.dittor.chat.Pbwy
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedList
import java.util.Comparator

/**
 * Nothing is loaded in initView. The first build of the list and the whole network chain begin in
 * loadLazyData, which LazyLoadFragment calls.
 */
class FriendListFragment : LazyLoadFragment() {

    /**
     * Created in setupRecycler. Until then it is null, and refreshList skips the notify call
     * through the safe call.
     */
    private var adapter: FriendListAdapter? = null

    /**
     * Read from preferences in resetPaging and sent unchanged with every page request of one load.
     */
    private var pageIndex = 0

    /**
     * Set to 0 in resetPaging and sent with each page request. When paging stops it is written
     * back under the same preference key; nothing here changes it otherwise.
     */
    private var offset = 0

    /**
     * Paging cursor sent as the id of the LimitID. A value of 0 starts a new load, and each
     * response moves it forward.
     */
    private var lastFriendId: Long = 0

    /**
     * True when the last page came back full, which makes requestFriendPage ask for the next page
     * straight away.
     */
    private var hasMore = false

    /**
     * Set once resetPaging has started a load. resetState does nothing before that.
     */
    private var needsReload = false

    /**
     * The rows the adapter draws; it is the same instance passed to FriendListAdapter. When
     * filled, index 0 is the header row (type 0) and the rest are friend rows (type 1).
     */
    private val friendList = ArrayList<FriendsListResult>()

    /**
     * Count asked for per page, and also the threshold for hasMore.
     */
    private val pageSize = 25

    private val networkModel = FriendNetworkModel()

    /**
     * Collects the FriendInfo entries of every page received. Nothing here clears it, so each
     * loadMemberInfo call receives the ids of all pages so far. It is also where loadMemberInfo
     * reads each friend's note and group mark.
     */
    private var friendInfos: ArrayList<Pbfriend.FriendInfo>? = ArrayList()

    /**
     * loadMemberInfo offers one batch and polls one in the same call. A batch therefore sits here
     * only during that call, and when the queue starts empty the polled batch is the one just
     * offered.
     */
    private val pendingIdBatches = LinkedList<ArrayList<Long>>()


    override fun getLayoutResId(): Int = R.layout.fragment_friend_list_view

    /**
     * Only registers for EventBus; the views are filled later by loadLazyData.
     */
    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        super.initView(rootView, savedInstanceState)

        // initView can run again for a new view while registration lasts until onDestroy. EventBus
        // throws if the same subscriber registers twice, so the check guards against that.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * The adapter must exist before refreshList notifies it. refreshList shows what the database
     * already holds at once, and loadUserGroups then starts the network chain that refreshes it.
     */
    override fun loadLazyData() {
        setupRecycler()

        refreshList()

        loadUserGroups()
    }

    override fun initListeners() {
        super.initListeners()


        // The button acts on the state set last, either by updateEmptyState (5, no rows) or by
        // showEmptyErrorState (6, load failed).
        view!!.findViewById<ContactErrorView>(R.id.errorView).setBtnonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (view!!.findViewById<ContactErrorView>(R.id.errorView).currentState == 5) {
                    startActivity(Intent(activity, AddFriendActivity::class.java))
                } else if (view!!.findViewById<ContactErrorView>(R.id.errorView).currentState == 6) {
                    // After a failed load, switches the view to state 3 and restarts from the
                    // group config, which leads on to resetPaging.
                    view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(7, 3)
                    loadUserGroups()
                }
            }
        })
    }


    /**
     * Binds the adapter to friendList and wires the row callbacks: a state tap opens the state
     * list, and a row tap opens the user's detail screen.
     */
    private fun setupRecycler() {
        adapter = FriendListAdapter(activity!!, friendList)
        view!!.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(activity!!)
        if (adapter != null) {
            adapter!!.listener = object : FriendListAdapter.FriendActionListener {
                // Rows without a user do nothing. On Android M and above, the five permissions
                // below are checked first and only the missing ones are requested.
                override fun onStateClick(item: FriendsListResult) {
                    item.user?.let {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val permissions = mutableListOf<String>()
                            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                            }
                            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                            }
                            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            }
                            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                            }
                            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.READ_PHONE_STATE)
                            }
                            // If every permission is already granted, the state list opens
                            // directly without a request.
                            if (permissions.size > 0) {
                                AndPermission.with(activity!! as Context)
                                    .runtime()
                                    .permission(permissions.toTypedArray())
                                    .onGranted(Action<List<String>> { grantedPermissions ->
                                        openUserStateList(it.state)
                                    })
                                    .onDenied(Action<List<String>> { deniedPermissions ->
                                        val dialog: AlertDialog = AlertDialog.Builder(activity!!)
                                            .setTitle("")
                                            .setMessage(
                                                getString(R.string.handle_need_permission)
                                            ).setPositiveButton(getString(R.string.string_conform_hw), DialogInterface.OnClickListener { dialogInterface, i ->
                                                val intent = Intent("android.settings.SETTINGS")
                                                startActivity(intent)
                                            }).setCancelable(true).create()
                                        dialog.window!!.setWindowAnimations(R.style.dialog_anim)
                                        dialog.setCancelable(false)
                                        dialog.show()
                                        // The button is read after show() because AlertDialog
                                        // creates its buttons when shown; before that getButton
                                        // returns null.
                                        val btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                        btnPositive.setTextColor(ContextCompat.getColor(activity!!, R.color.color_007EFA))
                                    })
                                    .start()
                            } else {
                                openUserStateList(it.state)
                            }
                        } else {
                            // Below M, permissions are granted at install time, so the state list
                            // opens directly.
                            openUserStateList(it.state)
                        }
                    }
                }

                override fun onContainerClick(item: FriendsListResult) {
                    item.user?.let{
                        val intent = Intent(context, UserDetailActivity::class.java)
                        // Passes the friend's uid to UserDetailActivity under this extra key.
                        intent.putExtra("intent_to_user_info_ui", item!!.user!!.uid)
                        startActivity(intent)
                    }
                }
            }
        }
    }


    /**
     * Rebuilds friendList from the group manager and the database. With groups present, the header
     * is always added, even when no friend is ungrouped. Without groups, the header is added only
     * when at least one ungrouped friend exists; otherwise the list stays empty and
     * updateEmptyState shows state 5.
     */
    private fun refreshList() {
        friendList.clear()
        val groups = GroupResultManager.getInstance().groups
        if (groups.size > 0) {
            if (groups.size > 1) {
                // Sorts the manager's own list in place, so buildExpandGroups below reads the
                // groups in mark order.
                groups.sortWith(GroupMarkComparator())
            }
            val groupBeans = buildExpandGroups()
            if (buildUngroupedFriends().size > 0) {
                friendList.addAll(buildUngroupedFriends())
                // The friends are sorted before the header is inserted at index 0, so the header
                // is not moved by the name comparator.
                Collections.sort(friendList, FriendsNameComparator())
            }
            // The header row carries the group beans; the null version further down marks the
            // no-groups case.
            friendList.add(0, FriendsListResult(0, null, groupBeans))
            adapter?.notifyDataSetChanged()
        } else {
            if (buildUngroupedFriends().size > 0) {
                friendList.addAll(buildUngroupedFriends())
                Collections.sort(friendList, FriendsNameComparator())
                friendList.add(0, FriendsListResult(0, null, null))
                adapter?.notifyDataSetChanged()
            }
        }
        // Runs after every rebuild, so the error view always matches the row count.
        updateEmptyState()
    }


    // Orders groups by their numeric mark
    class GroupMarkComparator<T> : Comparator<T> {
        /**
         * Both arguments are cast to GroupResultBean, so this comparator works only on the group
         * list. The marks are compared as Ints, so marks 2 and 10 order 2 first; a mark that
         * cannot be converted makes the sort fail.
         */
        override fun compare(o1: T, o2: T): Int {
            return (o1 as GroupResultBean).mark.toInt().compareTo((o2 as GroupResultBean).mark.toInt())
        }
    }




    /**
     * Loads the "usergroups" user config into GroupResultManager, then starts paging friends. On
     * error it shows the code and the failed state instead.
     */
    private fun loadUserGroups() {
        val configJson = "usergroups"
        ChatPresenter.getInstance().queryUserConfig(
            configJson,
            object : ProtoSendCallback<Pbcfg.ConfigUserReadResponse?>() {
                override fun onSucceeded(commandId: Long, response: Pbcfg.ConfigUserReadResponse?) {
                    super.onSucceeded(commandId, response)
                    // Only a response whose commandId equals Constants.sequenceA and whose status
                    // is None replaces the groups. Any other response leaves the manager as it
                    // was.
                    if (commandId == Constants.sequenceA && response != null) {
                        if (response.status != null) {
                            when (response.status) {
                                Pbct.Errors.None -> {
                                    val validJson = response.cfg.toStringUtf8()
                                    GroupResultManager.getInstance().parseGroups(validJson)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                    // Runs after every success callback, even an ignored one, so friend loading
                    // goes ahead with whatever groups the manager holds.
                    resetPaging()
                }

                override fun onError(code: Int, desc: String?) {
                    super.onError(code, desc)
                    activity?.let { showErrorCode(it, code) }
                    showEmptyErrorState()
                }
            })
    }

    private fun resetPaging() {
        // 首次进入显示上条浏览页码
        pageIndex = AppPrefs.get("up_fri_" + APP.userInfo!!.uid.toString(), 0) as Int
        lastFriendId = 0
        offset = 0
        requestFriendPage(pageIndex, offset)
        // Set after the request is sent; the request is asynchronous, so this happens before any
        // page arrives.
        needsReload = true
    }

    /**
     * Asks for pageSize friends after lastFriendId. Each full page triggers the next request from
     * its callback, so pages load one after another, never in parallel.
     */
    private fun requestFriendPage(index: Int, offsetValue: Int) {
        val limitID = Pbct.LimitID.newBuilder()
                .setCount(pageSize).setId(lastFriendId).build()
        networkModel.queryFriendList(
                8,
                index, offsetValue, limitID,
                object : ProtoResponseCallback {
                    override fun onProtoResponse(success: Boolean, code: Int, data: GeneratedMessageV3?) {
                        when (success) {
                            true -> when (code) {
                                0 -> {
                                    val friendRespond = data as Pbfriend.FriendsQueryListResponse
                                    // The response's tm becomes the cursor first. A non-empty page
                                    // overwrites it just below, so tm only stays when the page is
                                    // empty.
                                    lastFriendId = friendRespond.tm.toLong()
                                    val friendList = friendRespond.friendsList
                                    friendList?.takeIf { it.isNotEmpty() }?.let { friendsList ->
                                        hasMore = friendsList.size >= pageSize

                                        friendInfos!!.addAll(friendsList)
                                        // The cursor becomes the page's largest id when the ids
                                        // are sorted either way. For example, ids 3, 5, 9 give 9
                                        // from the end, and ids 9, 5, 3 give 9 from the front. A
                                        // page of one uses its only id.
                                        if (friendsList.size > 1 && friendsList[0].id < friendsList[1].id) {
                                            lastFriendId = friendsList[friendsList.size - 1].id
                                        } else {
                                            lastFriendId = friendsList[0].id
                                        }
                                        // Built from all accumulated friendInfos, not just this
                                        // page; after two full pages it holds 50 ids.
                                        val combine = ArrayList<Long>()
                                        for (info in friendInfos!!) {
                                            combine.add(info.fid)
                                        }
                                        loadMemberInfo(combine)
                                        if (hasMore) {
                                            // Sends the same pageIndex and offset again; only
                                            // lastFriendId has moved.
                                            requestFriendPage(pageIndex, offset)
                                        } else {
                                            // 更新上条浏览页码
                                            AppPrefs.put("up_fri_" + APP.userInfo!!.uid.toString(), offset)
                                        }
                                    } ?: run {
                                        // An empty or missing page ends paging, and only this path
                                        // refreshes every friend's profile. A short final page
                                        // stops at the branch above without it.
                                        hasMore = false
                                        // 更新上条浏览页码
                                        AppPrefs.put(
                                            "up_fri_" + APP.userInfo!!.uid.toString(),
                                            offset
                                        )
                                        // 更新联系人头像、名字
                                        refreshUserProfiles()
                                    }
                                }

                                else -> showEmptyErrorState()
                            }

                            else -> showEmptyErrorState()
                        }
                    }
                })
    }

    /**
     * Fetches profiles for the given ids and writes each one into the user database as a friend.
     * The note and group mark come from that friend's FriendInfo data, and the group name comes
     * from GroupResultManager.
     */
    private fun loadMemberInfo(combine: ArrayList<Long>) {
        pendingIdBatches.offer(combine)
        networkModel.queryMembers(
                pendingIdBatches.poll(),
                object : UserListCallback {
                    override fun onUserListLoaded(success: Boolean, userInfoArrayList: ArrayList<Pbct.UserInfo>?) {
                        if (success && !userInfoArrayList.isNullOrEmpty()) {
                            for (info in userInfoArrayList) {
                                var note = ""
                                var mark = ""
                                var group = ""
                                for (friendInfo in friendInfos!!) {
                                    // Every FriendInfo with this uid and non-empty data is parsed
                                    // as JSON, and the last match wins. Its g value becomes mark
                                    // and its n value becomes note; missing values leave them
                                    // empty.
                                    if (friendInfo.fid == info.uid && !TextUtils.isEmpty(friendInfo.data.toStringUtf8())) {
                                        val result = Gson().fromJson(friendInfo.data.toStringUtf8(), FriendGroupResult::class.java)
                                        if (result != null) {
                                            if (result.g != null) {
                                                mark = result.g
                                            }
                                            if (result.n != null) {
                                                note = result.n
                                            }
                                        }
                                    }
                                }
                                // 从分组标识中加载分组名
                                if (!TextUtils.isEmpty(mark) && GroupResultManager.getInstance().hasMark(mark)) {
                                    // A mark unknown to the manager leaves group as an empty
                                    // string, so the friend is listed as ungrouped.
                                    group = GroupResultManager.getInstance().getGroupByMark(mark)
                                }
                                // An existing row keeps its other columns and has these fields
                                // overwritten; with no row, a new one is built from the profile.
                                val user = APP.instance?.userDao?.load(info.uid)
                                user?.let {
                                    // 若已存在则更新
                                    user.name = info.name
                                    user.avatar = info.avatar
                                    user.gender = info.gender
                                    user.country = info.country
                                    user.province = info.province
                                    user.city = info.city
                                    user.signature = info.signature
                                    user.phone = info.phone
                                    user.group = group
                                    user.mark = mark
                                    user.note = note
                                    user.setFriend(true)
                                    user.notePinyin = DataConverter.normalizeName(note)
                                    user.pinyin = DataConverter.normalizeName(info.name)
                                    // The index letter comes from the note when it is non-empty,
                                    // otherwise from the name. The new-row branch below follows
                                    // the same rule.
                                    user.letter = if (TextUtils.isEmpty(note)) PinyinUtil.getLetter(info.name) else PinyinUtil.getLetter(
                                            note)
                                    APP.instance?.userDao?.save(user)
                                } ?: run {
                                    // 若无则添加好友
                                    val dbUser = DataConverter.toDBUser(info)
                                    // 备注首字母
                                    if (!TextUtils.isEmpty(note)) {
                                        dbUser.letter = PinyinUtil.getLetter(note)
                                    } else {
                                        dbUser.letter = PinyinUtil.getLetter(info.name)
                                    }
                                    dbUser.group = group
                                    dbUser.mark = mark
                                    dbUser.note = note
                                    dbUser.avatar = info.avatar
                                    dbUser.setFriend(true)
                                    dbUser.notePinyin = DataConverter.normalizeName(note)
                                    dbUser.pinyin = DataConverter.normalizeName(info.name)

                                    APP.instance?.userDao?.save(dbUser)
                                }
                            }
                            // The state and online queries run only when some profile came back,
                            // and only for the same ids.
                            loadUserStates(combine)
                            loadOnlineStatus(combine)
                        }
                        // Runs even on failure or an empty result, so rows already in the database
                        // are still drawn.
                        refreshList()
                    }
                })
    }

    /**
     * Makes one bean per manager group, in the manager's order, including groups with no members.
     * Its children are the database users with that mark whose isFriendEnabled is true.
     */
    private fun buildExpandGroups(): ArrayList<ExpandGroupBean> {
        val groupBeans = ArrayList<ExpandGroupBean>()
        val groups = GroupResultManager.getInstance().groups
        for (item in groups) {
            val users: ArrayList<ExpandChildBean> = ArrayList()
            val mark = item.mark
            val userIncludes = APP.instance?.userDao?.queryByMark(mark)
            if(userIncludes?.isNotEmpty() == true){
                for (i in userIncludes.indices) {
                    val include = userIncludes[i]
                    if (include.isFriendEnabled) {
                        val childBean = ExpandChildBean(include)
                        users.add(childBean)
                    }
                }
            }
            groupBeans.add(ExpandGroupBean(users, item.group, item.mark))
        }
        return groupBeans
    }

    /**
     * Returns a type 1 row for each user from loadAll(true) whose mark is empty or not known to
     * GroupResultManager. A mark that names a removed group therefore shows the friend among the
     * ungrouped.
     */
    private fun buildUngroupedFriends(): ArrayList<FriendsListResult> {
        val freeFriends = ArrayList<FriendsListResult>()
        val users = APP.instance?.userDao?.loadAll(true)
        if(users?.isNotEmpty() == true){
            for (i in users.indices) {
                val user = users[i]
                // A null mark becomes an empty string, which isInGroup treats as not grouped.
                val mark = if (user.mark == null) "" else user.mark
                if (!isInGroup(mark)) {
                    val listResult = FriendsListResult(1, user, null)
                    freeFriends.add(listResult)
                }
            }
        }
        return freeFriends
    }


    /**
     * Empty or null marks are never in a group. Any other mark counts only if the manager
     * currently holds it.
     */
    private fun isInGroup(mark: String?): Boolean {
        if (TextUtils.isEmpty(mark)) {
            return false
        }
        return GroupResultManager.getInstance().hasMark(
            mark
        )
    }


    /**
     * Fetches each id's state and writes it into the matching existing database row. An empty id
     * list sends no request.
     */
    private fun loadUserStates(commandIds: ArrayList<Long>) {
        if (commandIds.size > 0) {
            ChatPresenter.getInstance().queryUserState(
                commandIds,
                object : ProtoSendCallback<Pbwy.WyUserStateQueryResponse?>() {
                    override fun onSucceeded(commandId: Long, response: Pbwy.WyUserStateQueryResponse?) {
                        super.onSucceeded(commandId, response)
                        // Only a response whose commandId equals Constants.sequenceA, with status
                        // None and at least one entry, updates rows. Ids without a local row are
                        // skipped.
                        if (commandId == Constants.sequenceA && response != null) {
                            if (response.status != null) {
                                when (response.status) {
                                    Pbct.Errors.None -> {
                                        if (response.wusiCount > 0) {
                                            val items = response.wusiList
                                            for (item in items) {
                                                val user = APP.instance?.userDao?.load(item.uid)
                                                user?.let {
                                                    user.state = item.state
                                                    APP.instance?.userDao?.update(user)
                                                }
                                            }
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                        // Refreshes after every success callback, including ignored responses.
                        refreshList()
                    }

                    override fun onError(code: Int, desc: String?) {
                        super.onError(code, desc)
                        activity?.let { showErrorCode(it, code) }
                    }
                })
        }
    }

    /**
     * Marks a user as a friend. A known row is updated in place; an unknown user is fetched from
     * the network and saved by NewFriendInfoCallback.
     */
    private fun addFriend(uid: Long) {
        var user = APP.instance?.userDao?.load(uid)
        user?.let {
            // 若已存在则更新
            user.setFriend(true)
            user.letter = if (TextUtils.isEmpty(user.note)) PinyinUtil.getLetter(user.name) else PinyinUtil.getLetter(user.note)
            APP.instance?.userDao?.update(user)
        } ?: run {
            // The fetched user is inserted later by the callback, which does not refresh the list
            // itself.
            networkModel.queryUserByUid(uid, NewFriendInfoCallback)
        }
        val uids: ArrayList<Long> = arrayListOf(uid)
        // The online query's callback calls refreshList, which is what redraws the list after this
        // change. Its online fields are written only if the row exists by the time the reply
        // arrives.
        loadOnlineStatus(uids)
    }




    /**
     * A private object, so a single shared instance with no reference to the fragment. It saves
     * the user with insertOrReplace only when the call succeeded, userInfo is present and the
     * status is None.
     */
    private object NewFriendInfoCallback : UserInfoCallback {
        override fun onUserInfoLoaded(success: Boolean, result: Pbct.Errors?, userInfo: Pbct.UserInfo?) {
            if (success && userInfo != null && result == Pbct.Errors.None) {
                val user = DataConverter.toDBUser(userInfo)
                user.setFriend(true)
                user.pinyin = DataConverter.normalizeName(user.name)
                user.letter = PinyinUtil.getLetter(user.name)
                APP.instance?.userDao?.insertOrReplace(user)
            }
        }
    }


    private fun openUserStateList(state: String) {
        val intent = Intent(context, UserStateListActivity::class.java)
        // The clicked friend's state string is passed to UserStateListActivity under this extra
        // key.
        intent.putExtra("intent_to_user_status_list", state)
        startActivity(intent)
    }

    /**
     * Shows state 1 when there are rows, otherwise state 5, which makes the error button open
     * AddFriendActivity.
     */
    private fun updateEmptyState() {
        if (friendList.size > 0) {
            view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(7, 1)
        } else {
            view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(7, 5)
        }

    }

    /**
     * Shows state 1 when there are rows, otherwise state 6, which makes the error button retry
     * from loadUserGroups.
     */
    private fun showEmptyErrorState() {
        if (friendList.size > 0) {
            view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(7, 1)
        } else {
            view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(7, 6)
        }

    }

    /**
     * Fetches online info for the ids and writes it into existing database rows. Unlike
     * loadUserStates, it sends the request even for an empty list.
     */
    private fun loadOnlineStatus(uids: ArrayList<Long>) {
        ChatPresenter.getInstance().queryUsersOnlineInfo(uids, object : ProtoSendCallback<Pbuser.UserQueryOnlineInfoResponse?>() {
            override fun onSucceeded(commandId: Long, response: Pbuser.UserQueryOnlineInfoResponse?) {
                super.onSucceeded(commandId, response)
                if (commandId == Constants.sequenceA && response != null) {
                    when (response.status) {
                        Pbct.Errors.None -> {
                            val objectList: MutableList<Pbuser.UserOnlineInfo> = response.uidsList
                            if (objectList.size > 0) {
                                val stats = ArrayList<Pbuser.UserOnlineInfo>()
                                stats.addAll(objectList)
                                var dbUser: DBUser?
                                for (status in stats) {
                                    dbUser = APP.instance?.userDao?.load(status.uid)
                                    dbUser?.let { dbUser ->
                                        if (status.oisCount > 0) {
                                            val info = status.getOis(0)
                                            dbUser?.online = info.lt
                                            dbUser?.offline = info.ot
                                            dbUser?.device = info.device
                                        } else {
                                            dbUser?.online = 0
                                        }
                                        APP.instance?.userDao?.update(dbUser)
                                    }
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
                // Refreshes after every success callback, even when no row changed.
                refreshList()
            }

            override fun onError(code: Int, desc: String?) {
                super.onError(code, desc)
                activity?.let { showErrorCode(it, code) }
            }
        })
    }


    /**
     * Re-fetches name, avatar and birthday for every friend in the database. On success it
     * refreshes the list and then re-queries states and online info for the same ids.
     */
    private fun refreshUserProfiles() {
        val friendList = APP.instance?.userDao?.loadAll(true)
        friendList?.takeIf { it.isNotEmpty() }?.let {
            val uids = ArrayList<Long>()
            for (user in friendList) {
                uids.add(user.uid)
            }
            ChatPresenter.getInstance().queryUserInfoByUids(uids, object : ProtoSendCallback<Pbuser.UserQueryInfo2Response?>() {
                override fun onSucceeded(commandId: Long, response: Pbuser.UserQueryInfo2Response?) {
                    super.onSucceeded(commandId, response)
                    if (commandId == Constants.sequenceA && response != null) {
                        if (response.status == Pbct.Errors.None && response.usersCount > 0) {
                            val items = response.usersList
                            for (item in items) {
                                val user = APP.instance?.userDao?.load(item.uid)
                                user?.let {
                                    user.name = item.name
                                    user.pinyin = DataConverter.normalizeName(item.name)
                                    user.avatar = item.avatar
                                    // Only the first birthday entry is stored, converted to Int.
                                    if (item.birthdayCount > 0) {
                                        user.birthday = item.birthdayList[0].toInt()
                                    }
                                    // 若没有备注则联系人名称首字母为名字的
                                    if (TextUtils.isEmpty(user.note)) {
                                        user.letter = PinyinUtil.getLetter(item.name)
                                    }
                                    APP.instance?.userDao?.update(user)
                                }
                            }
                            // The list is redrawn with the new names first; states and online info
                            // follow in their own callbacks, each of which refreshes again.
                            refreshList()
                            loadUserStates(uids)
                            loadOnlineStatus(uids)
                        }
                    }
                }

                // Errors are passed only to the superclass; no error state is shown.
                override fun onError(code: Int, desc: String?) {
                    super.onError(code, desc)
                }
            })
        } ?: run {
            // With no friends stored locally, the empty state is shown instead of sending a
            // request.
            updateEmptyState()
        }
    }

    /**
     * All subscribers below run on the main thread. Each ignores a zero or null uid, and each ends
     * in refreshList or addFriend.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFriendGroup(bus: FriendGroupBus) {
        if (bus.uid != 0L) {
            refreshList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFriendsApply(bus: FriendsApplyBus) {
        // Only an apply event whose code equals Constants.requestCodeB adds the friend.
        if (bus.code == Constants.requestCodeB) {
            addFriend(bus.uid)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFriendRemove(friend: DeleteUserOrGroup) {
        // A null uid is ignored.
        friend.uid?.let { onBlacklistUpdated(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddFriend(bus: AddFriendBus) {
        if (bus.uid != 0L) {
            addFriend(bus.uid)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFriendToBackList(bus: AddBackListBus) {
        if (bus.uid != 0L) {
            onBlacklistUpdated(bus.uid)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyFriendNote(bus: ModifyFriendNoteBus) {
        if (bus.uid != 0L) {
            onNoteUpdated(bus.uid)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupConfig(bus: GroupConfigBus) {
        // The manager is cleared before parsing, so groups missing from the new config no longer
        // show. An empty config keeps the old groups, but the list is refreshed either way.
        if (!TextUtils.isEmpty(bus.jsonConfig)) {
            GroupResultManager.getInstance().clear()
            GroupResultManager.getInstance().parseGroups(bus.jsonConfig)
        }
        refreshList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMuteStateUpdate(bus: GroupChatNoticeBus) {
        // Only notices that are not for a group chat refresh the list.
        if (!bus.isGroup) {
            refreshList()
        }
    }

    /**
     * The uid is not used. The list is rebuilt from the database, so that must already reflect the
     * change.
     */
    private fun onBlacklistUpdated(uid: Long) {
        refreshList()
    }

    private fun onNoteUpdated(uid: Long) {
        refreshList()
    }


    /**
     * Pairs with the registration in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Re-fetches online info for every friend stored locally, but only once resetPaging has run.
     * If the database holds no friends, no request is sent.
     */
    fun resetState() {
        if (needsReload) {
            val friendList = APP.instance?.userDao?.loadAll(true)
            friendList?.takeIf { it.isNotEmpty() }?.let {
                val users = ArrayList<Long>()
                for (user in friendList) {
                    users.add(user.uid)
                }
                loadOnlineStatus(users)
            }
        }
    }
}
