/*
 * Drives the settings screen for either a one-to-one chat or a group chat, chosen by the isGroup
 * intent extra. initViews first renders from locally cached user or group rows, then queries the
 * server and sends each result back through refreshView. refreshView rebuilds visibility, texts,
 * switch states and the member grid, then rebinds the switch listeners. User actions such as
 * quitting, dismissing, deleting or blacklisting a friend, adding or removing members, muting and
 * setting notes call ChatNetworkModel or ChatPresenter; on success they update the local DAO rows
 * and announce the change on EventBus. Screen state (isGroup, isOwner, notMember, groupType,
 * members, wyPostInfo) is shared by every handler, and in a single chat members[0] is always the
 * other user.
 */
package com.selreno.hyt.wedate.view.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.FGroupData
import com.selreno.hyt.wedate.bean.GroupChatNoticeBus
import com.selreno.hyt.wedate.bean.ModifyGroupNameBus
import com.selreno.hyt.wedate.bean.WyGroupConfigResult
import com.selreno.hyt.wedate.bean.bus.AddBackListBus
import com.selreno.hyt.wedate.bean.bus.AddFriendBus
import com.selreno.hyt.wedate.bean.bus.AddMembers
import com.selreno.hyt.wedate.bean.bus.BlackListBus
import com.selreno.hyt.wedate.bean.bus.ChatChangedBus
import com.selreno.hyt.wedate.bean.bus.DeleteUserOrGroup
import com.selreno.hyt.wedate.bean.bus.FriendGroupBus
import com.selreno.hyt.wedate.bean.bus.GroupChangedBus
import com.selreno.hyt.wedate.bean.bus.GroupMembers
import com.selreno.hyt.wedate.bean.bus.ModifyFriendNoteBus
import com.selreno.hyt.wedate.bean.bus.ModifyNoteNick
import com.selreno.hyt.wedate.bean.bus.RefreshGroupAvatar
import com.selreno.hyt.wedate.bean.bus.RemoveMemberCb
import com.selreno.hyt.wedate.bean.bus.SettingMuteBus
import com.selreno.hyt.wedate.bean.bus.SettingTopBus
import com.selreno.hyt.wedate.bean.bus.WoYueKickout
import com.selreno.hyt.wedate.bean.bus.WyGroupChatBus
import com.selreno.hyt.wedate.dao.DBFriend
import com.selreno.hyt.wedate.dao.DBConversation
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.dao.GroupInfo
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.ActivityStack
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.CalendarUtils
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.DateHelper
import com.selreno.hyt.wedate.tools.DebugLog
import com.selreno.hyt.wedate.tools.ConversationMarkManager as MuteMemory
import com.selreno.hyt.wedate.tools.ThreadUtils
import com.selreno.hyt.wedate.tools.DateUtils
import com.selreno.hyt.wedate.view.adapter.recycler.ChatSettingAdapter
import com.selreno.hyt.wedate.view.custom.dialog.WyPostReportDialog
import com.selreno.hyt.wedate.view.dialog.NoteNickDialog
import com.selreno.hyt.wedate.view.model.ChatNetworkModel
import com.google.gson.Gson
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_chat_setting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import www.dittor.chat.Pbcfg
import www.dittor.chat.Pbct
import www.dittor.chat.Pbfriend
import www.dittor.chat.Pbgroup
import www.dittor.chat.Pbuser
import www.dittor.chat.Pbwy
import java.util.ArrayList

class ChatSettingActivity : BaseActivity() {

    /**
     * Selects the group layout or the single-chat layout. It is read from the intent, and
     * createGroup also switches it to true when a single chat is turned into a new group.
     */
    private var isGroup = false
    /**
     * Starts from the intent extra but is overwritten whenever a member list is known: the current
     * user is the owner when their uid is the first entry of the member list.
     */
    private var isOwner = false
    /**
     * True once a known member list lacks the current uid. refreshView then hides report, top,
     * mute and invite, and the delete button only cleans up local data without a server call.
     */
    private var notMember = false
    /**
     * Copied from the cached group's dismissed flag, and forced to true when queryGroupAllInfo
     * fails or returns error code 16. It is only forwarded to the adapter.
     */
    private var saveChat = false
    /**
     * Only meaningful in group mode; 0 is the default when the extra is absent.
     */
    private var groupId = 0L
    /**
     * Only meaningful in single-chat mode; initViews finishes the screen when it stays 0.
     */
    private var userId = 0L
    /**
     * Copied from GroupInfo.joinType. A value of 1 sends a non-owner's member additions through
     * addMembersApply instead of addMembersDirect.
     */
    private var inviteType = 0
    /**
     * The value 2 selects the WoYue branches throughout: config checks, quit and dismiss gating,
     * invites, kick-outs and the save_chat row.
     */
    private var groupType = 0
    /**
     * Six avatar columns, scrolling vertically.
     */
    private var layoutManager: GridLayoutManager? = null
    private var adapter: ChatSettingAdapter? = null
    private val networkModel = ChatNetworkModel()
    /**
     * Built once in initData over the groups list, which loadGroupTypes fills only later.
     */
    private var groupPicker: OptionsPickerView<FGroupData>? = null
    /**
     * Created lazily by initNoteDialog on the first tap on the nickname, then reused.
     */
    private var noteNickDialog: NoteNickDialog? = null
    /**
     * Last parsed "wygroupChat" config. It stays null until checkWyGroupChat succeeds;
     * addWyGroupChat appends to it directly.
     */
    private var wyGroupConfig: WyGroupConfigResult? = null
    private var reportDialog: WyPostReportDialog? = null
    /**
     * Supplies tm, nmax and mems, which gate quitting, dismissing and the adapter's add button. It
     * is null until the intent extra or queryWoYueDetail provides it.
     */
    private var wyPostInfo: Pbwy.WyPostInfo? = null

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()

        // Registered before any network call starts so that member and name events are received;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this)
        layoutManager = GridLayoutManager(this, 6, RecyclerView.VERTICAL, false)
        ryv_friends.layoutManager = layoutManager

