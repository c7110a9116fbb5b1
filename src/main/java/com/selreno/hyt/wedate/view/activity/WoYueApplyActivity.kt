/*
 * Shows the details of one post for a DBWYAide passed in the intent, and lets the user accept or
 * refuse an invitation, or approve or deny an application, depending on the aide's type. initViews
 * reads the extra and fills the header through showTypeText, then loadWoYueDetail fetches the
 * post, stores it in postInfo and binds it through bindPostInfo. bindPostInfo in turn starts the
 * host, member-avatar and certification queries. The accept and refuse buttons read the shared
 * fields postInfo, joinedCount, maxCount, extraCount and expired, so their checks depend on the
 * detail query having returned first. Until it does, joinedCount and maxCount are both 0, so an
 * application accept only shows the full toast, and an invitation accept does nothing. Each
 * outcome is written to aideDao and broadcast as an AideDlRes event on EventBus.
 */
package com.selreno.hyt.wedate.view.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R

import com.selreno.hyt.wedate.bean.WpiDataResult
import com.selreno.hyt.wedate.bean.bus.AideDlRes
import com.selreno.hyt.wedate.callback.GroupQueryCallback
import com.selreno.hyt.wedate.callback.ProtoResponseCallback
import com.selreno.hyt.wedate.callback.UserInfoCallback
import com.selreno.hyt.wedate.callback.UserListCallback
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.dao.DBWYAide
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.ActivityStack
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.CalendarUtils
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.DateHelper
import com.selreno.hyt.wedate.tools.DateUtil
import com.selreno.hyt.wedate.tools.DateUtils
import com.selreno.hyt.wedate.tools.DebugLog
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.view.custom.RoundImageView
import com.selreno.hyt.wedate.view.model.ChatNetworkModel
import com.google.gson.Gson
import com.google.protobuf.GeneratedMessageV3
import com.yanzhenjie.permission.AndPermission
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Date
import www.dittor.chat.Pbct.Errors
import www.dittor.chat.Pbct.UserInfo
import www.dittor.chat.Pbct.WyPostBasicInfo
import www.dittor.chat.Pbgroup.GroupQueryInfoResponse
import www.dittor.chat.Pbwy.GenderTypes
import www.dittor.chat.Pbwy.PostTypes
import www.dittor.chat.Pbwy.WyAgreeApplyResponse
import www.dittor.chat.Pbwy.WyInviteRefuseResponse
import www.dittor.chat.Pbwy.WyJoinResponse
import www.dittor.chat.Pbwy.WyPostInfo
import www.dittor.chat.Pbwy.WyQueryPostResponse
import www.dittor.chat.Pbwy.WyQueryUserInfoResponse

/**
 * Screen for one pending post request. The layout comes from getLayoutId, and BaseActivity runs
 * initData, initViews and initListeners.
 */
class WoYueApplyActivity : BaseActivity() {

    /**
     * Record taken from the intent. Its type chooses between the invitation flow and the
     * application flow. Its endTime is passed as the post key to every post request, and its
     * createTime is used as the other user's uid when looking up users and sending replies.
     */
    private var aide: DBWYAide? = null
    /**
     * Null until the detail query succeeds with code 0. refuseInvitation and queryGroupName return
     * early while it is null, and the invitation branch of accept checks it too.
     */
    private var postInfo: WyPostInfo? = null
    /**
     * Sum of the companion values of all members, from countCompanions, rather than the number of
     * members.
     */
    private var joinedCount = 0
    /**
     * Set from the post's nmax. Accept is blocked while joinedCount is not below it.
     */
    private var maxCount = 0
    /**
     * The applicant's party size, taken from aide.rank. For example, with nmax 6, 4 already joined
     * and rank 3, 3 + 4 = 7 > 6, so approval is refused with the full toast.
     */
    private var extraCount = 0
    /**
     * Set by updateCountdown from the post's deadline. While it is true, tapping accept does
     * nothing and shows no message.
     */
    private var expired = false
    override fun getLayoutId(): Int {
        return R.layout.activity_woyue_apply
    }

