/*
 * Shows the profile of one user, whose uid arrives in the launching Intent, and doubles as an
 * ignore/approve screen for a group request when the group-add extras are set. initViews reads the
 * extras, fills the page at once from the local user table when a row exists and then refreshes it
 * from the server, while loadWyUserInfo and loadLatestPost fill certification marks, trust score,
 * label tags and the latest post as their replies arrive. onClick routes every tap, and the same
 * two bottom buttons mean chat/add-friend or ignore/approve depending on isGroupAdd. Outcomes are
 * shown as toasts, and some are also posted on the default EventBus.
 */
package com.selreno.hyt.wedate.view.activity

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.R.id as ViewIds
import com.selreno.hyt.wedate.bean.DiscussData
import com.selreno.hyt.wedate.bean.IgnoreApplyGroup
import com.selreno.hyt.wedate.bean.bus.AddFriendBus
import com.selreno.hyt.wedate.bean.bus.GroupInvitationBus
import com.selreno.hyt.wedate.callback.UserInfoCallback
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.ActivityStack
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.DateUtils
import com.selreno.hyt.wedate.tools.cn.PinyinUtil
import com.selreno.hyt.wedate.view.adapter.decoration.DiscussDecoration
import com.selreno.hyt.wedate.view.adapter.recycler.UserDetailListAdapter
import com.selreno.hyt.wedate.view.custom.RoundImageView
import com.selreno.hyt.wedate.view.custom.dialog.ReportUserDialog
import com.selreno.hyt.wedate.view.model.FriendNetworkModel
import com.yanzhenjie.permission.AndPermission
import org.greenrobot.eventbus.EventBus
import www.dittor.chat.Pbct.Errors
import www.dittor.chat.Pbct.IdTypes
import www.dittor.chat.Pbct.UidName
import www.dittor.chat.Pbct.UserInfo
import www.dittor.chat.Pbfriend.FriendsApplyResponse
import www.dittor.chat.Pbfriend.FriendsTypes.FT_Black
import www.dittor.chat.Pbfriend.FriendsTypes.FT_New
import www.dittor.chat.Pbfriend.FriendsTypes.FT_None
import www.dittor.chat.Pbfriend.FriendsTypes.FT_Old
import www.dittor.chat.Pbfriend.FriendsTypes.FT_Queued
import www.dittor.chat.Pbgroup.GroupAddMembersResponse
import www.dittor.chat.Pbgroup.GroupIgnoreApplyResponse
import www.dittor.chat.Pbwy.WyAccuseResponse
import www.dittor.chat.Pbwy.WyPostInfo
import www.dittor.chat.Pbwy.WyQueryPostsOfUserResponse
import www.dittor.chat.Pbwy.WyQueryUserInfoResponse
import java.util.Locale

/**
 * 用户详情页面，查看用户信息
 */
class UserDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Uid of the profile being shown, read from the "intent_to_user_info_ui" extra. It stays 0
     * when the extra is missing, and initViews then returns before any load starts.
     */
    private var targetUid = 0L
    /**
     * Written only by updateFriendState, which copies its argument here before it switches the
     * bottom buttons.
     */
    private var isFriend = false
    /**
     * Profile in protocol form. It comes from converting the cached row, or from a successful
     * loadUserFromServer, and is null before either. The avatar click does nothing while it is
     * null, and the chat and approve actions build their payloads from it.
     */
    private var userInfo: UserInfo? = null
    /**
     * Created in initViews over discussList. loadWyUserInfo refills that list in place and then
     * calls notifyDataSetChanged on this adapter.
     */
    private var discussAdapter: UserDetailListAdapter? = null
    /**
     * Built in initData. initListeners gives it the reason listener that sends the report, and the
     * "more" click shows it.
     */
    private var reportDialog: ReportUserDialog? = null
    /**
     * Read from the "intent_to_user_group_add" extra. When true, the stranger buttons act as
     * ignore and approve, and updateFriendState keeps the stranger layout visible whatever the
     * friend state is.
     */
    private var isGroupAdd = false
    /**
     * Read only when isGroupAdd is true. It picks the apply title over the invite title. On ignore
     * it sends a server ignore request instead of only posting an event, and on approve it skips
     * the GroupInvitationBus post.
     */
    private var isGroupApply = false
    /**
     * Group id from the extras, 0 when absent. The ignore, approve and IgnoreApplyGroup calls all
     * use it.
     */
    private var groupId = 0L
    /**
     * When true, initViews hides the add-friend button.
     */
    private var isNewAdd = false
    /**
     * Score from the latest loadWyUserInfo reply. It is shown in the cert text.
     */
    private var trustScore = 0
    /**
     * First post returned by loadLatestPost. The ta_woyue click opens a post only while this is
     * non-null.
     */
    private var postInfo: WyPostInfo? = null
    private val friendNetworkModel = FriendNetworkModel()
    /**
     * Shown by Glide while the avatar loads and whenever loading fails.
     */
    private var defaultAvatarRes = R.mipmap.img_def_avatar
    /**
     * Group name from the extras. It is appended to the title and carried in GroupInvitationBus.
     */
    private var groupName = ""

    /**
     * Video address from loadWyUserInfo. It stays empty until that reply arrives, and look_video
     * passes whatever it holds at tap time.
     */
    private var videoUrl = ""

    /**
     * Backing list shared with discussAdapter. It is cleared and refilled in place, so the adapter
     * keeps the same list object.
     */
    private val discussList = ArrayList<DiscussData>()

    /**
     * Sets the status-bar mode and creates the report dialog with R.style.dialog, so the dialog
     * already exists when listeners are attached.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        reportDialog = ReportUserDialog(this, R.style.dialog)

    }

    /**
     * Works in a fixed order. It reads the extras and relabels the group-mode views, sets up the
     * label grid, and sets add-friend visibility. It returns if no uid was given. Otherwise it
     * marks the own-profile case, shows cached data, and starts the server queries. The grid setup
     * comes before the early return, so the grid is ready even on an empty page.
     */
    override fun initViews() {
        super.initViews()
        // A missing extra gives 0L, which the check further down treats as "nothing to show".
        targetUid = intent.getLongExtra("intent_to_user_info_ui", 0L)
        isNewAdd = intent.getBooleanExtra("intent_to_user_detail_new_add", false)
        isGroupAdd = intent.getBooleanExtra("intent_to_user_group_add", false)
        if (isGroupAdd) {
            isGroupApply = intent.getBooleanExtra("intent_to_user_group_add_apply", false)
            groupName = intent.getStringExtra("intent_to_user_group_add_name")
            groupId = intent.getLongExtra("intent_to_user_group_add_gid", 0L)
            if (isGroupApply) {
                // The title is the localized apply text directly followed by the group name, with
                // no separator. For example, a prefix "P" and a name "G" give "PG".
                findViewById<TextView>(ViewIds.new_title).text = String.format(
                        Locale.getDefault(),
                        "%s%s",
                        getString(R.string.hw_apply_group),
                        groupName
                )
            } else {
                // Same concatenation as above, using the invite text as the prefix.
                findViewById<TextView>(ViewIds.new_title).text = String.format(
                        Locale.getDefault(),
                        "%s%s",
                        getString(R.string.hw_invite_group),
                        groupName
                )
            }
            // Only the labels change here. onClick still receives stranger_send_chat and
            // add_friend, and branches on isGroupAdd to treat them as ignore and approve.
            findViewById<Button>(ViewIds.stranger_send_chat).text = getString(R.string.string_ignore_hw)
            findViewById<Button>(ViewIds.add_friend).text = getString(R.string.string_approve_add)
        }
        discussAdapter = UserDetailListAdapter(discussList)
        // Three columns, so the labels wrap into rows of three.
        findViewById<RecyclerView>(ViewIds.recy)?.run {
            layoutManager = GridLayoutManager(this@UserDetailActivity, 3)
        }
        findViewById<RecyclerView>(ViewIds.recy)?.run {
            // The adapter already holds discussList, so later refills only need a notify call.
            adapter = discussAdapter
        }
        findViewById<RecyclerView>(ViewIds.recy)?.run {
            // Spacing between grid cells comes from DiscussDecoration.
            addItemDecoration(DiscussDecoration())
        }
        findViewById<RecyclerView>(ViewIds.recy)?.run {
            // With nested scrolling off, the grid does not take scroll gestures on its own.
            isNestedScrollingEnabled = false
        }

        // isNewAdd hides add-friend; in every other case it is shown, including in group mode,
        // where it carries the approve label.
        if (isNewAdd) {
            findViewById<Button>(ViewIds.add_friend).visibility = View.GONE
        } else {
            findViewById<Button>(ViewIds.add_friend).visibility = View.VISIBLE
        }
        // With no uid, the views keep their layout defaults. initListeners still attaches the
        // click handlers.
        if (targetUid == 0L) {
            return
        }
        // Hides the add and more views when the uid equals the signed-in user's uid.
        updateSelfView()
        // A cached row fills the page immediately and sets the friend state from its flag, and a
        // server refresh follows. With no row, loadUserFromServer fetches, stores and shows the
        // user as a non-friend.
        val dbUser = APP.instance?.userDao?.load(targetUid)
        if (dbUser != null) {
            userInfo = DataConverter.toUserInfo(dbUser)
            // The friend flag comes only from the cached row. A user fetched from the server is
            // always shown as a non-friend.
            if (dbUser.isFriendEnabled) {
                updateFriendState(true)
            } else {
                updateFriendState(false)
            }
            bindUser(dbUser)
            refreshUserFromServer(dbUser)
        } else {
            loadUserFromServer()
        }
        // These two queries run whether or not a cached row was found.
        loadWyUserInfo()
        loadLatestPost()
    }

    /**
     * Sends every clickable view to onClick, then attaches the report listener to the dialog built
     * in initData.
     */
    override fun initListeners() {
        super.initListeners()

        findViewById<ConstraintLayout>(ViewIds.back).setOnClickListener(this)
        findViewById<RoundImageView>(ViewIds.avatar).setOnClickListener(this)
        findViewById<ConstraintLayout>(ViewIds.more).setOnClickListener(this)
        findViewById<TextView>(ViewIds.id_copy).setOnClickListener(this)
        findViewById<TextView>(ViewIds.current_group).setOnClickListener(this)
        findViewById<ConstraintLayout>(ViewIds.ta_woyue).setOnClickListener(this)
        findViewById<TextView>(ViewIds.look_video).setOnClickListener(this)
        findViewById<Button>(ViewIds.friend_send_chat).setOnClickListener(this)
        findViewById<Button>(ViewIds.stranger_send_chat).setOnClickListener(this)
        findViewById<Button>(ViewIds.add_friend).setOnClickListener(this)
        findViewById<TextView>(ViewIds.status).setOnClickListener(this)
        findViewById<TextView>(ViewIds.invite).setOnClickListener(this)

        if (reportDialog != null) {
            reportDialog!!.setListener(object : ReportUserDialog.OnReasonSelectedListener {
                // The dialog is closed before the report is sent. The chosen reason text goes to
                // wyReport with the target uid typed as IT_Uid.
                override fun onReasonSelected(str: String) {
                    if (reportDialog != null) {
                        reportDialog!!.cancel()
                    }
                    ChatPresenter.getInstance().wyReport(
                            targetUid,
                            IdTypes.IT_Uid,
                            str,
                            object : ProtoSendCallback<WyAccuseResponse>() {
                                override fun onSucceeded(sequence: Long, response: WyAccuseResponse?) {
                                    super.onSucceeded(sequence, response)
                                    // A toast appears only when the sequence equals
                                    // Constants.sequenceA, the response is non-null and its status
                                    // is Errors.None. Any other reply shows nothing.
                                    if (sequence == Constants.sequenceA && response != null && response.status === Errors.None) {
                                        when (response.status) {
                                            Errors.None ->
                                                showToast(
                                                        this@UserDetailActivity,
                                                        "您的举报已成功提交，我们将在24小时内处理，感谢您对我约的支持!"
                                                )
                                            else ->
                                                showToast(
                                                        this@UserDetailActivity,
                                                        "您的举报已成功提交，我们将在24小时内处理，感谢您对我约的支持!"
                                                )
                                        }
                                    }
                                }

                                // Network errors are turned into a message from the integer
                                // sequence by showErrorMessage.
                                override fun onError(sequence: Int, error: String?) {
                                    super.onError(sequence, error)
                                    showErrorMessage(this@UserDetailActivity, sequence)
                                }
                            })
                }
            })
        }
    }

    /**
     * Dispatches on the tapped view's id. A null view matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back ->
                finish()
            R.id.more ->
                if (reportDialog != null) {
                    reportDialog!!.show()
                }
            // Passes the stored avatar value as it is to the image viewer.
            R.id.avatar ->
                if (userInfo != null) {
                    startActivity(Intent(this, LookImageActivity::class.java).putExtra("intent_to_look_avatar", userInfo!!.avatar))
                }
            // Copies the loaded profile's uid as plain text with the clip label "uid", without the
            // "ID:" prefix shown on screen.
            R.id.id_copy -> {
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val mClipData = ClipData.newPlainText("uid", "${userInfo?.uid}")
                cm.primaryClip = mClipData
                Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show()
            }
            R.id.current_group ->
                startActivity(Intent(this, CommonGroupActivity::class.java).putExtra("intent_to_common_group_uid", targetUid))
            R.id.invite ->
                Toast.makeText(this, "发送邀请", Toast.LENGTH_SHORT).show()
            // Opens the latest post by its gid. Before loadLatestPost finds a post, the tap does
            // nothing.
            R.id.ta_woyue ->
                if (postInfo != null) {
                    val intent = Intent(this, WoYueDetailActivity::class.java)
                    intent.putExtra("intent_to_wy_detail_gid", postInfo!!.gid)
                    startActivity(intent)
                }
            // loadWyUserInfo disables this view unless the reply's vstate is 8. The intent carries
            // videoUrl as it is at tap time.
            R.id.look_video -> {
                val intent = Intent(this, VideoCertActivity::class.java)
                intent.putExtra("intent_to_video_play", videoUrl)
                startActivity(intent)
            }
            // Any open ChatActivity is finished through ActivityStack before a new one starts. The
            // chat opens only if a row for targetUid exists in the local user table; otherwise the
            // tap does nothing.
            R.id.friend_send_chat -> {
                ActivityStack.getInstance().finishActivitiesOfClass(ChatActivity::class.java)
                val dbUser = APP.instance?.userDao?.load(targetUid)
                if (dbUser != null) {
                    startActivity(
                            Intent(this, ChatActivity::class.java)
                                    .putExtra("intent_to_chat_user_info", dbUser)
                                    .putExtra("intent_to_chat_group", false)
                    )
                }
            }
            // Outside group mode this opens a chat from userInfo converted back to a DBUser. In
            // group mode it ignores the request: through the server for applications, or locally
            // by posting an event for invitations.
            R.id.stranger_send_chat ->
                if (!isGroupAdd) {
                    ActivityStack.getInstance().finishActivitiesOfClass(ChatActivity::class.java)
                    startActivity(
                            Intent(this, ChatActivity::class.java)
                                    .putExtra("intent_to_chat_user_info", DataConverter.toDBUser(userInfo))
                                    .putExtra("intent_to_chat_group", false)
                    )
                } else {
                    if (isGroupApply) {
                        ChatPresenter.getInstance().ignoreGroupApply(
                                groupId,
                                targetUid,
                                object : ProtoSendCallback<GroupIgnoreApplyResponse>() {
                                    override fun onSucceeded(sequence: Long, response: GroupIgnoreApplyResponse?) {
                                        super.onSucceeded(sequence, response)
                                        // A mismatched sequence, a null response or a non-None
                                        // status all show the same failure toast. IgnoreApplyGroup
                                        // with true is posted only on success.
                                        if (sequence == Constants.sequenceA && response != null) {
                                            if (response.status === Errors.None) {
                                                showToast(this@UserDetailActivity, "操作成功")
                                                val bus = IgnoreApplyGroup(groupId, targetUid, true)
                                                EventBus.getDefault().post(bus)
                                            } else {
                                                showToast(this@UserDetailActivity, "操作失败")
                                            }
                                        } else {
                                            showToast(this@UserDetailActivity, "操作失败")
                                        }
                                    }

                                    override fun onError(sequence: Int, error: String?) {
                                        super.onError(sequence, error)
                                        showErrorMessage(this@UserDetailActivity, sequence)
                                    }
                                })
                    } else {
                        val bus = IgnoreApplyGroup(groupId, targetUid, true)
                        EventBus.getDefault().post(bus)
                    }
                }
            // Outside group mode this sends a friend request. In group mode it approves by adding
            // the target to groupId, built from userInfo.
            R.id.add_friend ->
                if (!isGroupAdd) {
                    // A row for targetUid in messageDao stops the request with the blacklist
                    // toast, and nothing is sent.
                    if (APP.instance?.messageDao?.queryById(targetUid) != null) {
                        showToast(this@UserDetailActivity, "已在黑名单")
                        return
                    }
                    ChatPresenter.getInstance().addFriends(
                            targetUid,
                            object : ProtoSendCallback<FriendsApplyResponse>() {
                                override fun onSucceeded(sequence: Long, response: FriendsApplyResponse?) {
                                    super.onSucceeded(sequence, response)
                                    if (sequence == Constants.sequenceA && response != null && response.status === Errors.None) {
                                        // The returned ft decides the toast. Only FT_Old also
                                        // posts AddFriendBus for targetUid, and unknown values
                                        // show nothing.
                                        when (response.ft) {
                                            FT_None -> showToast(this@UserDetailActivity, "申请成功")
                                            FT_New -> showToast(this@UserDetailActivity, "发送成功")
                                            FT_Old -> {
                                                val bus = AddFriendBus(targetUid)
                                                EventBus.getDefault().post(bus)
                                                showToast(this@UserDetailActivity, "添加成功")
                                            }
                                            FT_Black -> showToast(this@UserDetailActivity, "已在黑名单")
                                            FT_Queued -> showToast(this@UserDetailActivity, "发送中")
                                            else -> {
                                            }
                                        }
                                    } else {
                                        // Covers a mismatched sequence, a null response and a
                                        // non-None status alike. It shows the raw status, which
                                        // reads "status:null" when the response is null.
                                        showToast(this@UserDetailActivity, "status:${response?.status}")
                                    }
                                }

                                override fun onError(sequence: Int, error: String?) {
                                    super.onError(sequence, error)
                                    showErrorMessage(this@UserDetailActivity, sequence)
                                }
                            })
                } else {
                    // If userInfo is still null, the member is built with uid 0.
                    val name = UidName.newBuilder()
                            .setName(userInfo?.name)
                            .setUid(userInfo?.uid?:0L)
                            .build()
                    ChatPresenter.getInstance().groupAddMembers(
                            groupId,
                            true,
                            arrayListOf(name),
                            object : ProtoSendCallback<GroupAddMembersResponse>() {
                                override fun onSucceeded(sequence: Long, response: GroupAddMembersResponse?) {
                                    super.onSucceeded(sequence, response)
                                    // On success, invitation mode also posts GroupInvitationBus.
                                    // Both modes then post IgnoreApplyGroup with false and close
                                    // the screen. A failed status shows nothing.
                                    if (sequence == Constants.sequenceA && response != null && response.status === Errors.None) {
                                        if (!isGroupApply) {
                                            val bus = GroupInvitationBus().setGid(groupId).setName(groupName)
                                            EventBus.getDefault().post(bus)
                                        }
                                        EventBus.getDefault().post(IgnoreApplyGroup(groupId, targetUid, false))
                                        finish()
                                    }
                                }

                                // Unlike the other handlers, a network error here shows a fixed
                                // failure toast instead of calling showErrorMessage.
                                override fun onError(sequence: Int, error: String?) {
                                    super.onError(sequence, error)
                                    showToast(this@UserDetailActivity, "操作失败")
                                }
                            })
                }
            // Opens the status list. On Android M and later, runtime permissions are checked
            // first. Below M, permissions are granted at install time, so the list opens directly.
            R.id.status ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Collects only the permissions among the five that are not yet granted. For
                    // example, with only location granted, the list holds the two storage
                    // permissions and READ_PHONE_STATE.
                    val mPermissionList = ArrayList<String>()
                    if (ActivityCompat.checkSelfPermission(
                                    this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                    }
                    if (ActivityCompat.checkSelfPermission(
                                    this,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                    if (ActivityCompat.checkSelfPermission(
                                    this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        mPermissionList.add(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    }
                    if (ActivityCompat.checkSelfPermission(
                                    this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    }
                    if (ActivityCompat.checkSelfPermission(
                                    this,
                                    Manifest.permission.READ_PHONE_STATE
                            ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        mPermissionList.add(Manifest.permission.READ_PHONE_STATE)
                    }

                    // With nothing missing, the list opens right away. Otherwise AndPermission
                    // asks for the missing ones, opens the list on grant, and shows a toast on
                    // denial.
                    if (mPermissionList.isEmpty()) {
                        // Passes the status text currently on screen, which loadWyUserInfo may
                        // have filled.
                        startActivity(Intent(this, UserStateListActivity::class.java).putExtra("intent_to_user_status_list", findViewById<TextView>(ViewIds.status).text.toString()))
                    } else {
                        //请求权限
                        AndPermission.with(this).runtime().permission(*mPermissionList.toTypedArray())
                                .onGranted { startActivity(Intent(this, UserStateListActivity::class.java).putExtra("intent_to_user_status_list", findViewById<TextView>(ViewIds.status).text.toString())) }
                                .onDenied { showToast(this, R.string.handle_need_permission) }
                                .start()
                    }
                } else {
                    startActivity(Intent(this, UserStateListActivity::class.java).putExtra("intent_to_user_status_list", findViewById<TextView>(ViewIds.status).text.toString()))
                }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_detail
    }

    /**
     * Used only when no cached row exists. On success it keeps the reply in userInfo, inserts or
     * replaces the row, shows the user as a non-friend, and binds the views. A failed reply leaves
     * the page unfilled.
     */
    private fun loadUserFromServer() {
        friendNetworkModel.queryUserByUid(targetUid, object : UserInfoCallback {
            override fun onUserInfoLoaded(succeed: Boolean, error: Errors?, userInfo: UserInfo?) {
                if (succeed && userInfo != null && error == Errors.None) {
                    this@UserDetailActivity.userInfo = userInfo
                    val dbUser = DataConverter.toDBUser(userInfo)
                    APP.instance?.userDao?.insertOrReplace(dbUser)
                    updateFriendState(false)
                    bindUser(dbUser)
                }
            }
        })
    }

    /**
     * Reloads the row by the returned uid and updates name, avatar, pinyin and letter, then saves
     * and rebinds. The userInfo field keeps its earlier conversion. If the row is gone by then,
     * nothing changes.
     */
    private fun refreshUserFromServer(localUser: DBUser) {
        friendNetworkModel.queryUserByUid(localUser.uid, object : UserInfoCallback {
            override fun onUserInfoLoaded(succeed: Boolean, error: Errors?, userInfo: UserInfo?) {
                if (succeed && userInfo != null && error == Errors.None) {
                    val dbUser = APP.instance?.userDao?.load(userInfo.uid)
                    if (dbUser != null) {
                        dbUser.name = userInfo.name
                        dbUser.avatar = userInfo.avatar
                        dbUser.pinyin = DataConverter.normalizeName(userInfo.name)
                        // The letter follows the note when one is set. For example, with the note
                        // "张三" and a new name "李四", the letter still comes from "张三".
                        if (!TextUtils.isEmpty(dbUser.note)) {
                            dbUser.letter = PinyinUtil.getLetter(dbUser.note)
                        } else {
                            dbUser.letter = PinyinUtil.getLetter(userInfo.name)
                        }
                        APP.instance?.userDao?.update(dbUser)
                        bindUser(dbUser)
                    }
                }
            }
        })
    }

    /**
     * Fills every profile view from one DBUser. Both the cached-load path and the refresh path
     * call it, so a second call simply overwrites the first.
     */
    private fun bindUser(dbUser: DBUser) {
        Glide.with(this@UserDetailActivity)
                .load(CommonUtils.toDownloadUrl(dbUser.avatar))
                .apply(
                        RequestOptions()
                                .placeholder(defaultAvatarRes)
                                .error(defaultAvatarRes)
                                .centerCrop()
                )
                .into(findViewById<RoundImageView>(ViewIds.avatar))
        // With a note, the note is the main name and the nickname appears below it. Without one,
        // the name is the main text and nick_name keeps its layout default.
        if (!TextUtils.isEmpty(dbUser.note)) {
            findViewById<TextView>(ViewIds.note_name).text = dbUser.note
            findViewById<TextView>(ViewIds.nick_name).text = "昵称:${dbUser.name}"
        } else
            findViewById<TextView>(ViewIds.note_name).text = dbUser.name
        // Built from targetUid rather than dbUser.uid.
        findViewById<TextView>(ViewIds.id_copy).text = "ID:${targetUid}"
        // Any gender above 1 shows the woman icon, and 0 and 1 both show the man icon.
        if (dbUser.gender > 1) {
            findViewById<ImageView>(ViewIds.sex).setImageResource(R.mipmap.icon_main_woman)
        } else {
            findViewById<ImageView>(ViewIds.sex).setImageResource(R.mipmap.icon_main_man)
        }
        // A zero birthday shows "0" instead of a computed age.
        if (dbUser.birthday != 0) {
            val age = DateUtils.getAge(dbUser.birthday)
            findViewById<TextView>(ViewIds.age)?.text = "$age"
        } else {
            findViewById<TextView>(ViewIds.age)?.text = "0"
        }
        // cert_teled is made visible for every bound user.
        findViewById<ImageView>(ViewIds.cert_teled).visibility = View.VISIBLE
//    当前船只
        findViewById<TextView>(ViewIds.current_ship).setText("暂无")
//    所在群
        findViewById<TextView>(ViewIds.current_group).setText("2")
        // current_ship, current_group and current_source are set to fixed texts, not to values
        // from dbUser.
        findViewById<TextView>(ViewIds.current_source).setText("通讯录")
        val area = dbUser.city

        // An empty or null city shows "暂无".
        if (!TextUtils.isEmpty(area)) {
            findViewById<TextView>(ViewIds.current_area).text = area
        } else {
            findViewById<TextView>(ViewIds.current_area).text = "暂无"
        }
    }

    /**
     * Group mode always shows the stranger layout, since its buttons serve as ignore and approve.
     * Otherwise the friend flag picks between the friend chat button and the stranger layout.
     */
    private fun updateFriendState(isFriend: Boolean) {
        this.isFriend = isFriend
        if (isGroupAdd) {
            findViewById<Button>(ViewIds.friend_send_chat).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.stranger_lay).visibility = View.VISIBLE
        } else if (isFriend) {
            findViewById<Button>(ViewIds.friend_send_chat).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.stranger_lay).visibility = View.GONE
        } else {

            findViewById<Button>(ViewIds.friend_send_chat).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.stranger_lay).visibility = View.VISIBLE
        }
    }

    /**
     * Compares the signed-in user's uid with targetUid. If no user is signed in, the add and more
     * views stay visible.
     */
    private fun updateSelfView() {
        val userInfo = APP.userInfo
        if (userInfo != null && userInfo.uid == targetUid) {
            findViewById<ConstraintLayout>(ViewIds.sendAdd).visibility = View.GONE
            findViewById<ImageView>(ViewIds.imageView_more).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(ViewIds.sendAdd).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.imageView_more).visibility = View.VISIBLE
        }
    }

    /**
     * Queries a one-element uid list, and only the first user in the reply is used. A reply with
     * no users, a mismatched sequence or a non-None status changes nothing.
     */
    private fun loadWyUserInfo() {
        ChatPresenter.getInstance().queryWyUserInfoByUids(
                arrayListOf(targetUid),
                object : ProtoSendCallback<WyQueryUserInfoResponse>() {
                    override fun onSucceeded(sequence: Long, response: WyQueryUserInfoResponse?) {
                        super.onSucceeded(sequence, response)
                        if (sequence == Constants.sequenceA && response != null) {
                            when (response.status) {
                                Errors.None -> {
                                    if (response.usersCount > 0) {
                                        val userInfo = response.usersList[0]
                                        // An idstate of exactly 8 shows cert_sfzed, and any other
                                        // value hides it.
                                        if (userInfo.idstate == 8) {
                                            findViewById<ImageView>(ViewIds.cert_sfzed).visibility = View.VISIBLE
                                        } else {
                                            findViewById<ImageView>(ViewIds.cert_sfzed).visibility = View.GONE
                                        }
                                        // An empty state hides the status view. Otherwise the text
                                        // set here is what the status click later passes on.
                                        if (TextUtils.isEmpty(userInfo.state)){
                                            findViewById<TextView>(ViewIds.status).visibility = View.GONE
                                        }else{
                                            findViewById<TextView>(ViewIds.status).visibility = View.VISIBLE
                                            findViewById<TextView>(ViewIds.status).text = userInfo.state
                                        }
                                        trustScore = userInfo.score
                                        // For example, a score of 85 gives "信任值85分".
                                        findViewById<TextView>(ViewIds.cert).text = "信任值" + trustScore + "分"
                                        // Only a vstate of exactly 8 enables look_video and shows
                                        // the video mark. Any other value disables it.
                                        if (userInfo.vstate == 8) {
                                            findViewById<TextView>(ViewIds.look_video).text = "查看"
                                            findViewById<TextView>(ViewIds.look_video).isEnabled = true
                                            findViewById<ImageView>(ViewIds.cert_video).visibility = View.VISIBLE
                                        } else {
                                            findViewById<TextView>(ViewIds.look_video).text = "未认证"
                                            findViewById<TextView>(ViewIds.look_video).isEnabled = false
                                            findViewById<ImageView>(ViewIds.cert_video).visibility = View.GONE
                                        }
                                        videoUrl = userInfo.video
                                        // The labels bytes are decoded as UTF-8. An empty result
                                        // returns from the callback after the fields above are
                                        // set, and leaves the previous label list as it is.
                                        val labels = userInfo.labels.toStringUtf8()
                                        if (TextUtils.isEmpty(labels)) {
                                            return
                                        }
                                        // labels are a JSON object of label text to count
                                        val map = JSON.parse(labels) as Map<String, Int>
                                        // Rebuilt from scratch on each reply. For example,
                                        // {"a":3,"b":1} becomes DiscussData("a",3) and
                                        // DiscussData("b",1), in the map's iteration order.
                                        discussList.clear()
                                        for ((key, value) in map) {
                                            discussList.add(DiscussData(key, value))
                                        }
                                        discussAdapter?.notifyDataSetChanged()
                                    }
                                }
                                else -> {
                                }
                            }

                        }
                    }

                    override fun onError(sequence: Int, error: String?) {
                        super.onError(sequence, error)
                        showErrorMessage(this@UserDetailActivity, sequence)
                    }
                })
    }

    /**
     * Asks for targetUid's posts with the arguments 0, 1 and 0L, and keeps only the first post
     * returned.
     */
    private fun loadLatestPost() {
        ChatPresenter.getInstance().queryUserWyPosts(
                targetUid,
                0,
                1,
                0L,
                object : ProtoSendCallback<WyQueryPostsOfUserResponse>() {
                    override fun onSucceeded(sequence: Long, response: WyQueryPostsOfUserResponse?) {
                        super.onSucceeded(sequence, response)
                        if (sequence == Constants.sequenceA && response != null) {
                            when (response.status) {
                                Errors.None -> {
                                    // With no posts, postInfo stays null, the title keeps its
                                    // layout text, and the ta_woyue tap does nothing.
                                    if (response.wpiCount > 0) {
                                        postInfo = response.wpiList[0]
                                        findViewById<TextView>(ViewIds.woyue_title).text = postInfo!!.subject
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    }

                    // Query errors are reported through showErrorMessage, the same as the other
                    // handlers.
                    override fun onError(sequence: Int, error: String?) {
                        super.onError(sequence, error)
                        showErrorMessage(this@UserDetailActivity, sequence)
                    }
                })
    }
}