        // The picker is created while groups is still empty, and loadGroupTypes fills the list
        // later.
        initGroupPicker()
        reportDialog = WyPostReportDialog(this)
    }

    private fun initNoteDialog() {
        if (noteNickDialog == null) {
            noteNickDialog = NoteNickDialog(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_setting
    }

    override fun initViews() {
        super.initViews()
        isGroup = intent.getBooleanExtra("intent_setting_group", false)
        isOwner = intent.getBooleanExtra("intent_setting_owner", false)
        if (isGroup) {
            groupId = intent.getLongExtra("intent_setting_gid", 0L)
            // The post can arrive serialized in the intent. Without it, the detail is fetched and
            // refreshView runs again when it lands, and until then showQuitGroupDialog and
            // checkDismissGroup return without doing anything.
            val o = intent.getSerializableExtra("intent_setting_group_yueju")
            if (o != null) {
                wyPostInfo = o as Pbwy.WyPostInfo
            } else {
                networkModel.queryWoYueDetail(groupId) { z, i, p ->
                    if (z && i == 0 && p != null) {
                        wyPostInfo = (p as Pbwy.WyQueryPostResponse).wpi
                        refreshView()
                    }
                }
            }
            // The cached row gives a first render before queryGroupInfo brings in the server's
            // view. With members [10, 20, 30] and current uid 10, notMember is false and isOwner
            // is true; with uid 40, notMember is true and isOwner is false.
            val g: GroupInfo? = APP.getInstance()?.followDao?.findById(groupId)
            if (g != null) {
                groupName = g.name
                groupType = g.type
                inviteType = g.joinType
                saveChat = g.isDismiss
                if (g.members != null && g.members.isNotEmpty()) {
                    notMember = !g.members.contains(APP.getUserInfo()?.uid)
                    isOwner = (g.members[0] == APP.getUserInfo()?.uid)
                    // members is replaced only when the lookup returns users, so an empty result
                    // keeps the current list.
                    val us = APP.getInstance()?.userDao?.findByIds(g.members)
                    if (us != null && us.isNotEmpty()) {
                        members.clear()
                        for (u in us) {
                            members.add(u)
                        }
                    }
                }
            }
            // Also triggers the synchronous refreshView at the end of queryGroupInfo, so the
            // cached state is drawn straight away.
            queryGroupInfo()
        } else {
            userId = intent.getLongExtra("intent_setting_user", 0L)
            // Without a user id nothing below can work, so a toast is shown and the screen closes;
            // the return stops initViews before members is used.
            if (userId == 0L) {
                showToast(this, R.string.string_error_handle_hw)
                finish()
                return
            }

            // When the user row is missing, members stays empty and neither refreshView nor
            // loadGroupTypes runs here.
            val u: DBUser? = APP.getInstance()?.userDao?.load(userId)
            if (u != null) {
                val d: DBFriend? = APP.getInstance()?.messageDao?.queryById(userId)
                // A row in messageDao is what moveToBlacklist saves, so a blacklisted user never
                // counts as a friend. Otherwise the stored isFriend flag decides whether the
                // friend UI is shown.
                showGroupEntries = if (d == null) u.isFriend else false
                members.add(u)
                refreshView()
                // Runs after refreshView because it reads members[0] to find the friend's current
                // group mark.
                loadGroupTypes()
            }
        }
    }

    private fun queryGroupInfo() {
        // Uses the cached groupType. The callback checks again with the server's type, so a type-2
        // group runs checkWyGroupChat twice.
        if (groupType == 2) {
            checkWyGroupChat()
        }
        // ow is used as the group's display name, hs is forwarded as a RefreshGroupAvatar event,
        // and us holds the member profiles.
        networkModel.queryGroupAllInfo(groupId) { success, errCode, g, us, hs, ow ->
            if (success) {
                if (errCode == 0) {
                    if (hs != null) {
                        // Each member-id change is reported to listeners before the local state is
                        // rebuilt.
                        EventBus.getDefault().post(RefreshGroupAvatar(groupId, hs))
                    }
                    if (g != null) {
                        val group = g.group
                        // The membersCount check comes first so that membersList[0] is never read
                        // on an empty list.
                        if (group.membersList != null && group.membersCount != 0) {
                            notMember = !group.membersList.contains(APP.getUserInfo()?.uid)
                            isOwner = (group.membersList[0] == APP.getUserInfo()?.uid)
                        }

                        // Upserts the cached group. An existing row is updated and a missing one
                        // is inserted, with the owner taken as the first member id (0 when there
                        // are none) and the dismissed flag cleared because the server still
                        // returned the group.
                        var g1: GroupInfo? = APP.getInstance()?.followDao?.findById(group.gid)
                        if (g1 != null) {
                            g1.setMembers(ArrayList(group.membersList)).setType(group.gtValue)
                                .setJoinType(group.gjtValue).setMemberCount(group.count)
                                .setDismiss(false).setName(ow)
                                .setPinyin(DataConverter.normalizeName(group.name))
                                .setGid(groupId)
                                .setOwnerId(if (group.membersCount != 0) group.getMembers(0) else 0L)
                            APP.getInstance()?.followDao?.updateInTx(g1)
                        } else {
                            g1 = GroupInfo().setMembers(ArrayList(group.membersList)).setType(group.gtValue)
                                .setJoinType(group.gjtValue).setMemberCount(group.count)
                                .setDismiss(false).setName(ow)
                                .setPinyin(DataConverter.normalizeName(group.name))
                                .setGid(groupId)
                                .setOwnerId(if (group.membersCount != 0) group.getMembers(0) else 0L)
                            APP.getInstance()?.followDao?.insertOrReplaceInTx(g1)
                        }
                        // g1 is non-null here because both branches above assign it. The server
                        // values then replace the screen state.
                        groupName = g1!!.name
                        groupType = g1.type
                        inviteType = g1.joinType
                        saveChat = g1.isDismiss
                    }

                    // A non-empty ow also renames the stored conversation row, so conversation
                    // lists show the same name.
                    if (!TextUtils.isEmpty(ow)) {
                        groupName = ow
                        val ce: DBConversation? = APP.getInstance()?.settingDao?.findById(groupId)
                        if (ce != null) {
                            APP.getInstance()?.settingDao?.updateInTx(ce.setName(ow))
                        }
                    }
                    // Runs again because the server response may have changed groupType from its
                    // cached value.
                    if (groupType == 2) {
                        checkWyGroupChat()
                    }

                    // With profiles, the member list is rebuilt off the main thread and
                    // refreshView runs when that finishes; without them only the flags are
                    // redrawn.
                    if (us != null && us.isNotEmpty()) {
                        subscribeMembers(g!!.group.membersList, us)
                    } else {
                        refreshView()
                    }
                }

                // Error code 16 is handled on its own: the cached group is marked dismissed and
                // saveChat is switched on.
                if (errCode == 16) {
                    saveChat = true
                    refreshView()
                    val g1 = APP.getInstance()?.followDao?.findById(groupId)
                    if (g1 != null)
                        APP.getInstance()?.followDao?.updateInTx(g1.setDismiss(true))
                }
            } else {
                // A failed transport also sets saveChat, so the adapter gets the same state as in
                // the error-16 case.
                saveChat = true
                refreshView()
            }
        }

        // Draws from whatever state exists before the callback has updated anything.
        refreshView()
    }

    /**
     * Kept so onDestroy can dispose the pending member build.
     */
    private var membersDisposable: Disposable? = null
    /**
     * Loops each id over all profiles. For ids [5, 3] and profiles for 3, 5 and 9, the result is
     * [5, 3]; ids without a profile are dropped, and an empty result leaves members untouched.
     */
    private fun subscribeMembers(ids: List<Long>, us: ArrayList<Pbct.UserInfo>) {
        // Builds the member list in the order of the group's member ids
        membersDisposable = Observable.create<ArrayList<DBUser>> { emitter ->
            val users = ArrayList<DBUser>()
            for (id in ids) {
                for (info in us) {
                    if (info.uid == id) {
                        users.add(DataConverter.toDBUser(info))
                        break
                    }
                }
            }
            emitter.onNext(users)
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only a non-empty rebuild replaces members, posts GroupMembers, redraws and
                // starts loadOnlineStatus, which is the only call site of that method.
                if (it.isNotEmpty()) {
                    members.clear()
                    members.addAll(it)

                    EventBus.getDefault().post(GroupMembers().setUsers(members))
                    refreshView()
                    loadOnlineStatus()
                }
            }
    }

    override fun initListeners() {
        super.initListeners()

        tv_back.setOnClickListener { finish() }
        // Only single chats react. The dialog is prefilled with the note when one exists,
        // otherwise with the name, or "" when both are null.
        single_nick.setOnClickListener {
            if (!isGroup) {
                initNoteDialog()
                val friend0 = members[0]
                val friend: DBUser? = APP.getInstance()?.userDao?.load(friend0.uid)
                if (friend != null) {
                    val name =
                        if (!friend.note.isNullOrEmpty()) friend.note else friend.name ?: ""
                    noteNickDialog?.showDialog(name, object : NoteNickDialog.NickConfirmListener {
                        override fun onConfirm(n: String?) {
                            if (n == null) return
                            // The comparison uses the untrimmed text, so " Bob" against a note
                            // "Bob" is sent, saved as "Bob". Friends get the note stored on the
                            // server through modifyNote; other users only get it stored locally
                            // through updateNote.
                            if (n.trim().isNotEmpty() && n != friend.note) {
                                if (showGroupEntries)
                                    modifyNote(n.trim())
                                else
                                    updateNote(n.trim())
                            }
                        }
                    })
                }
            }
        }

        // The click is wrapped by ThreadUtils.setThrottledClick with the argument 2. One button
        // covers quit, dismiss, delete friend and add friend, chosen from the current state.
        ThreadUtils.setThrottledClick(btn_delete, 2,
            View.OnClickListener {
                if (isGroup) {
                    // A user who is no longer a member needs no server call: the group is marked
                    // as left, its conversation setting and messages are removed locally, and open
                    // ChatActivity instances close.
                    if (notMember) {
                        val group = APP.getInstance()?.followDao?.findById(groupId)
                        if (group != null) {
                            group.setOut(true)
                            APP.getInstance()?.followDao?.updateInTx(group)
                        }
                        APP.getInstance()?.settingDao?.deleteById(groupId)
                        APP.getInstance()?.momentDao?.deleteByContact(groupId)

                        ActivityStack.getInstance().finishActivitiesOfClass(ChatActivity::class.java)
                        EventBus.getDefault().post(DeleteUserOrGroup(null, groupId, isGroup))
                        finish()
                    } else {
                        // Groups other than type 2 are quit straight away. In a type-2 group the
                        // owner goes through checkDismissGroup and any other member through
                        // showQuitGroupDialog.
                        if (groupType != 2) {
                            quitGroup()
                        } else {
                            if (isOwner) {
                                checkDismissGroup()
                            } else {
                                showQuitGroupDialog()
                            }
                        }
                    }
                } else {
                    // showGroupEntries doubles as the friend flag here, so the same button deletes
                    // a friend or sends a friend request.
                    if (showGroupEntries) {
                        deleteFriend()
                    } else {
                        addFriend(members[0].uid)
                    }
                }
            })

        group_layout.setOnClickListener {
            // The picker only opens after loadGroupTypes has found at least one group.
            if (groups.isNotEmpty()) {
                groupPicker?.show()
            } else {
                Toast.makeText(this, "未创建分组", Toast.LENGTH_SHORT).show()
            }
        }

        black_layout.setOnClickListener {
            // A messageDao row for the user marks them as blacklisted, the same check initViews
            // uses.
            val black = APP.getInstance()?.messageDao?.queryById(members[0].uid)
            if (black != null) {
                Toast.makeText(this, "已在黑名单", Toast.LENGTH_SHORT).show()
            } else {
                moveToBlacklist()
            }
        }

        group_id.setOnClickListener {
            startActivity(Intent(this, MyQRcodeActivity::class.java).putExtra("intent_to_my_qr_code_group", true).putExtra(
                "intent_to_my_qr_code", groupId))
        }

        group_nick.setOnClickListener {
            // Taps from non-owners are ignored.
            if (isOwner) {
                startActivity(Intent(this, ModifyGroupNameActivity::class.java).putExtra(
                    "intent_to_modify_group_name_gid", groupId))
            }
        }
    }

    //添加
    private fun addFriend(id: Long) {
        // A local blacklist row blocks the request before any network call.
        val f: DBFriend? = APP.getInstance()?.messageDao?.queryById(id)
        if (f != null) {
            showToast(this@ChatSettingActivity, "该用户已在黑名单")
            return
        }
        networkModel.addFriend(id) { success, errcode, p ->
            if (success && errcode == 0 && p != null) {
                val res = p as Pbfriend.FriendsApplyResponse
                val frt = res.ft
                if (frt != null) {
                    // Only FT_Old makes the user a friend at once. The other types only show a
                    // toast, and a failed or empty response shows nothing.
                    when (frt) {
                        Pbfriend.FriendsTypes.FT_None -> {
                            showToast(this, "申请成功"); }
                        Pbfriend.FriendsTypes.FT_New -> {
                            showToast(this, "发送成功"); }
                        Pbfriend.FriendsTypes.FT_Black -> {
                            showToast(this, "已在黑名单"); }
                        Pbfriend.FriendsTypes.FT_Old -> {
                            EventBus.getDefault().post(AddFriendBus(id))
                            showToast(this, "添加成功")
                            // When no stored row exists, members[0] itself is flagged and
                            // inserted, so the user table gains the entry.
                            val u = APP.getInstance()?.userDao?.load(id)
                            if (u != null) {
                                u.setFriend(true)
                                APP.getInstance()?.userDao?.insertOrReplaceInTx(u)
                            } else {
                                val user = members[0]
                                user.setFriend(true)
                                APP.getInstance()?.userDao?.insertOrReplaceInTx(user)
                            }
                            // Switches the screen into friend mode so refreshView shows the delete
                            // button and group rows.
                            showGroupEntries = true
                            refreshView() }
                        Pbfriend.FriendsTypes.FT_Queued -> {
                            showToast(this, "申请中"); }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    //黑名单
    private fun moveToBlacklist() {
        // The server call comes first, and nothing local changes unless it reports success with
        // code 0.
        networkModel.moveFriendToBlacklist(members[0].uid) { success, errcode, p ->
            if (success && errcode == 0) {
                showToast(this@ChatSettingActivity, "设置成功")
                val u = APP.getInstance()?.userDao?.load(members[0].uid)
                if (u != null) {
                    u.setFriend(false)
                    APP.getInstance()?.userDao?.updateInTx(u)
                }

                // The blacklist entry is built from members[0], with the birthday stored as age; DBFriend
                // keeps the avatar in note and the note in avatar, as the blacklist screen reads them.
                val f = DBFriend().setUid(members[0].uid).setNote(members[0].avatar)
                    .setName(members[0].name).setAvatar(members[0].note)
                    .setGender(members[0].gender).setAge(members[0].birthday)
                APP.getInstance()?.messageDao?.save(f)

                // Closes any open profile screen for the now-blocked user; getActivity may return
                // null, in which case nothing happens.
                ActivityStack.getInstance().getActivity(UserDetailActivity::class.java)?.finish()

                EventBus.getDefault().post(AddBackListBus(members[0].uid))
                // The blacklist event carries Constants.sequenceA as its sequence value.
                EventBus.getDefault().post(BlackListBus("REQUEST_OK", Constants.sequenceA))
            } else {
                showToast(this@ChatSettingActivity, "操作失败")
            }
        }
    }

    //删除
    private fun deleteFriend() {
        // Removes only members[0], passing 8 as the second argument.
        networkModel.removeFriends(arrayListOf(members[0].uid), 8) { success, errcode, p ->
            if (success && errcode == 0) {
                val u = APP.getInstance()?.userDao!!.load(members[0].uid)
                if (u != null) {
                    u.setFriend(false)
                    APP.getInstance()?.userDao?.updateInTx(u)
                }
                // Removes the stored conversation between the current user and the friend, then
                // their setting rows, before the deletion is announced.
                APP.getInstance()?.chatDao?.deleteConversation(members[0].uid, APP.getUserInfo()?.uid)

                APP.getInstance()?.settingDao?.deleteByUserId(members[0].uid)

                EventBus.getDefault().post(DeleteUserOrGroup(members[0].uid, null, isGroup))

                // Closes chat screens and this screen, then any open profile screen, so no view of
                // the deleted friend stays open.
                ActivityStack.getInstance().finishActivitiesOfClass(ChatActivity::class.java)
                finish()
                ActivityStack.getInstance().getActivity(UserDetailActivity::class.java)?.finish()
            } else {
                showToast(this@ChatSettingActivity, "操作失败")
            }
        }
    }

    //退群
    private fun quitGroup() {
        // Used for groups other than type 2. Local data is removed only on code 0; codes 2 and 16
        // get their own toasts and anything else a generic failure toast.
        networkModel.quitGroupNotWoYue(groupId) { success, errcode, p ->
            if (success) {
                when (errcode) {
                    0 -> {
                        // The same cleanup as the not-a-member branch of the delete button: mark
                        // the group as left, drop its setting and messages, close chats, announce
                        // it.
                        val group = APP.getInstance()?.followDao?.findById(groupId)
                        if (group != null) {
                            group.setOut(true)
                            APP.getInstance()?.followDao?.updateInTx(group)
                        }
                        APP.getInstance()?.settingDao?.deleteById(groupId)
                        APP.getInstance()?.momentDao?.deleteByContact(groupId)

                        ActivityStack.getInstance().finishActivitiesOfClass(ChatActivity::class.java)
                        EventBus.getDefault().post(DeleteUserOrGroup(null, groupId, isGroup))
                        finish()
                    }
                    2 -> {
                        showToast(this@ChatSettingActivity, "服务器错误"); }
                    16 -> {
                        showToast(this@ChatSettingActivity, "Not found"); }
                    else -> {
                        showToast(this@ChatSettingActivity, "操作失败"); }
                }
            } else {
                showToast(this@ChatSettingActivity, "操作失败")
            }
        }
    }

    //退群/解散提示
    private fun showQuitGroupDialog() {
        // Compares tm with the current time in seconds. With tm 1000, at 1200 the member quits at
        // once without confirmation; at 900 an information dialog with only an OK button appears
        // and nothing else happens.
        if (wyPostInfo == null) return
        val current = DateHelper.helper.currentSeconds()
        if (current >= wyPostInfo!!.tm) {
            quitWoYueGroup()
            return
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle("")
            .setMessage(getString(R.string.chat_time_can_not_quit_group_tips))
            .setPositiveButton(getString(R.string.string_conform_hw), null)
            .setCancelable(false)
            .create()

        val window = dialog.window
        window!!.setWindowAnimations(R.style.dialog_anim)
        dialog.show()
        // Both buttons are recolored even when only a positive button was set.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.color_007EFA))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.color_007EFA))
    }

    private fun quitWoYueGroup() {
        // Unlike quitGroup, it also clears the saved flag on the cached group, resets the
        // registered-post preferences and removes the calendar event titled with the group name.
        networkModel.quitGroupForWoYue(groupId) { success, errcode, p ->
            if (success) {
                when (errcode) {
                    0 -> {
                        val group = APP.getInstance()?.followDao?.findById(groupId)
                        if (group != null) {
                            group.setOut(true)
                            group.setSave(false)
                            APP.getInstance()?.followDao?.updateInTx(group)
                        }
                        APP.getInstance()?.settingDao?.deleteById(groupId)
                        APP.getInstance()?.momentDao?.deleteByContact(groupId)
                        ActivityStack.getInstance().finishActivitiesOfClass(ChatActivity::class.java)
                        EventBus.getDefault().post(DeleteUserOrGroup(null, groupId, isGroup))

                        checkWyRegisteredPost()

                        if (wyPostInfo != null) {
                            // tm is widened to Long and used as the calendar event id. The
                            // permission request starts just before finish.
                            requestCalendarPermission(groupName, wyPostInfo!!.tm.toLong())
                        }
                        finish()
                    }
                    2 -> {
                        showToast(this@ChatSettingActivity, "服务器错误"); }
                    16 -> {
                        showToast(this@ChatSettingActivity, "Not found"); }
                    else -> {
                        showToast(this@ChatSettingActivity, "操作失败")
                    }
                }
            } else {
                showToast(this@ChatSettingActivity, "操作失败")
            }
        }
    }

    private fun checkDismissGroup() {
        // For type-2 groups, nothing happens while wyPostInfo is null; dismissal is offered after
        // tm, or before tm only when mems holds exactly one entry and it is the current user.
        // Every other case gets an information dialog instead.
        if (groupType == 2) {
            if (wyPostInfo == null) return
            val current = DateHelper.helper.currentSeconds()
            if (current >= wyPostInfo!!.tm) {
                showDismissGroupDialog()
                return
            } else {
                if (wyPostInfo!!.memsCount == 1) {
                    val ant = wyPostInfo!!.getMems(0)
                    if (ant.uid == APP.getUserInfo()?.uid) {
                        showDismissGroupDialog()
                        return
                    }
                }
                val dialog = AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(getString(R.string.chat_dismiss_can_not_yueju_group_tips))
                    .setPositiveButton(getString(R.string.string_conform_hw), null)
                    .setCancelable(false)
                    .create()

                val window = dialog.window
                window!!.setWindowAnimations(R.style.dialog_anim)
                dialog.show()
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.color_007EFA))
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.color_007EFA))
            }
        } else {
            // Groups of any other type go straight to the confirmation dialog.
            showDismissGroupDialog()
        }
    }

    //解散提示
    private fun showDismissGroupDialog() {
        // The network call runs only after the positive button, with a flag telling dismissGroup
        // whether this is a type-2 group.
        val dialog = AlertDialog.Builder(this)
            .setTitle("")
            .setMessage(getString(R.string.chat_dismiss_group_tips))
            .setNegativeButton(getString(R.string.string_cancel_hw), null)
            .setPositiveButton(getString(R.string.string_conform_hw)) { _, _ ->
                networkModel.dismissGroup(groupId, groupType == 2) { success, errcode, p ->
                    if (success && errcode == 0) {
                        // The row is kept but flagged as dismissed; settings are deleted by group
                        // id rather than by conversation id, unlike the quit paths.
                        APP.getInstance()?.followDao?.findById(groupId)?.let { APP.getInstance()?.followDao?.updateInTx(it.setDismiss(true)) }
                        APP.getInstance()?.settingDao?.deleteByGroupId(groupId)
                        APP.getInstance()?.momentDao?.deleteByContact(groupId)
                        EventBus.getDefault().post(DeleteUserOrGroup(null, groupId, isGroup))
                        ActivityStack.getInstance().finishActivitiesOfClass(ChatActivity::class.java)

                        // Performs the same post cleanup as quitWoYueGroup: reset the
                        // registered-post preferences and remove the calendar event before
                        // closing.
                        checkWyRegisteredPost()

                        if (wyPostInfo != null) {
                            requestCalendarPermission(groupName, wyPostInfo!!.tm.toLong())
                        }
                        finish()
                    } else {
                        showToast(this@ChatSettingActivity, "操作失败")
                    }
                }
            }
            .setCancelable(false)
            .create()

        val window = dialog.window
        window!!.setWindowAnimations(R.style.dialog_anim)
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.color_007EFA))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.color_007EFA))
    }

    /**
     * Called from addMemberCallback in a single chat to turn it into a new group. On success the
     * screen state switches to group mode.
     */
    private fun createGroup(name: String, selectUids: ArrayList<Pbct.UidName>, friends: ArrayList<DBUser>) {
        networkModel.createGroupNotWoYue(name, selectUids) { success, errcode, p ->
            if (success && errcode == 0) {
                val res = p as Pbgroup.GroupCreateResponse
                groupId = res.gid
                inviteType = 0
                groupType = 1
                isOwner = true
                isGroup = true

                // members becomes [self, partner]. The partner, already in selectUids, is skipped
                // below so they are not added twice, and only newly picked friends are added to
                // both members and list.
                members.add(0, DataConverter.toDBUser(APP.getUserInfo()))
                val list = ArrayList<DBUser>()
                for (sel in selectUids) {
                    if (sel.uid == members[1].uid) {
                        continue
                    }
                    for (f in friends) {
                        if (sel.uid == f.uid) {
                            members.add(f)
                            list.add(f)
                        }
                    }
                }
                // Takes at most nine avatars, with "" for a null one. For five members all five
                // are used; for twelve, only the first nine.
                val avatars = ArrayList<String>()
                for (m in members) {
                    if (avatars.size < 9) {
                        val avatar = m.avatar
                        avatars.add(if (avatar == null) "" else avatar)
                    }
                }

                // A minimal group row is stored with just id, name and member count; type and join
                // type are only set in memory.
                APP.getInstance()?.followDao?.insert(GroupInfo().setGid(groupId)
                    .setName(name).setMemberCount(members.size))

                refreshView()
                // list carries only the picked friends, while avatars cover everyone. The screen
                // then closes, so the refresh above has no lasting effect.
                EventBus.getDefault().post(ChatChangedBus().setGroup(isGroup).setGid(groupId)
                    .setOwner(isOwner).setAddMember(true).setMembers(list).setAvatar(avatars).setName(name))
                EventBus.getDefault().post(GroupChangedBus().setCreate(true).setGid(groupId).setName(name).setAvatar(avatars.toTypedArray()))
                finish()
            } else {
                showToast(this@ChatSettingActivity, "群聊创建失败")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addMemberCallback(set: AddMembers) {
        // An empty selection is ignored. For groups other than type 2, each picked user becomes a
        // UidName.
        if (set.members.isNotEmpty()) {
            if (groupType != 2) {
                val selectUids = ArrayList<Pbct.UidName>()
                for (import in set.members) {
                    val sel = Pbct.UidName.newBuilder().setName(import.name).setUid(import.uid).build()
                    selectUids.add(sel)
                }
                if (selectUids.isEmpty()) return
                if (!isGroup) {
                    // In a single chat the partner is added to the selection and the group is
                    // named after the current user, the partner and the first pick; for Ann, Bob
                    // and Cat the name is "Ann、Bob、Cat".
                    val self = Pbct.UidName.newBuilder().setName(members[0].name).setUid(members[0].uid).build()
                    selectUids.add(self)
                    val gname = APP.getUserInfo()?.name + "、" + members[0].name + "、" + set.members[0].name
                    createGroup(gname, selectUids, set.members)
                } else {
                    // Owners always add directly. Other members add directly unless inviteType is
                    // 1, in which case the request goes to the owner for approval.
                    if (isOwner) {
                        addMembersDirect(selectUids, set)
                    } else {
                        if (inviteType != 1) {
                            addMembersDirect(selectUids, set)
                        } else {
                            addMembersApply(selectUids, set.members)
                        }
                    }
                }
            } else {
                // Type-2 groups only accept invites from the owner, and they send plain uids with
                // the group name.
                if (!isOwner) return
                val uids = ArrayList<Long>()
                for (user in set.members) {
                    uids.add(user.uid)
                }
                networkModel.inviteWoYueMembers(groupId, groupName, uids) { success, errcode, p ->
                    if (success && errcode == 0) {
                        showToast(this, "邀请成功")
                    } else {
                        showToast(this, "邀请失败")
                    }
                }
            }
        }
    }

    /**
     * A non-empty es list holds the uids that could not be added, and their names are gathered
     * into one toast. A failed call shows nothing.
     */
    private fun addMembersApply(selectUids: ArrayList<Pbct.UidName>, friends: ArrayList<DBUser>) {
        networkModel.addMemberToGroupNotWoYueApply(groupId, selectUids) { success, errcode, p ->
            if (success && errcode == 0) {
                val res = p as Pbgroup.GroupAddMembersApplyResponse
                if (res.esCount != 0) {
                    val sb = StringBuilder()
                    for (i in 0 until res.esCount) {
                        val e = res.getEs(i)
                        for (friend in friends) {
                            if (friend.uid == e) {
                                // Prefers the note over the name, and uses "" when both are
                                // missing.
                                var name = friend.name
                                if (name == null) {
                                    name = ""
                                }
                                if (!friend.note.isNullOrEmpty()) {
                                    name = friend.note
                                }
                                // Builds a quoted list: for failed uids [7, 8, 9] named A, B and C
                                // the text is "A、B、C" in quotes. A uid not found among friends
                                // adds nothing for its index.
                                if (i == 0) {
                                    sb.append("\"" + name + "、")
                                } else {
                                    if (i == res.esCount - 1) {
                                        sb.append(name + "\"")
                                    } else {
                                        sb.append(name + "、")
                                    }
                                }
                            }
                        }
                    }
                    showToast(this@ChatSettingActivity, sb.toString() + "添加失败")
                } else {
                    showToast(this@ChatSettingActivity, "发送成功，等待群主审核")
                }
            }
        }
    }

    private fun addMembersDirect(selectUids: ArrayList<Pbct.UidName>, set: AddMembers) {
        // Only uids the server lists in oks are added, each matched against the picked users and
        // added once.
        networkModel.addMemberToGroupNotWoYue(groupId, selectUids) { success, errcode, p ->
            if (success && errcode == 0) {
                val res = p as Pbgroup.GroupAddMembersResponse
                val adds = ArrayList<DBUser>()
                for (ok in res.oksList) {
                    for (member in set.members) {
                        if (ok != null && member.uid == ok.toLong()) {
                            members.add(member)
                            adds.add(member)
                            break
                        }
                    }
                }

                // The stored member count follows the in-memory list.
                val group = APP.getInstance()?.followDao?.findById(groupId)
                if (group != null) {
                    group.setMemberCount(members.size)
                    APP.getInstance()?.followDao?.updateInTx(group)
                }

                // Only the adapter is notified; the other views keep their state, since the flags
                // are unchanged.
                adapter?.notifyDataSetChanged()
                val avatars = ArrayList<String>()
                for (m in members) {
                    if (avatars.size < 9) {
                        val avatar = m.avatar
                        avatars.add(if (avatar == null) "" else avatar)
                    }
                }
                // The event carries just the users actually added, plus the first nine avatars of
                // the updated list.
                EventBus.getDefault().post(ChatChangedBus().setGroup(isGroup).setGid(groupId)
                    .setOwner(isOwner).setAddMember(true).addMembers(adds).setAvatar(avatars))
            } else {
                showToast(this@ChatSettingActivity, "操作失败")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun removeMemberCallback(extra: RemoveMemberCb) {
        // A null or empty set is ignored.
        if (extra.set == null || extra.set.isEmpty()) return
        if (groupType != 2) {
            // A disband request from the member screen goes through the dismissal flow instead of
            // removing anyone.
            if (extra.isDisbanded) {
                checkDismissGroup()
                return
            }
            val uids = ArrayList<Pbct.UidName>()
            for (init in extra.set) {
                val sel = Pbct.UidName.newBuilder().setName(init.name).setUid(init.uid).build()
                uids.add(sel)
            }
            networkModel.groupRemoveMembers(groupId, uids) { success, errcode, p ->
                if (success && errcode == 0) {
                    // An empty oks list counts as failure even when the status code is 0.
                    val ids = (p as Pbgroup.GroupRemoveMembersResponse).oksList
                    if (ids.isEmpty()) {
                        showToast(this@ChatSettingActivity, "操作失败")
                        return@groupRemoveMembers
                    } else {
                        for (num in ids) {
                            val userId = num.toLong()
                            // Scans from the end and removes the first match found per confirmed
                            // uid.
                            for (i in members.size - 1 downTo 0) {
                                if (userId == members[i].uid) {
                                    members.removeAt(i)
                                    break
                                }
                            }
                        }
                        refreshView()
                        // The event carries every user in extra.set, not only those in oks.
                        EventBus.getDefault().post(ChatChangedBus().setGroup(isGroup).setGid(groupId)
                            .setOwner(isOwner).setRemoveMember(true).addMembers(extra.set))
                    }
                } else {
                    showToast(this@ChatSettingActivity, "操作失败")
                }
            }
        } else {
            // Type-2 groups send one kick-out request per user. Each success posts its own
            // WoYueKickout, removes that member and redraws, so several redraws can happen.
            for (user in extra.set) {
                val mem = Pbct.UidName.newBuilder().setName(user.name).setUid(user.uid).build()
                networkModel.woYueKickoutMember(groupId, mem) { success, errcode, p ->
                    if (success && errcode == 0) {
                        val wy = WoYueKickout(user)
                        EventBus.getDefault().post(wy)
                        for (i in members.indices) {
                            if (members[i].uid == user.uid) {
                                members.removeAt(i)
                                break
                            }
                        }
                        refreshView()
                    }
                }
            }
        }
    }

    /**
     * In a single chat, true shows the friend UI (group and nick rows, delete button) and false
     * shows the add-friend button. It is also passed to the adapter in group mode.
     */
    private var showGroupEntries = true

    /**
     * Used for the group label, WoYue invites, the calendar event title and locally created group
     * rows.
     */
    private var groupName = ""
    /**
     * The same list object is handed to ChatSettingAdapter, so in-place changes appear once the
     * adapter is notified. In group mode the order follows the server's member ids.
     */
    private val members = ArrayList<DBUser>()

    //添加、删除按钮由callback调用
    private fun refreshView() {
        // Listeners are detached first because setting isChecked in code would otherwise call them
        // and start server updates; bindSwitchListeners reattaches them at the end.
        switch_top.setOnCheckedChangeListener(null) //重复setOnCheckedChangeListener
        switch_mute.setOnCheckedChangeListener(null)
        switch_invite.setOnCheckedChangeListener(null)
        switch_relation.setOnCheckedChangeListener(null)
        switch_save_chat.setOnCheckedChangeListener(null)

        // Every call first resets these rows to visible, because the branches below only hide
        // things; the report and clear listeners are reassigned each time.
        chat_top.visibility = View.VISIBLE
        chat_mute.visibility = View.VISIBLE
        clear_memory.visibility = View.VISIBLE
        report.visibility = View.VISIBLE
        report.setOnClickListener {
            // reportDialog is created in initData, before any refresh. The target is the group id
            // or the user id, depending on the mode.
            if (!reportDialog!!.isShowing) {
                reportDialog?.show()
                reportDialog?.setTarget(if (isGroup) groupId else userId, isGroup)
            }
        }
        btn_delete.visibility = View.VISIBLE
        clear_memory.setOnClickListener {
            val dialog = AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getString(R.string.chat_clear_memory_tips))
                .setNegativeButton(getString(R.string.string_cancel_hw), null)
                .setPositiveButton(getString(R.string.string_conform_hw)) { _, _ ->
                    if (isGroup) {
                        APP.getInstance()?.momentDao?.deleteByContact(groupId)
                    } else {
                        APP.getInstance()?.chatDao?.deleteConversation(members[0].uid, APP.getUserInfo()!!.uid)
                    }
                }
                .setCancelable(false)
                .create()

            val window = dialog.window
            window!!.setWindowAnimations(R.style.dialog_anim)
            dialog.show()
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.color_007EFA))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.color_007EFA))
        }

        if (isGroup) {
            nick_layout.visibility = View.GONE
            group_layout.visibility = View.GONE
            black_layout.visibility = View.GONE
            group_nick.visibility = View.VISIBLE
            group_id.visibility = View.VISIBLE

            if (groupType == 2) {
                save_chat.visibility = View.VISIBLE
                no_invite.text = getString(R.string.string_wy_group_invite)
            } else {
                save_chat.visibility = View.GONE
                no_invite.text = getString(R.string.group_invite_tip)
            }
            // A former member only sees the delete button, labelled for quit-and-delete.
            if (notMember) {
                report.visibility = View.GONE
                chat_top.visibility = View.GONE
                chat_mute.visibility = View.GONE
                invite_layout.visibility = View.GONE
                btn_delete.text = getString(R.string.string_group_quit_delete)
            } else {
                if (isOwner) invite_layout.visibility = View.VISIBLE else invite_layout.visibility = View.GONE
                tv_group_id.text = groupId.toString()
                tv_group_nick.text = groupName
                // Switch states come from local rows: mute from the group row, top from the
                // conversation setting's isMute, invite from joinType 1, save from isSave. Without
                // a group row they are switched off.
                val group = APP.getInstance()?.followDao?.findById(groupId)
                val setting: DBConversation? = APP.getInstance()?.settingDao?.findById(groupId)
                if (group != null) {
                    switch_mute.isChecked = group.isMute
                    switch_top.isChecked = if (setting != null) setting.isMute else false
                    switch_invite.isChecked = (group.joinType == 1)
                    switch_save_chat.isChecked = group.isSave
                } else {
                    switch_mute.isChecked = false
                    switch_top.isChecked = false
                    switch_relation.isChecked = false
                    switch_invite.isChecked = false
                }
                // The delete label depends on group type and, for type 2, on ownership, matching
                // the branches of the delete click handler.
                if (groupType != 2) {
                    btn_delete.text = getString(R.string.string_quit_group)
                } else {
                    if (isOwner) {
                        btn_delete.text = getString(R.string.string_quit_group_woyue)
                    } else {
                        btn_delete.text = getString(R.string.string_quit_group_woyue_m)
                    }
                }
            }
        } else {
            // group_layout is set twice in the friend branch. A non-friend loses the top row and
            // gets the add-friend button styled blue.
            if (showGroupEntries) {
                group_layout.visibility = View.VISIBLE
                nick_layout.visibility = View.VISIBLE
                group_layout.visibility = View.VISIBLE
                btn_delete.text = getString(R.string.string_delete_friends)
                btn_delete.setBackgroundResource(R.drawable.red_btn_background)
            } else {
                chat_top.visibility = View.GONE
                switch_mute.visibility = View.VISIBLE
                group_layout.visibility = View.GONE
                btn_delete.text = getString(R.string.string_add_friends)
                btn_delete.setBackgroundResource(R.drawable.btn_blue_background)
            }
            black_layout.visibility = View.VISIBLE

            // The stored user row overrides the in-memory member for switches and label, with the
            // note shown before the name.
            val user: DBUser? = APP.getInstance()?.userDao?.load(members[0].uid)
            if (user != null) {
                switch_top.isChecked = user.isTop
                switch_mute.isChecked = user.isMute
                if (TextUtils.isEmpty(user.note)) {
                    single_nick.text = user.name
                } else {
                    single_nick.text = user.note
                }
            } else {
                switch_mute.isChecked = false
                switch_top.isChecked = false
            }
            group_nick.visibility = View.GONE
            group_id.visibility = View.GONE
            invite_layout.visibility = View.GONE
            save_chat.visibility = View.GONE
        }

        // Members can only be added while the post's companions have reached its maximum
        var canAdd: Boolean = (wyPostInfo != null)
        if (wyPostInfo != null) {
            val mems = wyPostInfo!!.memsList
            val max = wyPostInfo!!.nmax
            var current = 0
            if (mems != null && mems.isNotEmpty()) {
                for (mem in mems) {
                    current += mem.companion
                }
            }
            // With nmax 4 and companions 1 and 2, current is 3, so canAdd becomes false; with
            // companions 2 and 2 it reaches 4 and stays true. Without a post, canAdd is false.
            if (current < max) {
                canAdd = false
            }
        }
        // The adapter is created once with the shared members list. Later calls only copy the
        // flags over and notify it.
        if (adapter == null) {
            adapter = ChatSettingAdapter(this, members).apply {
                setGroup(isGroup)
                setNotMember(notMember)
                setOwner(isOwner)
                setShowGroupEntries(showGroupEntries)
                setSaveChat(saveChat)
                setPostTime(if (wyPostInfo == null) 0 else wyPostInfo!!.tm)
                setCanAdd(canAdd)
                setGroupType(groupType)
            }
            ryv_friends.adapter = adapter
            adapter?.setOnImageClickListener(object : ChatSettingAdapter.SettingActionListener {
                override fun onAvatarClick(position: Int, uid: Long) {
                    startActivity(Intent(this@ChatSettingActivity, UserDetailActivity::class.java).putExtra("intent_to_user_info_ui", uid))
                }

                override fun onDeleteClick(position: Int) {
                    // Only a group owner can open member handling; other taps do nothing.
                    if (!isGroup) return
                    if (isGroup && isOwner) {
                        openMemberHandle()
                    }
                }

                override fun onAddClick(position: Int) {
                    // Passes the current members' uids as strings to the friend picker.
                    val list = ArrayList<String>()
                    for (member in members) {
                        list.add(member.uid.toString())
                    }
                    openSpecifiedFriends(list)
                }
            })
        } else {
            adapter?.setGroup(isGroup)
            adapter?.setNotMember(notMember)
            adapter?.setOwner(isOwner)
            adapter?.setShowGroupEntries(showGroupEntries)
            adapter?.setSaveChat(saveChat)
            adapter?.setPostTime(if (wyPostInfo == null) 0 else wyPostInfo!!.tm)
            adapter?.setGroupType(groupType)
            adapter?.setCanAdd(canAdd)
            adapter?.notifyDataSetChanged()
        }

        // Reattached last so that every isChecked set above runs without side effects.
        bindSwitchListeners()
    }

    /**
     * The parameter shadows the members field; it is the list of uid strings.
     */
    private fun openSpecifiedFriends(members: ArrayList<String>) {
        startActivity(Intent(this, SpecifiedFriendActivity::class.java).putExtra("intent_to_add_member", members))
    }

    /**
     * Passes the full members list as an extra; only reached from an owner's delete tap.
     */
    private fun openMemberHandle() {
        startActivity(Intent(this, MemberHandleActivity::class.java).putExtra(
            "intent_to_remove_member", members))
    }

    private fun bindSwitchListeners() {
        // Top only posts SettingTopBus; this screen makes no network call and stores nothing for
        // it.
        switch_top.setOnCheckedChangeListener { _, isChecked ->
            if (isGroup) {
                EventBus.getDefault().post(SettingTopBus(true, groupId, isChecked))
            } else {
                EventBus.getDefault().post(SettingTopBus(false, members[0].uid, isChecked))
            }
        }

        switch_mute.setOnCheckedChangeListener { _, isChecked ->
            updateMute(isChecked)
        }

        // Type-2 groups switch between JT_Apply and JT_None, other groups between GJT_Approval and
        // GJT_None. The local joinType becomes 1 or 0 only after a success whose sequence equals
        // Constants.sequenceA.
        switch_invite.setOnCheckedChangeListener { _, isChecked ->
            if (groupType == 2) {
                val joinType = if (isChecked) Pbct.JoinTypes.JT_Apply else Pbct.JoinTypes.JT_None
                ChatPresenter.getInstance().setWyGroupChatJionType(groupId, joinType, object : ProtoSendCallback<Pbwy.WyModifyPostJoinTypeResponse>() {
                    override fun onSucceeded(seq: Long, resp: Pbwy.WyModifyPostJoinTypeResponse?) {
                        super.onSucceeded(seq, resp)
                        if (seq == Constants.sequenceA) {
                            if (resp != null && resp.status == Pbct.Errors.None) {
                                var group = APP.getInstance()?.followDao?.findById(groupId)
                                // A missing group row is created with just the id and join type so
                                // later refreshes read the new state.
                                if (group == null) {
                                    group = GroupInfo().setGid(groupId).setJoinType(if (isChecked) 1 else 0)
                                    APP.getInstance()?.followDao?.insertOrReplaceInTx(group)
                                } else {
                                    group!!.setJoinType(if (isChecked) 1 else 0)
                                    APP.getInstance()?.followDao?.save(group)
                                }
                            }
                        }
                    }
                })
            } else {
                val joinType = if (isChecked) Pbct.GroupJoinTypes.GJT_Approval else Pbct.GroupJoinTypes.GJT_None
                val group = Pbgroup.GroupSetGroupInfo.newBuilder().setGid(groupId).addJoint(joinType).build()
                ChatPresenter.getInstance().setGroupInfo(group, object : ProtoSendCallback<Pbgroup.GroupSetGroupInfoResponse>() {
                    override fun onSucceeded(seq: Long, resp: Pbgroup.GroupSetGroupInfoResponse?) {
                        super.onSucceeded(seq, resp)
                        if (seq == Constants.sequenceA) {
                            if (resp != null && resp.status == Pbct.Errors.None) {
                                var group = APP.getInstance()?.followDao?.findById(groupId)

                                if (group == null) {
                                    group = GroupInfo().setGid(groupId).setJoinType(if (isChecked) 1 else 0)
                                    APP.getInstance()?.followDao?.insertOrReplaceInTx(group)
                                } else {
                                    group!!.setJoinType(if (isChecked) 1 else 0)
                                    APP.getInstance()?.followDao?.save(group)
                                }
                            }
                        }
                    }
                })
            }
        }

        // Checked adds this group to the saved "wygroupChat" list, unchecked removes it.
        switch_save_chat.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                addWyGroupChat(groupId, isChecked)
            } else {
                removeWyGroupChat(groupId, isChecked)
            }
        }
    }

    /**
     * Filled by loadGroupTypes; each entry pairs a config key (mark) with its display name.
     */
    private val groups = ArrayList<FGroupData>()
    private fun loadGroupTypes() {
        groups.clear()
        // Parses the "usergroups" config as a JSON object and skips the "maxNum" key. For
        // {"maxNum":5,"a":"Work","b":"Home"} the groups are a/Work and b/Home.
        networkModel.queryConfigByName("usergroups") { success, errcode, p ->
            if (success && errcode == 0) {
                val res = p as Pbcfg.ConfigUserReadResponse
                val gt = res.cfg.toStringUtf8()
                if (!TextUtils.isEmpty(gt)) {
                    val jsonObject = JSONObject(gt)
                    val keys = jsonObject.keys()
                    while (keys.hasNext()) {
                        val k = keys.next()
                        if (k == "maxNum") continue
                        val group = jsonObject.optString(k, "")
                        groups.add(FGroupData(k, group))
                    }

                    if (groups.size > 0) {
                        // The label shows the name of whichever group's mark matches the friend's
                        // stored mark; with no mark it is left as is.
                        val friendData = APP.getInstance()?.userDao?.load(members[0].uid)
                        if (friendData != null && !TextUtils.isEmpty(friendData.mark)) {
                            for (group in groups) {
                                if (group.mark == friendData.mark) {
                                    current_group.text = group.group
                                }
                            }
                        }
                    }
                }
            } else {
                // The error code is appended to the failure toast.
                showToast(this@ChatSettingActivity, "获取配置失败:$errcode")
            }
        }
    }

    private fun initGroupPicker() {
        groupPicker = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                current_group.text = groups[options1].group
                // The label changes at once, before setFriendGroup2 hears back from the server.
                setFriendGroup2(groups[options1].mark, groups[options1].group)
            })
            .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { _, _, _ -> })
            .setLayoutRes(R.layout.dialog_picker_friend_group) { v ->
                val close = v.findViewById<Button>(R.id.close)
                val define = v.findViewById<Button>(R.id.define)
                val remove = v.findViewById<ConstraintLayout>(R.id.btn_remove)

                close.setOnClickListener {
                    groupPicker?.dismiss()
                }
                define.setOnClickListener {
                    // returnData hands the current selection to the select listener above, and the
                    // picker then closes.
                    groupPicker?.returnData()
                    groupPicker?.dismiss()
                }
                remove.setOnClickListener {
                    // Removal runs clearFriendGroup, which refuses when no group label is shown.
                    clearFriendGroup()
                    groupPicker?.dismiss()
                }
            }
            .build<FGroupData>()

        groupPicker?.setPicker(groups)
    }

    private fun setFriendGroup2(m: String, n: String) {
        val uid = members[0].uid
        // Sends {"g": mark} for members[0]; local mark and group name are updated only on a
        // success whose sequence equals Constants.sequenceA.
        val g = JSONObject().put("g", m).toString()
        ChatPresenter.getInstance().setFriendGroup(uid, g, object : ProtoSendCallback<Pbfriend.FriendsSetsModifyResponse>() {
            override fun onSucceeded(seq: Long, resp: Pbfriend.FriendsSetsModifyResponse?) {
                super.onSucceeded(seq, resp)
                if (seq == Constants.sequenceA) {
                    if (resp != null && resp.status == Pbct.Errors.None) {
                        val user = APP.getInstance()?.userDao?.load(members[0].uid)
                        if (user != null) {
                            user.setMark(m)
                            user.setGroup(n)
                            APP.getInstance()?.userDao?.update(user)
                        }
                        // FriendGroupBus with true carries the new mark and name to other screens.
                        EventBus.getDefault().post(FriendGroupBus(uid, true, m, n))
                        Toast.makeText(this@ChatSettingActivity, "设置成功", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onError(errCode: Int, des: String?) {
                super.onError(errCode, des)
                showErrorMessage(this@ChatSettingActivity, errCode)
            }

        })
    }

    private fun modifyNote(note: String) {
        val uid = members[0].uid
        // Uses the same server call as the group change, with an {"n": note} payload.
        val n = JSONObject().put("n", note).toString()
        ChatPresenter.getInstance().setFriendGroup(uid, n, object : ProtoSendCallback<Pbfriend.FriendsSetsModifyResponse>() {
            override fun onSucceeded(seq: Long, resp: Pbfriend.FriendsSetsModifyResponse?) {
                super.onSucceeded(seq, resp)
                if (seq == Constants.sequenceA) {
                    if (resp != null && resp.status == Pbct.Errors.None) {

                        val user = APP.getInstance()?.userDao?.load(members[0].uid)
                        if (user != null) {
                            user.setNote(note)
                            // The first letter and pinyin are stored with the note so that sorted
                            // and searched lists follow the new note.
                            user.setLetter(DateUtils.getFirstLetter(note))
                            user.setNotePinyin(DataConverter.normalizeName(note))
                            APP.getInstance()?.userDao?.update(user)
                        }
                        single_nick.text = note
                        // Posts two events for the same change: ModifyNoteNick with the chat mode
                        // and ModifyFriendNoteBus.
                        EventBus.getDefault().post(ModifyNoteNick(isGroup, members[0].uid, note))
                        EventBus.getDefault().post(ModifyFriendNoteBus(members[0].uid, note))
                        Toast.makeText(this@ChatSettingActivity, "修改备注成功", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onError(errCode: Int, des: String?) {
                super.onError(errCode, des)
                showErrorMessage(this@ChatSettingActivity, errCode)
            }

        })
    }

    //清除分组
    private fun clearFriendGroup() {
        // An empty label means no group is set, so no request is sent.
        if (TextUtils.isEmpty(current_group.text)) {
            showToast(this@ChatSettingActivity, "未设置分组")
            return
        }
        val n = ArrayList<String>()
        // Deletes the "g" key from the friend's settings, which modifyNote and setFriendGroup2
        // write as JSON.
        n.add("g")
        ChatPresenter.getInstance().delFriendGroup(members[0].uid, n, object : ProtoSendCallback<Pbfriend.FriendsSetsDelResponse>() {
            override fun onSucceeded(seq: Long, resp: Pbfriend.FriendsSetsDelResponse?) {
                super.onSucceeded(seq, resp)
                if (seq == Constants.sequenceA) {
                    if (resp != null && resp.status == Pbct.Errors.None) {
                        val user = APP.getInstance()?.userDao?.load(members[0].uid)
                        if (user != null) {
                            user.setMark("")
                            user.setGroup("")
                            APP.getInstance()?.userDao?.update(user)
                        }
                        // FriendGroupBus with false and empty values tells listeners the friend
                        // has no group.
                        EventBus.getDefault().post(FriendGroupBus(members[0].uid, false, "", ""))

                        showToast(this@ChatSettingActivity, "移出分组成功")
                    }
                }
            }

            override fun onError(errCode: Int, des: String?) {
                super.onError(errCode, des)
                showErrorMessage(this@ChatSettingActivity, errCode)
            }

        })
    }

    private fun checkWyGroupChat() {
        if (groupType == 2) {
            networkModel.queryConfigByName("wygroupChat") { success, errcode, p ->
                if (success && errcode == 0) {
                    val cfg = p as Pbcfg.ConfigUserReadResponse
                    val wygroup = cfg.cfg.toStringUtf8()
                    // An empty config or the text "null" in any letter case is skipped; anything
                    // else goes through Gson.
                    if (!TextUtils.isEmpty(wygroup) && wygroup.toLowerCase() != "NULL".toLowerCase()) {
                        val result = Gson().fromJson(wygroup, WyGroupConfigResult::class.java)
                        // Kept even when this group is not listed, so addWyGroupChat can append to
                        // the full list.
                        wyGroupConfig = result
                        if (result.wygroups != null && result.wygroups.isNotEmpty()) {
                            try {
                                for (id in result.wygroups) {
                                    // Null and 0 entries are skipped before comparing with
                                    // groupId.
                                    if (id != null && id != 0L) {
                                        if (id == groupId) {
                                            // The switch is set with its listener detached, so
                                            // being found in the config does not upload the config
                                            // again.
                                            switch_save_chat.setOnCheckedChangeListener(null)
                                            switch_save_chat.isChecked = true
                                            bindSwitchListeners()

                                            val group = APP.getInstance()?.followDao?.findById(groupId)
                                            if (group != null) {
                                                // The stored row becomes a saved type-2 group, and a
                                                // missing row is created with the current time.
                                                group.setGid(groupId).setSave(true).setType(2)

                                                APP.getInstance()?.followDao?.updateInTx(group)
                                            } else {
                                                val g = GroupInfo().setGid(groupId).setSave(true).setType(2).setTime(System.currentTimeMillis())
                                                APP.getInstance()?.followDao?.insertOrReplaceInTx(g)
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends gid to the cached config, or builds a one-entry list when none was loaded, then
     * uploads the whole list under "wygroupChat".
     */
    private fun addWyGroupChat(gid: Long, isChecked: Boolean) {
        var s: String
        if (wyGroupConfig != null) {
            wyGroupConfig!!.wygroups.add(gid)
            s = Gson().toJson(wyGroupConfig)
        } else {
            val result = WyGroupConfigResult()
            result.wygroups = arrayListOf(gid)
            s = Gson().toJson(result)
        }
        networkModel.updateConfigByName("wygroupChat", s) { success, errcode, r ->
            if (success && errcode == 0) {
                // Only the event is posted; this path leaves the local group row untouched.
                EventBus.getDefault().post(WyGroupChatBus("REQUEST_OK", Constants.sequenceA.toInt(), isChecked, gid))
            } else {
                showToast(this@ChatSettingActivity, "操作失败")
            }
        }
    }

    private fun removeWyGroupChat(gid: Long, isChecked: Boolean) {
        // Rebuilds the list without gid, keeping null entries. For [5, null, 9] and gid 9 it
        // uploads [5, null]; with no cached config it uploads an empty list.
        val list = ArrayList<Long?>()
        if (wyGroupConfig != null) {
            if (wyGroupConfig!!.wygroups.size > 0) {
                for (id in wyGroupConfig!!.wygroups) {
                    if (id == null || id != gid) {
                        list.add(id)
                    }
                }
            }
        }
        val wyGroupChatResult = WyGroupConfigResult()
        wyGroupChatResult.wygroups = list
        val s = Gson().toJson(wyGroupChatResult)
        networkModel.updateConfigByName("wygroupChat", s) { success, errcode, r ->
            if (success && errcode == 0) {
                // Writes the save flag into the existing row, or creates a local type-2 row named
                // after the group.
                val s = APP.getInstance()?.followDao?.findById(gid)
                if (s != null) {
                    s.setSave(isChecked)
                    APP.getInstance()?.followDao?.updateInTx(s)
                } else {
                    val g = GroupInfo().setGid(gid).setType(2).setName(groupName).setLocal(true).setSave(isChecked).setTime(System.currentTimeMillis())
                        .setPinyin(DataConverter.normalizeName(groupName))
                    APP.getInstance()?.followDao?.insertOrReplaceInTx(g)
                }
                EventBus.getDefault().post(WyGroupChatBus("REQUEST_OK", Constants.sequenceA.toInt(), isChecked, gid))
            } else {
                showToast(this@ChatSettingActivity, "操作失败")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyGroupName(bus: ModifyGroupNameBus) {
        // A zero gid is ignored. The label is updated and the rename is forwarded as
        // ModifyNoteNick.
        if (bus.gid != 0L) {
            tv_group_nick.text = bus.groupName
            EventBus.getDefault().post(ModifyNoteNick(isGroup, bus.gid, bus.groupName))
        }
    }

    /**
     * Used for non-friends: the note, first letter and pinyin are saved locally only, with no
     * server call.
     */
    private fun updateNote(note: String) {
        val user = APP.getInstance()?.userDao?.load(members[0].uid)
        if (user != null) {
            user.setNote(note)
            user.setLetter(DateUtils.getFirstLetter(note))
            user.setNotePinyin(DataConverter.normalizeName(note))
            APP.getInstance()?.userDao?.update(user)
        }
        single_nick.text = note
    }

    private fun checkWyRegisteredPost() {
        // Both boolean flags for the current uid must be set. When both stored long values are
        // also non-zero, both are reset to 0.
        if (AppPrefs.getFlag("up_wy_registered_post_first_half_" + APP.getUserInfo()!!.uid.toString()) &&
            AppPrefs.getFlag("up_wy_registered_post_after_half_" + APP.getUserInfo()!!.uid.toString())) {

            val flag0 = AppPrefs.getLong("up_wy_registered_post_first_half_" + APP.getUserInfo()!!.uid.toString(), 0L) as Long
            val flag1 = AppPrefs.getLong("up_wy_registered_post_after_half_" + APP.getUserInfo()!!.uid.toString(), 0L) as Long
            if (flag0 != 0L && flag1 != 0L) {
                AppPrefs.putLong("up_wy_registered_post_first_half_" + APP.getUserInfo()!!.uid.toString(), 0L)
                AppPrefs.putLong("up_wy_registered_post_after_half_" + APP.getUserInfo()!!.uid.toString(), 0L)
            }
        }
    }

    private fun updateMute(isChecked: Boolean) {
        // Updates the in-memory mute set first, then uploads all of it as the "mute" config. A
        // single chat uses userId from the intent.
        if (isChecked) MuteMemory.getInstance().addKey(isGroup, if (isGroup) groupId else userId) else
            MuteMemory.getInstance().removeKey(isGroup, if (isGroup) groupId else userId)
        val json = MuteMemory.getInstance().toJsonString()
        DebugLog.error("--->>mute json: $json")
        networkModel.updateConfigByName("mute", json) { success, errcode, p ->
            if (success && errcode == 0) {
                // On success the group or user row gets the flag and two events are posted; when
                // no row exists nothing is saved or posted.
                if (isGroup) {
                    val group = APP.getInstance()?.followDao?.findById(groupId)
                    if (group != null) {
                        group.setMute(isChecked)
                        APP.getInstance()?.followDao?.updateInTx(group)

                        EventBus.getDefault().post(SettingMuteBus(isGroup, groupId, isChecked))
                        EventBus.getDefault().post(GroupChatNoticeBus(isGroup, groupId, isChecked))
                    }
                } else {
                    val user = APP.getInstance()?.userDao?.load(userId)
                    if (user != null) {
                        user.setMute(isChecked)
                        APP.getInstance()?.userDao?.updateInTx(user)

                        EventBus.getDefault().post(SettingMuteBus(isGroup, userId, isChecked))
                        EventBus.getDefault().post(GroupChatNoticeBus(isGroup, userId, isChecked))
                    }
                }
            } else {
                // A failed upload sets the switch back to its previous value.
                switch_mute.isChecked = !isChecked
            }
        }
    }

    private fun requestCalendarPermission(title: String, eventId: Long) {
        val permissions = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        // On grant, the calendar event matching the title and event id is removed; denial is
        // ignored.
        AndPermission.with(this).runtime().permission(permissions).onGranted(Action<List<String>> {
            CalendarUtils.deleteEvent(this, title, eventId) }).onDenied(Action<List<String>> { }).start()
    }

    private fun loadOnlineStatus() {
        // Only groups are queried, with the uids of every current member in one request.
        if (isGroup) {
            val uids = ArrayList<Long>()
            for (member in members) {
                uids.add(member.uid)
            }
            ChatPresenter.getInstance().queryUsersOnlineInfo(uids, object : ProtoSendCallback<Pbuser.UserQueryOnlineInfoResponse>() {
                override fun onSucceeded(seq: Long, resp: Pbuser.UserQueryOnlineInfoResponse?) {
                    super.onSucceeded(seq, resp)
                    if (seq == Constants.sequenceA) {
                        if (resp != null) {
                            when (resp.status) {
                                Pbct.Errors.None -> {
                                    val list = resp.uidsList
                                    if (list.size > 0) {
                                        val uis = ArrayList<Pbuser.UserOnlineInfo>()
                                        uis.addAll(list)
                                        for (ui in uis) {
                                            val tmp = APP.getInstance()?.userDao?.load(ui.uid)
                                            if (tmp != null) {
                                                // The first entry of ois supplies the online time,
                                                // offline time and device. No entries sets online to
                                                // 0, and only members with a stored row are updated.
                                                if (ui.oisCount > 0) {
                                                    val s0 = ui.getOis(0)
                                                    tmp.setOnline(s0.lt)
                                                    tmp.setOffline(s0.ot)
                                                    tmp.setDevice(s0.device)
                                                    val index = indexOfMember(ui.uid)
                                                    if (index > -1) {
                                                        // The in-memory member is updated too, so the grid
                                                        // shows the status without reloading from the
                                                        // database.
                                                        members[index].setOnline(tmp.online)
                                                        members[index].setOffline(tmp.offline)
                                                        members[index].setDevice(tmp.device)
                                                    }
                                                } else {
                                                    tmp.setOnline(0)
                                                    val index = indexOfMember(ui.uid)
                                                    if (index > -1) {
                                                        members[index].setOnline(0)
                                                    }
                                                }
                                                APP.getInstance()?.userDao?.updateInTx(tmp)
                                            }
                                        }
                                        // The adapter is notified once, after all returned users
                                        // are processed.
                                        adapter?.notifyDataSetChanged()
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }

                override fun onError(errCode: Int, des: String?) {
                    super.onError(errCode, des)
                    showErrorMessage(this@ChatSettingActivity, errCode)
                }
            })
        }
    }

    /**
     * Returns the last index whose uid matches, or -1 for an empty list or no match. For uids [4,
     * 7, 4] and uid 4 the result is 2.
     */
    private fun indexOfMember(uid: Long): Int {
        var index = -1
        if (members.size > 0) {
            for (member in members.indices) {
                if (members[member].uid == uid) {
                    index = member
                }
            }
        }
        return index
    }

    override fun onDestroy() {
        super.onDestroy()

        // Listeners are detached so that no switch change starts a server call after destruction.
        switch_top.setOnCheckedChangeListener(null) //重复setOnCheckedChangeListener
        switch_mute.setOnCheckedChangeListener(null)
        switch_invite.setOnCheckedChangeListener(null)
        switch_relation.setOnCheckedChangeListener(null)

        // The isRegistered check keeps unregister from running for an instance that was never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        // Disposing stops a pending subscribeMembers result from touching members and the views
        // after destruction.
        if (membersDisposable != null) {
            if (!membersDisposable!!.isDisposed) {
                membersDisposable!!.dispose()
            }
        }
    }
}