    /**
     * Network model used for the post, user and group lookups. The reply requests themselves go
     * through ChatPresenter.
     */
    private val chatModel = ChatNetworkModel()


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
    }

    override fun initViews() {
        super.initViews()
        // The aide arrives as a Parcelable under this key. Without it the screen shows a data
        // error toast and closes.
        val i = intent.getParcelableExtra<DBWYAide>("intent_to_wy_detail")
        if (i != null) {
            aide = i
            // The header is filled before the post query, from the local user table or from a user
            // lookup, so it can appear before the post details.
            showTypeText(i.type)
            loadWoYueDetail()
        } else {
            showToast(this, "数据错误")
            finish()
        }
    }

    private fun loadWoYueDetail() {
        // Only a successful call with code 0 or 16 changes the screen. A failure or any other code
        // leaves the initial layout unchanged.
        chatModel.queryWoYueDetail(aide!!.endTime, object : ProtoResponseCallback {
            override fun onProtoResponse(success: Boolean, errors: Int, response: GeneratedMessageV3?) {
                if (success) {
                    when (errors) {
                        0 -> {
                            DebugLog.error("--->> WY info: $response")
                            val postInfo =
                                (response as WyQueryPostResponse).wpi
                             // Stored before isMemberUid runs, because that method reads the field
                             // rather than taking the post as an argument.
                             this@WoYueApplyActivity.postInfo = postInfo
                            // For an application whose applicant (aide.createTime) is already a
                            // member, a dialog is shown instead of the details. Confirming it
                            // marks the aide enabled and visible, saves it, posts AideDlRes(true,
                            // 0) and closes the screen. The return skips all binding below.
                            if (aide!!.type == DBWYAide.AideType.TYPE_APPLY.ordinal) {
                                if (isMemberUid(aide!!.createTime)) {
                                    val builder = AlertDialog.Builder(this@WoYueApplyActivity)
                                        .setTitle("")
                                        .setMessage("已加入约局！")
                                        .setPositiveButton(getString(R.string.string_conform_hw)
                                        ) { _, _ ->
                                            aide!!.apply {
                                                setEnabled(true)
                                                setVisible(true)
                                            }
                                            APP.instance?.aideDao?.update(aide)
                                            EventBus.getDefault().post(AideDlRes(true, 0, aide))
                                            finish() }.setCancelable(true)
                                    val dialog = builder.create()
                                    val window = dialog.window
                                    window!!.setWindowAnimations(R.style.dialog_anim)
                                    dialog.show()
                                    // AlertDialog creates its buttons only when it is shown, so
                                    // the colour is set after show().
                                    val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                    positiveButton.setTextColor(ContextCompat.getColor(this@WoYueApplyActivity, R.color.color_007EFA))
                                    return
                                }
                            }
                            val title = findViewById<TextView>(R.id.theme_title)
                            title.text = postInfo.subject
                            bindPostInfo(postInfo)
                            maxCount = postInfo.nmax
                            // Because companions are summed, a post with 2 members whose companion
                            // values are 2 and 3 counts as 5 toward nmax.
                            joinedCount = countCompanions(postInfo)
                            // On a full post the accept button is greyed out and disabled and
                            // refuse is hidden. The aide is flagged visible and AideDlRes(false,
                            // 2) is posted, but the aide is not written to aideDao here.
                            if (joinedCount >= maxCount) {
                                findViewById<Button>(R.id.accept).text = "已满员"
                                findViewById<Button>(R.id.refuse).visibility = View.GONE
                                findViewById<Button>(R.id.accept).isEnabled = false
                                findViewById<Button>(R.id.accept)
                                    .setBackgroundResource(R.drawable.refuse_btn_background)
                                findViewById<Button>(R.id.accept).setTextColor(
                                    ContextCompat.getColor(
                                        this@WoYueApplyActivity,
                                        R.color.color_636363
                                    )
                                )
                                aide?.setVisible(true)
                                EventBus.getDefault().post(AideDlRes(false, 2, aide))
                            } else {
                                findViewById<Button>(R.id.refuse).visibility = View.VISIBLE
                                findViewById<Button>(R.id.accept).isEnabled = true
                            }
                        }
                        // Code 16 shows the post as dissolved, with the same greyed-out styling as
                        // the full case, and posts AideDlRes(false, 3).
                        16 -> {
                            findViewById<Button>(R.id.accept).text = "已解散"
                            findViewById<Button>(R.id.refuse).visibility = View.GONE
                            findViewById<Button>(R.id.accept).isEnabled = false
                            findViewById<Button>(R.id.accept)
                                .setBackgroundResource(R.drawable.refuse_btn_background)
                            findViewById<Button>(R.id.accept).setTextColor(
                                ContextCompat.getColor(
                                    this@WoYueApplyActivity,
                                    R.color.color_636363
                                )
                            )
                            aide?.setVisible(true)
                            EventBus.getDefault().post(AideDlRes(false, 3, aide))
                        }
                    }
                }
            }
        })
    }

    /**
     * Sets the accept label and the header text for type t. The display name is chosen in this
     * order: the local contact note, then the stored user name if it differs from aide.name, then
     * aide.name.
     */
    private fun showTypeText(t: Int) {
        var type = ""
        if (t == DBWYAide.AideType.TYPE_INVITE.ordinal) {
            type = "邀请您加入该局"
            findViewById<Button>(R.id.accept).text = "接受邀请"
        } else if (t == DBWYAide.AideType.TYPE_APPLY.ordinal) {
            type = "申请加入该局"
            findViewById<Button>(R.id.accept).text = "同意"
        }
        var name = ""
        var count = 0
        if (aide != null) {
            // Both values are force-unwrapped, so a null name or rank on the aide throws here.
            name = aide?.name!!
            count = aide?.rank!!
            extraCount = count
        }
        var user: DBUser? = null
        val userDao = APP.instance?.userDao
        if (userDao != null) {
            // The aide's createTime is used as the key into the user table.
            user = userDao.load(aide?.createTime)
        }
        if (user != null) {
            // For example, with an empty note, a stored name "B" and an aide name "A", "B" is
            // shown. With a note present, the note wins over both names.
            name = if (!TextUtils.isEmpty(user.note)) {
                user.note
            } else if (name != user.name) {
                user.name
            } else {
                name
            }
            var detail = ""
            if (t == DBWYAide.AideType.TYPE_INVITE.ordinal) {
                detail = "<strong><font color=#000000>$name</font></strong>$type"
                setHtml(findViewById(R.id.detail), detail)
            } else if (t == DBWYAide.AideType.TYPE_APPLY.ordinal) {
                // the applicant counts as one, the rest are brought along
                if (count > 0) {
                    // One is subtracted for the applicant. A rank of 3 shows "携带2人", and a rank of
                    // 1 drops to 0 and shows no count.
                    count -= 1
                    detail = if (count > 0) {
                        "<strong><font color=#000000>$name</font></strong><font color=#007EFA> 携带" + count + "人</font>" + type
                    } else {
                        "<strong><font color=#000000>$name</font></strong>$type"
                    }
                } else {
                    detail = "<strong><font color=#000000>$name</font></strong>$type"
                }
                setHtml(findViewById(R.id.detail), detail)
            }
            // With no avatar URL, the view keeps whatever its layout sets.
            if (!TextUtils.isEmpty(user.avatar)) {
                Glide.with(this@WoYueApplyActivity)
                    .load(MediaFileUtils.resolveUrl(user.avatar))
                    .apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar))
                    .into(findViewById<RoundImageView>(R.id.avatar_detail))
            }
        } else {
            // On a cache miss the user is fetched, converted and stored with insertOrReplace, so
            // later visits take the local branch. In this branch only the invitation header text
            // is written; the avatar is loaded for both types.
            chatModel.queryUserFromCacheOrNetwork(aide!!.createTime, object : UserInfoCallback {
                override fun onUserInfoLoaded(success: Boolean, errors: Errors?, response: UserInfo?) {
                    if (success && errors == Errors.None) {
                        val user = DataConverter.toDBUser(response)
                        APP.instance?.userDao?.insertOrReplace(user)
                        var detail = ""
                        if (t == DBWYAide.AideType.TYPE_INVITE.ordinal) {
                            detail = "<strong><font color=#000000>${user.name}</font></strong> $type"
                            setHtml(findViewById(R.id.detail), detail)
                        }
                        if (!TextUtils.isEmpty(user.avatar)) {
                            Glide.with(this@WoYueApplyActivity)
                                .load(MediaFileUtils.resolveUrl(user.avatar))
                                .apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar))
                                .into(findViewById<View>(R.id.avatar_detail) as RoundImageView)
                        }
                    }
                }
            })
        }
    }

    /**
     * Html.fromHtml with a flags argument exists only from API 24. Older versions use the
     * single-argument form, and both parse the font and strong tags built above.
     */
    private fun setHtml(textView: TextView, html: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            textView.text = Html.fromHtml(html)
        }
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<TextView>(R.id.back)
            .setOnClickListener {
                finish()
            }
        findViewById<Button>(R.id.refuse)
            .setOnClickListener {
                // Ignored if the aide is missing, which cannot happen after initViews because it
                // finishes when the extra is absent.
                if (aide == null) {
                    return@setOnClickListener
                }
                // Refusing an application goes through queryGroupName(false), which fetches the
                // group name and then sends a deny through wyPostAgree. Refusing an invitation
                // calls refuseInvitation directly.
                if (aide!!.type == DBWYAide.AideType.TYPE_APPLY.ordinal) {
                    queryGroupName(false)
                } else if (aide!!.type == DBWYAide.AideType.TYPE_INVITE.ordinal) {
                    refuseInvitation()
                }

            }
        findViewById<Button>(R.id.accept)
            .setOnClickListener {
                if (aide == null) {
                    return@setOnClickListener
                }
                // When DateHelper.currentSeconds() has reached aide.count, the post is shown as
                // started. No request is sent, and AideDlRes(false, 1) is posted.
                val limit = DateHelper.currentSeconds()
                if (limit >= aide!!.count) {
                    findViewById<Button>(R.id.accept)
                        .setBackgroundResource(R.drawable.refuse_btn_background)
                    findViewById<Button>(R.id.accept).setTextColor(
                        ContextCompat.getColor(
                            this@WoYueApplyActivity,
                            R.color.color_636363
                        )
                    )
                    findViewById<Button>(R.id.accept).text = "已开始"
                    findViewById<Button>(R.id.refuse).visibility = View.GONE
                    aide?.setVisible(true)
                    EventBus.getDefault().post(AideDlRes(false, 1, aide))
                    return@setOnClickListener
                }
                // After the deadline set by updateCountdown, accept does nothing further.
                if (!expired) {
                    if (aide!!.type == DBWYAide.AideType.TYPE_APPLY.ordinal) {
                        // Two checks are made: the post must not already be full, and the
                        // applicant's party must fit. With maxCount 5 and joinedCount 3,
                        // extraCount 2 passes and extraCount 3 fails.
                        if (joinedCount < maxCount) {
                            if (extraCount + joinedCount <= maxCount) {
                                queryGroupName(true)
                            } else {
                                showToast(this@WoYueApplyActivity, "人数已满")
                            }
                        } else {
                            showToast(this@WoYueApplyActivity, "人数已满")
                        }
                    } else if (aide!!.type == DBWYAide.AideType.TYPE_INVITE.ordinal && postInfo != null) {
                        if (joinedCount < maxCount) {
                            val sysPref = AppPrefs
                            // Both keys are written by saveRegisterTimes after an earlier accepted
                            // invitation. If this post's tm falls inside that stored window,
                            // inclusive at both ends, acceptance stops with a toast. A stored
                            // value of 0 skips the check.
                            if (sysPref.contains("up_wy_registered_post_first_half_" + APP.userInfo!!.uid) &&
                                sysPref.contains("up_wy_registered_post_after_half_" + APP.userInfo!!.uid)
                            ) {
                                // AppPrefs.get returns a general type, so the value is cast back
                                // to Long.
                                val startTime = sysPref.get(
                                    "up_wy_registered_post_first_half_" + APP.userInfo!!.uid,
                                    0L
                                ) as Long
                                val endTime = sysPref.get(
                                    "up_wy_registered_post_after_half_" + APP.userInfo!!.uid,
                                    0L
                                ) as Long
                                if (startTime != 0L && endTime != 0L) {
                                    if (startTime <= postInfo!!.tm && endTime >= postInfo!!.tm) {
                                        showToast(this@WoYueApplyActivity, "近期你已有约局")
                                        return@setOnClickListener
                                    }
                                }
                            }
                            // The group name is needed by applyWy. A failed lookup or a non-None
                            // status ends the tap silently.
                            chatModel.queryGroupByGid(postInfo!!.gid, false,
                                object : GroupQueryCallback {
                                    override fun onGroupQueried(success: Boolean, response: GroupQueryInfoResponse?) {
                                        if (success) {
                                            when (response!!.status) {
                                                Errors.None -> {
                                                    applyWy(response.group.name)
                                                }
                                                else -> {
                                                }
                                            }
                                        }
                                    }
                                })
                        } else {
                            showToast(this@WoYueApplyActivity, "人数已满")
                        }
                    }
                }
            }


    }

    /**
     * Sends the approve or deny reply for an application. The post key is aide.endTime, the
     * applicant is aide.createTime, and the inviter argument receives the group name fetched by
     * queryGroupName.
     */
    private fun wyPostAgree(inviter: String, agree: Boolean) {
        ChatPresenter.getInstance().wyPostAgreeApply(aide!!.endTime,
            inviter,
            aide!!.createTime,
            aide!!.name,
            agree,
            object : ProtoSendCallback<WyAgreeApplyResponse>() {
                override fun onSucceeded(sequence: Long, response: WyAgreeApplyResponse?) {
                    super.onSucceeded(sequence, response)
                    // The reply is acted on only when the sequence equals
                    // Constants.successSequence and a response is present. Otherwise the screen
                    // stays open with no message.
                    if (sequence == Constants.successSequence && response != null) {
                        when (response.status) {
                            Errors.None -> {
                                // On approval the aide is saved as enabled and visible, the accept
                                // button is relabelled and disabled, and AideDlRes(true, 0) is
                                // posted.
                                if (agree) {
                                    showToast(this@WoYueApplyActivity, "接受成功")
                                    if (aide != null) {
                                        aide?.apply {
                                            setEnabled(true)
                                            setVisible(true)
                                        }
                                        APP.instance?.aideDao?.update(aide)
                                        if (aide!!.type == DBWYAide.AideType.TYPE_INVITE.ordinal) {
                                            findViewById<Button>(R.id.accept).text = "已接受"
                                        } else if (aide!!.type == DBWYAide.AideType.TYPE_APPLY.ordinal) {
                                            findViewById<Button>(R.id.accept).text = "已同意"
                                        }
                                        findViewById<Button>(R.id.accept)
                                            .setBackgroundResource(R.drawable.refuse_btn_background)
                                        findViewById<Button>(R.id.accept).setTextColor(
                                            ContextCompat.getColor(
                                                this@WoYueApplyActivity,
                                                R.color.color_636363
                                            )
                                        )
                                        findViewById<Button>(R.id.accept).isEnabled = false
                                    }
                                    EventBus.getDefault().post(AideDlRes(true, 0, aide))
                                } else {
                                    showToast(this@WoYueApplyActivity, "拒绝成功")
                                    if (aide != null) {
                                        aide?.apply {
                                            setEnabled(false)
                                            setVisible(true)
                                        }
                                        APP.instance?.aideDao?.update(aide)
                                    }
                                    EventBus.getDefault().post(AideDlRes(false, 0, aide))
                                }
                            }
                            else -> {
                            }
                        }
                        // Once the sequence matches, the screen closes for any status. A non-None
                        // status therefore closes it without a toast.
                        finish()
                    }
                }

                // Transport errors show the mapped message and leave the screen open, so the user
                // can retry.
                override fun onError(errorCode: Int, message: String?) {
                    super.onError(errorCode, message)
                    showErrorMessage(this@WoYueApplyActivity, errorCode)
                }
            })
    }

    /**
     * Builds the refusal payload by copying six fields of the loaded post into a WyPostBasicInfo
     * and sends it with the inviter's uid. It returns silently if the post has not loaded yet.
     */
    private fun refuseInvitation() {
        if (aide == null || postInfo == null) {
            return
        }
        val info = WyPostBasicInfo.newBuilder()
            .setGid(postInfo!!.gid)
            .setTm(postInfo!!.tm)
            .setEtm(postInfo!!.etm)
            .setCategory(postInfo!!.category)
            .setSubject(postInfo!!.subject)
            .setGeon(postInfo!!.geon)
            .build()
        ChatPresenter.getInstance().wyPostInviteRefuse(info,
            aide!!.createTime, object : ProtoSendCallback<WyInviteRefuseResponse>() {
                override fun onSucceeded(sequence: Long, response: WyInviteRefuseResponse?) {
                    super.onSucceeded(sequence, response)
                    if (sequence == Constants.successSequence && response != null) {
                        when(response.status) {
                            Errors.None -> {
                                showToast(this@WoYueApplyActivity, "拒绝成功")
                                if (aide != null) {
                                    aide?.apply {
                                        setEnabled(false)
                                        setVisible(true)
                                    }
                                    APP.instance?.aideDao?.update(aide)
                                }
                                EventBus.getDefault().post(AideDlRes(false, 0, aide))
                                // Here the screen closes only on status None. Any other status
                                // keeps it open without a message.
                                finish()
                            }
                            else -> {
                            }
                        }
                    }
                }


                override fun onError(errorCode: Int, message: String?) {
                    super.onError(errorCode, message)
                    showErrorMessage(this@WoYueApplyActivity, errorCode)
                }
            })
    }

    /**
     * Sends the join request for an accepted invitation. It is also reached for an application
     * only if the aide's type is apply when accept runs, which the accept listener routes
     * elsewhere. The arguments are the post key, the group name, 1 and aide.createTime.
     */
    private fun applyWy(gname: String) {
        ChatPresenter.getInstance().applyWy(aide!!.endTime,
            gname,
            1,
            aide!!.createTime,
            object : ProtoSendCallback<WyJoinResponse>() {
                override fun onSucceeded(sequence: Long, response: WyJoinResponse?) {
                    super.onSucceeded(sequence, response)
                    if (sequence == Constants.successSequence && response != null) {
                        when (response.status) {
                            Errors.None -> {
                                showToast(this@WoYueApplyActivity, "接受成功")
                                if (aide != null) {
                                    aide?.apply {
                                        setEnabled(true)
                                        setVisible(true)
                                    }
                                    APP.instance?.aideDao?.update(aide)
                                    if (aide!!.type == DBWYAide.AideType.TYPE_INVITE.ordinal) {
                                        findViewById<Button>(R.id.accept).text = "已接受"
                                        // Only an accepted invitation records the time window that
                                        // the accept listener checks later, so that overlapping
                                        // posts are blocked.
                                        saveRegisterTimes(postInfo!!.tm.toLong())
                                    } else if (aide!!.type == DBWYAide.AideType.TYPE_APPLY.ordinal) {
                                        findViewById<Button>(R.id.accept).text = "已同意"
                                    }
                                    findViewById<Button>(R.id.accept)
                                        .setBackgroundResource(R.drawable.refuse_btn_background)
                                    findViewById<Button>(R.id.accept).setTextColor(
                                        ContextCompat.getColor(
                                            this@WoYueApplyActivity,
                                            R.color.color_636363
                                        )
                                    )
                                    findViewById<Button>(R.id.accept).isEnabled = false
                                    EventBus.getDefault().post(AideDlRes(true, 0, aide))
                                    // Opens the group chat, passing the post key as the chat
                                    // target.
                                    startActivity(
                                        Intent(
                                            this@WoYueApplyActivity,
                                            ChatActivity::class.java
                                        ).putExtra("intent_to_chat_group", true)
                                            .putExtra("intent_to_chat_user_info", aide!!.endTime)
                                    )
                                    // Closes any open WoYueAideActivity instances on the activity
                                    // stack.
                                    ActivityStack.getInstance().finishActivitiesOfClass(WoYueAideActivity::class.java)
                                    val permission = arrayOf(
                                        Manifest.permission.WRITE_CALENDAR,
                                        Manifest.permission.READ_CALENDAR
                                    )
                                    // Asks for calendar access and, if granted, adds the post as
                                    // an event. tm and etm are in seconds, so each is multiplied
                                    // by 1000 to get milliseconds. A denial adds nothing.
                                    AndPermission.with(this@WoYueApplyActivity)
                                        .runtime()
                                        .permission(permission)
                                        .onGranted {
                                            if (postInfo != null) {
                                                CalendarUtils.addEvent(
                                                    this@WoYueApplyActivity, gname, postInfo!!.decription, postInfo!!.city, 1000L * postInfo!!.tm, 1000L * postInfo!!.etm
                                                )
                                            }
                                        }
                                        .onDenied { }
                                        .start()
                                }
                            }
                            else -> {
                            }
                        }
                        // Like wyPostAgree, the screen closes for any status once the sequence
                        // matches. The permission request is started just before this.
                        finish()
                    }
                }


                override fun onError(errorCode: Int, message: String?) {
                    super.onError(errorCode, message)
                    showErrorMessage(this@WoYueApplyActivity, errorCode)
                }
            })
    }

    /**
     * Fills every detail view from the post. The post's data bytes are decoded as UTF-8 JSON into
     * WpiDataResult, and Gson throws on malformed JSON. At the end it starts three lookups whose
     * callbacks fill in host, avatar and certification views.
     */
    private fun bindPostInfo(postInfo: WyPostInfo) {
        val gson = Gson()
        val json = postInfo.data.toStringUtf8()
        val data = gson.fromJson(json, WpiDataResult::class.java)
        findViewById<TextView>(R.id.day).text = DateUtil.format(postInfo.tm, "MM月dd日")
        findViewById<TextView>(R.id.wy_time).text = DateUtil.format(postInfo.tm, "HH:mm")
        findViewById<TextView>(R.id.wy_address).text = data.addrArea
        // etm is the sign-up deadline in seconds, and it sets the expired flag used by accept.
        updateCountdown(postInfo.etm.toLong())
        val distance = findViewById<TextView>(R.id.wy_distance)
        showDistance(postInfo, distance)

        findViewById<TextView>(R.id.wy_detail_address).text = postInfo.geon

        // Shows "今天" for a post on the current day. Any other day is formatted from tm converted
        // to milliseconds.
        if (DateUtil.isToday(postInfo.tm)) {
            findViewById<TextView>(R.id.current_day).text = "今天"
            findViewById<TextView>(R.id.current_day).setBackgroundResource(R.drawable.woyue_day_background)
        } else {
            findViewById<TextView>(R.id.current_day).text =
                DateUtil.format(Date(postInfo.tm.toLong() * 1000))
            findViewById<TextView>(R.id.current_day).setBackgroundResource(R.drawable.wy_week_background)
        }
        val uids = ArrayList<Long>()
        if (postInfo.memsCount > 0) {
            for (inviter in postInfo.memsList) {
                uids.add(inviter.uid)
            }
        }
        // This is the same companion sum as countCompanions. If the post is full it sets the plain
        // full label here, and loadWoYueDetail then applies the full styling.
        var count = 0

        for (i in 0 until postInfo.memsList.size) {
            val mems = postInfo.getMems(i)
            count += mems.companion
        }
        if (count >= postInfo.nmax) {
            findViewById<Button>(R.id.accept).text = "已满员"
            findViewById<Button>(R.id.accept).isEnabled = false
        }
        findViewById<TextView>(R.id.release_time).text =
            DateUtil.format(postInfo.ctm, "MM月dd日 HH:mm")
        findViewById<TextView>(R.id.tag_one).visibility = View.VISIBLE
        // Post types not listed leave tag_one visible with its layout text.
        when (postInfo.pt) {
            PostTypes.PT_NonFriends -> findViewById<TextView>(R.id.tag_one).text = postInfo.category + "·陌生局"
            PostTypes.PT_Friends -> findViewById<TextView>(R.id.tag_one).text = postInfo.category + "·好友局"
            PostTypes.PT_NoOne -> findViewById<TextView>(R.id.tag_one).text = postInfo.category + "·私密局"
            PostTypes.PT_All -> findViewById<TextView>(R.id.tag_one).text = postInfo.category  + "·公开局"
            else -> {
            }
        }

        // The range shown is nmin − 1 to nmax − 1 whatever the gender. For example, nmin 3 and
        // nmax 6 give "2-5人", and nmin equal to nmax 4 gives just "3人".
        val female = postInfo.nmin - 1
        val male = postInfo.nmax - 1
        val num = male - female
        when (postInfo.gender) {
            GenderTypes.GT_Female -> {
                if (num != 0) {
                    findViewById<TextView>(R.id.tag_two).text = "限女生$female-$male"+ "人"
                } else {
                    findViewById<TextView>(R.id.tag_two).text = "限女生$male" + "人"
                }
                findViewById<TextView>(R.id.tag_two).visibility = View.VISIBLE
            }
            GenderTypes.GT_Male -> {
                if (num != 0) {
                    findViewById<TextView>(R.id.tag_two).text = "限男生$female-$male" + "人"
                } else {
                    findViewById<TextView>(R.id.tag_two).text = "限男生$male" + "人"
                }
                findViewById<TextView>(R.id.tag_two).visibility = View.VISIBLE
            }
            GenderTypes.GT_All -> {
                if (num != 0) {
                    findViewById<TextView>(R.id.tag_two).text = "不限男女$female-$male"+ "人"
                } else {
                    findViewById<TextView>(R.id.tag_two).text = "不限男女$male" + "人"
                }
                findViewById<TextView>(R.id.tag_two).visibility = View.VISIBLE
            }
            else -> {
            }
        }
        // The friends tag appears only when the post allows companions.
        if (postInfo.companion > 0) {
            findViewById<TextView>(R.id.tag_three).text = "可携带朋友"
            findViewById<TextView>(R.id.tag_three).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tag_three).visibility = View.GONE
        }
        // A pay value of "0" shows the split-bill tag, and any other value, including a missing
        // one, shows the host-pays tag.
        if (data.pay == "0") {
            findViewById<TextView>(R.id.tag_four).text = "AA制"
            findViewById<TextView>(R.id.tag_four).setTextColor(
                ContextCompat.getColor(
                    this@WoYueApplyActivity,
                    R.color.color_007efa
                )
            )
            findViewById<TextView>(R.id.tag_four).setBackgroundResource(R.drawable.wy_tag_play_aa_background)
            findViewById<TextView>(R.id.tag_four).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tag_four).text = "我请客"
            findViewById<TextView>(R.id.tag_four).setTextColor(
                ContextCompat.getColor(
                    this@WoYueApplyActivity,
                    R.color.color_14962a
                )
            )
            findViewById<TextView>(R.id.tag_four).setBackgroundResource(R.drawable.wy_tag_play_background)
            findViewById<TextView>(R.id.tag_four).visibility = View.VISIBLE
        }
        // When shuttle is not "0": with companions allowed it is shown in tv_shuttle, and
        // otherwise it overwrites tag_four's pay text with "我接送".
        if (data.shuttle == "0") {
            findViewById<TextView>(R.id.tag_five).visibility = View.GONE
        } else {
            if (postInfo.companion > 0) {
                findViewById<TextView>(R.id.tag_five).visibility = View.GONE
                findViewById<TextView>(R.id.tv_shuttle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_shuttle).text = "我接送"
            } else {
                findViewById<TextView>(R.id.tv_shuttle).visibility = View.GONE
                findViewById<TextView>(R.id.tag_four).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tag_four).text = "我接送"
            }

        }

        chatModel.queryUserByUid(postInfo.uid, object : UserInfoCallback {
            override fun onUserInfoLoaded(success: Boolean, errors: Errors?, response: UserInfo?) {
                if (success && errors == Errors.None) {
                    if (response != null) {
                        bindHostInfo(response)
                    }
                }
            }
        })
        // Loads the members and shows up to three avatars, skipping the host. With five members
        // including the host, the first three non-host members in response order are shown.
        chatModel.queryMembers(uids, object : UserListCallback {
            override fun onUserListLoaded(success: Boolean, users: ArrayList<UserInfo>?) {
                if (success) {
                    val infoList = ArrayList<UserInfo>()
                    for (info in users!!) {
                        infoList.add(info)
                    }
                    val avatarList = ArrayList<String>()
                    for (i in 0 until infoList.size) {
                        if (postInfo.uid != infoList[i].uid) {
                            if (avatarList.size < 3) {
                                avatarList.add(infoList[i].avatar)
                            }
                        }
                    }
                    showAvatars(avatarList.toTypedArray())
                }
            }
        })
        // Safe to force-unwrap postInfo here, because loadWoYueDetail assigns the field before
        // calling bindPostInfo.
        queryUserCert()
    }

    /**
     * Fills the host card. The avatar comes from the response, the name prefers a local contact
     * note, a gender value of 1 shows the male icon and any other value the female icon, and the
     * age uses the first birthday entry or shows "0".
     */
    private fun bindHostInfo(info: UserInfo) {
        Glide.with(this@WoYueApplyActivity)
                .load(MediaFileUtils.resolveUrl(info.avatar))
                .apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).dontAnimate())
                .into(findViewById<RoundImageView>(R.id.avatar))
        val dbUser = APP.instance?.userDao?.load(info.uid)
                if (dbUser != null) {
                    if (!TextUtils.isEmpty(dbUser.note)) {
                        findViewById<TextView>(R.id.name).text = dbUser.note
                    } else {
                        findViewById<TextView>(R.id.name).text = info.name
                    }
                } else {
                    findViewById<TextView>(R.id.name).text = info.name
                }
                if (info.gender == 1) {
                    findViewById<ImageView>(R.id.sex).setImageResource(R.mipmap.icon_main_man)
                } else {
                    findViewById<ImageView>(R.id.sex).setImageResource(R.mipmap.icon_main_woman)
                }
                if (info.birthdayCount != 0) {
                    val age = DateUtils.getAge(info.getBirthday(0).toInt())
                    findViewById<TextView>(R.id.age).text = age.toString()
                } else {
                    findViewById<TextView>(R.id.age).text = "0"
                }
                // The phone icon is shown only when the host has a phone number on record.
                if (!TextUtils.isEmpty(info.phone)) {
                    findViewById<ImageView>(R.id.cert_teled).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.cert_teled).visibility = View.GONE
                }
    }

    /**
     * Shows one to three avatar slots matching the array size, and hides all three for an empty
     * array. The caller caps the array at three entries.
     */
    private fun showAvatars(avatars: Array<String>) {
        findViewById<ConstraintLayout>(R.id.avatar_contianer).visibility = View.VISIBLE
        when {
            avatars.size == 3 -> {
                findViewById<View>(R.id.avatar_one).visibility = View.VISIBLE
                findViewById<View>(R.id.avatar_two).visibility = View.VISIBLE
                findViewById<View>(R.id.avatar_three).visibility = View.VISIBLE
                loadAvatar(avatars[0], findViewById(R.id.avatar_one))
                loadAvatar(avatars[1], findViewById(R.id.avatar_two))
                loadAvatar(avatars[2], findViewById(R.id.avatar_three))
            }
            avatars.size == 2 -> {
                findViewById<View>(R.id.avatar_one).visibility = View.VISIBLE
                findViewById<View>(R.id.avatar_two).visibility = View.VISIBLE
                findViewById<View>(R.id.avatar_three).visibility = View.GONE
                loadAvatar(avatars[0], findViewById(R.id.avatar_one))
                loadAvatar(avatars[1], findViewById(R.id.avatar_two))
            }
            avatars.size == 1 -> {
                findViewById<View>(R.id.avatar_one).visibility = View.VISIBLE
                findViewById<View>(R.id.avatar_two).visibility = View.GONE
                findViewById<View>(R.id.avatar_three).visibility = View.GONE
                loadAvatar(avatars[0], findViewById(R.id.avatar_one))
            }
            else -> {
                findViewById<View>(R.id.avatar_one).visibility = View.GONE
                findViewById<View>(R.id.avatar_two).visibility = View.GONE
                findViewById<View>(R.id.avatar_three).visibility = View.GONE
            }
        }
    }

    /**
     * Missing or failing images fall back to the default avatar. dontAnimate keeps Glide from
     * cross-fading into the round image view.
     */
    private fun loadAvatar(uri: String?, imageView: ImageView) {
        Glide.with(this@WoYueApplyActivity)
            .load(MediaFileUtils.resolveUrl(uri))
            .apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).dontAnimate())
            .into(imageView)
    }


    /**
     * Looks up the post's group name and passes it with b, the approve flag, to wyPostAgree. It
     * returns without a request if the post is not loaded, and a failed lookup is ignored.
     */
    private fun queryGroupName(b: Boolean) {
        if (postInfo == null) {
            return
        }
        chatModel.queryGroupByGid(postInfo!!.gid, false,
            object : GroupQueryCallback {
                override fun onGroupQueried(success: Boolean, response: GroupQueryInfoResponse?) {
                    if (success) {
                        when (response!!.status) {
                            Errors.None -> {
                                wyPostAgree(response.group.name, b)
                            }
                            else -> {
                            }
                        }
                    }
                }
            })
    }

    /**
     * Fetches the host's trust score and verification states. The ID and video icons are shown
     * only when their state equals 8.
     */
    private fun queryUserCert() {
        ChatPresenter.getInstance().queryWyUserInfoByUids(arrayListOf(postInfo!!.uid),
            object : ProtoSendCallback<WyQueryUserInfoResponse>() {
                override fun onSucceeded(sequence: Long, response: WyQueryUserInfoResponse?) {
                    super.onSucceeded(sequence, response)
                    if (sequence == Constants.successSequence && response != null) {
                        if(response.status == Errors.None) {
                            if(response.usersCount > 0) {
                                val info = response.getUsers(0)
                                findViewById<TextView>(R.id.cert).text = "信任值" + info.score +"分"
                                if (info.idstate == 8) {
                                    findViewById<ImageView>(R.id.cert_sfzed).visibility = View.VISIBLE
                                } else {
                                    findViewById<ImageView>(R.id.cert_sfzed).visibility = View.GONE
                                }
                                if (info.vstate == 8) {
                                    findViewById<ImageView>(R.id.cert_video).visibility = View.VISIBLE
                                } else {
                                    findViewById<ImageView>(R.id.cert_video).visibility = View.GONE
                                }
                            }
                        }
                    }
                }

                override fun onError(errorCode: Int, message: String?) {
                    super.onError(errorCode, message)
                    showErrorMessage(this@WoYueApplyActivity, errorCode)
                }
            })
    }

    /**
     * Returns 0 for a post with no members, and throws if info is null.
     */
    private fun countCompanions(info: WyPostInfo?): Int {
        var count = 0
        if (info!!.memsCount < 1) {
            return count
        }
        for (inviter in info.memsList) {
            count += inviter.companion
        }
        return count
    }

    /**
     * Compares whole seconds against tm. Reaching tm exactly counts as expired, so with tm equal
     * to the current second the accept label becomes "报名已截止".
     */
    private fun updateCountdown(tm: Long) {
        if (System.currentTimeMillis() / 1000 < tm) {
            expired = false
        } else {
            expired = true
            findViewById<Button>(R.id.accept).text = "报名已截止"
        }
    }

    private fun showDistance(info: WyPostInfo, distance: TextView) {
        val lat = AppPrefs["amp_latitude_${APP.userInfo?.uid}", ""] as String
        val lng = AppPrefs["amp_longitude_${APP.userInfo?.uid}", ""] as String
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            val latitude = lat.toDouble()
            val longitude = lng.toDouble()

            val start = LatLng(latitude, longitude)
            val end = LatLng(info.geom.latitude, info.geom.longitude)
            // AMapUtils.calculateLineDistance returns metres as a float.
            val distanceKm = AMapUtils.calculateLineDistance(start, end)
            val distanceM = distanceKm.toInt()
            // For example, 2345.6 shows "(距离:2.3km)", 512 shows "(距离:512m)", 40 is rounded up to
            // "(距离:100m)", and exactly 0 shows nothing.
            when {
                distanceM >= 1000 -> {
                    val format = String.format(
                        "(距离:%.1fkm)", distanceKm / 1000
                    )
                    distance.text = format
                }
                distanceM in 100..999 -> distance.text = "(距离:" + distanceM + "m)"
                distanceKm < 100 && distanceKm > 0 -> distance.text = "(距离:100m)"
                else -> distance.text = ""
            }
        } else {
            distance.text = "(距离:0.0)"
        }
    }

    /**
     * Stores the time window around an accepted invitation, keyed per user, as returned by
     * DateUtil.getFirstHalf and getAfterHalf with 30. The accept listener reads both keys back.
     */
    private fun saveRegisterTimes(tm: Long) {
        AppPrefs.put("up_wy_registered_post_first_half_" + APP.userInfo!!.uid, DateUtil.getFirstHalf(tm, 30))
        AppPrefs.put("up_wy_registered_post_after_half_" + APP.userInfo!!.uid, DateUtil.getAfterHalf(tm, 30))
    }

    /**
     * Checks whether the given uid appears among the post's members, by a linear scan. It returns
     * false while the post is not loaded.
     */
    private fun isMemberUid(selfId: Long): Boolean {
        if(postInfo != null) {
            if (postInfo!!.memsCount > 0) {
                for (inviter in postInfo!!.memsList) {
                    if (selfId == inviter.uid) {
                        return true
                    }
                }
            }
        }
        return false
    }
}
