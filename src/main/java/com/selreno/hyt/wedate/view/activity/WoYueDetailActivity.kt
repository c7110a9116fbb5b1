/*
 * Shows the detail screen for one group-activity post, whose gid comes in through the intent, and
 * lets the current user join it, report it, preview its images or share it. initViews reads the
 * gid and calls loadPostDetail. On success that call stores the post in wpi and renderPostInfo
 * fills the views, then starts loadMemberInfo, either checkGroupState or checkApplied,
 * loadHostCredit and toggleReportButton. The state queries set enterState through
 * updateEnterState, and the btn_enter handler branches on it. Joining runs queryGroupThenApply and
 * then sendApplication, which on a direct join opens the chat and saves a time window that later
 * Apply taps check.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.AddYuejuToList
import com.selreno.hyt.wedate.bean.ApplyUserData
import com.selreno.hyt.wedate.bean.ShareMessageBean
import com.selreno.hyt.wedate.bean.WpiDataResult
import com.selreno.hyt.wedate.bean.chatitem.WYShareBean
import com.selreno.hyt.wedate.callback.GroupQueryCallback
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.DateHelper
import com.selreno.hyt.wedate.tools.DateUtil
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.tools.WxShareHelper
import com.selreno.hyt.wedate.view.adapter.recycler.ApplicantUserListAdapter
import com.selreno.hyt.wedate.view.custom.dialog.ModifyPasswordDialog
import com.selreno.hyt.wedate.view.custom.dialog.WoyueApplyDialog
import com.selreno.hyt.wedate.view.custom.dialog.WyPostDetailDialog
import com.selreno.hyt.wedate.view.custom.dialog.WyPostReportDialog
import com.selreno.hyt.wedate.view.dialog.YuejuChatShareDialog
import com.selreno.hyt.wedate.view.model.ChatNetworkModel
import com.google.gson.Gson
import java.util.Date
import kotlinx.android.synthetic.main.activity_woyue_detail.*
import org.json.JSONException
import org.json.JSONObject
import www.dittor.chat.Pbct
import www.dittor.chat.Pbgroup
import www.dittor.chat.Pbuser
import www.dittor.chat.Pbwy

class WoYueDetailActivity : BaseActivity() {

    /**
     * Companion-count picker, shown only for posts that allow companions. Its onApply callback
     * passes the chosen count to queryGroupThenApply.
     */
    private var joinDialog: WoyueApplyDialog? = null
    private var reportDialog: WyPostReportDialog? = null
    private var applicantAdapter: ApplicantUserListAdapter? = null
    /**
     * Post and group id read from the intent. 0 means no extra was passed, and then nothing is
     * loaded. It is also the chat id when entering the group.
     */
    private var gid = 0L
    /**
     * Post returned by loadPostDetail. It is null until that query succeeds, so every wpi!! in
     * click handlers and later callbacks depends on that reply having arrived first.
     */
    private var wpi: Pbwy.WyPostInfo? = null
    /**
     * Last state given to updateEnterState. It is null until checkGroupState or checkApplied
     * answers, and while null btn_enter ignores taps.
     */
    private var enterState: WyPostDetailDialog.EnrollState? = null
    /**
     * Used only to report a post that cannot be found. Its result listener cancels it and closes
     * this screen whatever the result.
     */
    private var loadingDialog: ModifyPasswordDialog? = null
    /**
     * Both share helpers are created on first use in showShareOptions and then reused.
     */
    private var shareDialog: YuejuChatShareDialog? = null
    private var shareHelper: WxShareHelper? = null

    /**
     * Used only by queryGroupThenApply, to fetch the group name before applying.
     */
    private val chatModel = ChatNetworkModel()

    /**
     * Post image URLs. showImages binds entry i to the i-th of img_one, img_two and img_three, and
     * openImagePreview passes the whole list together with the tapped index.
     */
    private val imageUrls = arrayListOf<String>()

    /**
     * Members matched to their profiles, each with a companion count and a host flag. sumCarry
     * totals the counts, and the horizontal recycler shows the entries.
     */
    private val applyUsers = arrayListOf<ApplyUserData>()
    /**
     * Profiles returned for the post's member uids. They are replaced on each successful
     * loadMemberInfo.
     */
    private val memberUsers = arrayListOf<Pbct.UserInfo>()
    private val memberAvatars = arrayListOf<String>()
    /**
     * The three fixed preview views in display order. The list is cleared and refilled on each
     * showImages call.
     */
    private val imageViews = ArrayList<ImageView>()

    /**
     * Creates the loading, report and join dialogs that the listeners and callbacks below use
     * through nullable calls.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        loadingDialog = ModifyPasswordDialog(this, R.style.dialog)
        reportDialog = WyPostReportDialog(this)
        joinDialog = WoyueApplyDialog(this, R.style.dialog)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_woyue_detail
    }

    override fun initViews() {
        super.initViews()

        // The extra defaults to 0, and the check below treats 0 as no post.
        gid = intent.getLongExtra("intent_to_wy_detail_gid", 0)

        if (gid != 0L) {
            loadPostDetail(gid)
        }
    }

    override fun initListeners() {
        super.initListeners()
        btn_enter.setOnClickListener {

            // Until a state query answers, taps fall through here and do nothing.
            if (enterState == null) return@setOnClickListener
            when (enterState) {
                WyPostDetailDialog.EnrollState.Apply -> {
                    // A previous successful join saved a window of 30 minutes either side of that
                    // post's time under these per-user keys. A post whose tm falls inside it
                    // (firstTm <= tm <= afterTm) is refused. A stored 0 in either key disables the
                    // check.
                    if (AppPrefs.contains("up_wy_registered_post_first_half_${APP.getUserInfo()!!.uid}") && AppPrefs.contains("up_wy_registered_post_after_half_${APP.getUserInfo()!!.uid}")) {
                        val firstTm = AppPrefs.get("up_wy_registered_post_first_half_${APP.getUserInfo()!!.uid}", 0L) as Long
                        val afterTm = AppPrefs.get("up_wy_registered_post_after_half_${APP.getUserInfo()!!.uid}", 0L) as Long
                        if (firstTm != 0L && afterTm != 0L && firstTm <= wpi!!.tm && afterTm >= wpi!!.tm) {
                            showToast(this, "近期你已有约局")
                            return@setOnClickListener
                        }
                    }
                    // Post times are in seconds, so the millisecond clock is divided by 1000
                    // before the deadline comparison. With etm = 1000 and now = 1001 the tap is
                    // refused.
                    val nowTime: Long = System.currentTimeMillis() / 1000
                    if (wpi!!.etm < nowTime) {
                        showToast(this, "报名已截止")
                        return@setOnClickListener
                    }
                    // The full check counts member entries in memsCount against nmax, while the
                    // dialog below receives the total of companion counts instead.
                    if (wpi!!.memsCount >= wpi!!.nmax) {
                        showToast(this, "报名人数已满")
                        return@setOnClickListener
                    } else if (wpi!!.companion > 0) {//如果允许携伴，弹dialog选择携伴数
                        // The dialog is shown first, then given the remaining places nmax -
                        // sumCarry(). With nmax 8 and member carries of 3 and 2, it receives 3.
                        joinDialog?.show()
                        joinDialog?.setPostInfo(wpi!!.nmax - sumCarry(), wpi!!)
                    } else {//如果不允许携伴，直接报名
                        // When companions are not allowed, carry is 1 (the applicant alone) and
                        // the extra gid argument is 0.
                        queryGroupThenApply(1, wpi!!, 0)
                    }
                }
                WyPostDetailDialog.EnrollState.EnterGroup -> {
                    // Members enter the group chat, flagged as a group chat, with the post gid as
                    // the target id.
                    startActivity(Intent(this, ChatActivity::class.java).putExtra("intent_to_chat_group", true).putExtra("intent_to_chat_user_info", gid))
                }
                else -> {
                }
            }
        }
        btn_report.setOnClickListener {
            // A second tap while the report dialog is open is ignored. setTarget is called after
            // show, with the post gid and the flag true.
            if (reportDialog!!.isShowing) return@setOnClickListener
            reportDialog?.show()
            reportDialog?.setTarget(wpi!!.gid, true)
        }
        // The count the user picks in the dialog goes through the same group lookup as a direct
        // apply.
        joinDialog?.setListener(object : WoyueApplyDialog.ApplyListener {
            override fun onApply(selectCarryNum: Int, wpi: Pbwy.WyPostInfo) {
                queryGroupThenApply(selectCarryNum, wpi, 0)
            }
        })
        back.setOnClickListener {
            finish()
        }
        // Any result from the not-found dialog, success or not, closes this screen.
        loadingDialog?.setListener(object : ModifyPasswordDialog.OnResultListener {
            override fun onResult(success: Boolean) {
                loadingDialog?.cancel()
                finish()
            }
        })
        // Each of the three image views opens the preview at its own index (0, 1, 2).
        img_one.setOnClickListener {
            openImagePreview(0, imageUrls)
        }
        img_two.setOnClickListener {
            openImagePreview(1,  imageUrls)
        }
        img_three.setOnClickListener {
            openImagePreview(2,  imageUrls)
        }
        tv_shareBtn.setOnClickListener {
            showShareOptions()
        }
    }

    /**
     * Builds a new adapter over applyUsers each time member profiles load, and lays it out
     * horizontally. Tapping a user opens that user's profile, passing the uid.
     */
    private fun setupApplicantAdapter() {
        applicantAdapter = ApplicantUserListAdapter(this, applyUsers)

        num_recy?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        num_recy?.adapter = applicantAdapter

        applicantAdapter?.setListener(object : ApplicantUserListAdapter.OnUserClickListener {
            override fun onUserClick(userInfo: Pbct.UserInfo) {
                val intent = Intent(this@WoYueDetailActivity, UserDetailActivity::class.java)
                intent.putExtra("intent_to_user_info_ui", userInfo.uid)
                startActivity(intent)
            }
        })
    }

    /**
     * Queries the post by gid. On Errors.None the post is stored in wpi before renderPostInfo
     * runs, because renderPostInfo and the calls it starts read wpi. NotFound and every other
     * status take the same path: the dialog shows a not-found message, and its listener then
     * finishes the activity.
     */
    private fun loadPostDetail(gid: Long) {
        ChatPresenter.getInstance().queryWyPost(gid, object : ProtoSendCallback<Pbwy.WyQueryPostResponse>() {
            override fun onSucceeded(seq: Long, msg: Pbwy.WyQueryPostResponse?) {
                super.onSucceeded(seq, msg)
                // Replies with another sequence number, or with no body, are dropped without any
                // message.
                if (seq != Constants.sequenceA || msg == null) return
                when (msg.status) {
                    Pbct.Errors.None -> {
                        val postInfo = msg.wpi
                        wpi = postInfo
                        renderPostInfo(postInfo)
                    }
                    Pbct.Errors.NotFound -> {
                        loadingDialog!!.show()
                        loadingDialog!!.showCallback(true, "未查询到该群")
                    }
                    else -> {
                        loadingDialog!!.show()
                        loadingDialog!!.showCallback(true, "未查询到该群")
                    }
                }
            }

            override fun onError(code: Int, error: String) {
                super.onError(code, error)
                // Network errors only show the error code; the screen stays open with empty
                // fields.
                showErrorMessage(this@WoYueDetailActivity, code)
            }
        })
    }

    /**
     * Fetches profiles for the member uids collected in renderPostInfo. It finds the host (uid
     * equal to wpi.uid) for bindHostInfo; the user!! below requires the host to be among the
     * returned profiles. It then rebuilds applyUsers and fills the people counters from sumCarry.
     */
    private fun loadMemberInfo(mems: ArrayList<Long>) {
        ChatPresenter.getInstance().queryUserInfoByUids(mems, object : ProtoSendCallback<Pbuser.UserQueryInfo2Response>() {
            override fun onSucceeded(seq: Long, msg: Pbuser.UserQueryInfo2Response?) {
                super.onSucceeded(seq, msg)
                if (seq == Constants.sequenceA && msg != null && msg.status == Pbct.Errors.None) {
                    // When no users come back, nothing on screen changes.
                    if (msg.usersCount > 0) {
                        memberUsers.clear()
                        memberUsers.addAll(msg.usersList)
                        var user: Pbct.UserInfo? = null
                        // If more than one profile carries the host uid, the last one found is
                        // used.
                        for (i in 0 until memberUsers.size) {//收集头像信息，查找群主信息
                            if (memberUsers[i].uid == wpi!!.uid) {
                                user = memberUsers[i]
                            }
                            memberAvatars.add(memberUsers[i].avatar)
                        }
                        bindHostInfo(user!!)

                        applyUsers.clear()
                        // The outer loop over wpi.memsList keeps the post's member order. A member
                        // whose profile was not returned is left out.
                        for (i in wpi!!.memsList) {
                            for (j in memberUsers) {
                                if (i.uid == j.uid) {
                                    if (i.uid == wpi!!.uid)
                                        applyUsers.add(ApplyUserData(j, i.companion, true))
                                    else
                                        applyUsers.add(ApplyUserData(j, i.companion, false))
                                }
                            }
                        }
                        setupApplicantAdapter()

                        // The people count shows the summed companion counts, not the number of
                        // members.
                        rg_people.text = "${sumCarry()}人"
                        // Example: nmin 3, nmax 6 and carries summing to 4. Since 4 >= 3, comple
                        // is shown and poor_people reads 2人满员; at a sum of 6 it reads 已报满. With a
                        // sum of 1, comple is hidden and poor_people shows the 2 still needed to
                        // reach nmin.
                        val canApplyNum = wpi!!.nmax - sumCarry()
                        if (sumCarry() >= wpi!!.nmin) {
                            comple.visibility = View.VISIBLE
                            // Only a remaining count of exactly 0 shows the full text; any other
                            // value, including a negative one, is printed as is.
                            if (canApplyNum != 0) {
                                poor_people.text = "${canApplyNum}人满员"
                            } else {
                                poor_people.text = "已报满"
                            }
                        } else {
                            comple.visibility = View.GONE
                            val poorApplyNum = wpi!!.nmin - sumCarry()
                            poor_people.text = "${poorApplyNum}人"
                        }

                    }
                } else {
                    showToast(this@WoYueDetailActivity, "status:${msg!!.status}")
                }

            }

            override fun onError(code: Int, error: String) {
                super.onError(code, error)
                showErrorMessage(this@WoYueDetailActivity, code)
            }
        })
    }

    /**
     * Sends the join request with the carry count and the group name fetched by
     * queryGroupThenApply. A wrong sequence, null reply or non-None status gives a single failure
     * toast, and the status shows as null when the reply is null. JT_Apply means the request is
     * waiting for approval and only shows a toast; JT_None means the user joined at once. Any
     * other join type does nothing.
     */
    private fun sendApplication(post: Pbwy.WyPostInfo, groupName: String, carry: Int, applyGid: Long) {
        ChatPresenter.getInstance().applyWy(post.gid, groupName, carry, applyGid, object : ProtoSendCallback<Pbwy.WyJoinResponse>() {
            override fun onSucceeded(seq: Long, msg: Pbwy.WyJoinResponse?) {
                super.onSucceeded(seq, msg)
                if (seq != Constants.sequenceA || msg == null || msg.status != Pbct.Errors.None) {
                    showToast(this@WoYueDetailActivity, "申请失败:${msg?.status}")
                    return
                }
                when (msg.jt) {
                    Pbct.JoinTypes.JT_Apply -> showToast(this@WoYueDetailActivity, "申请成功")
                    Pbct.JoinTypes.JT_None -> {
                        startActivity(Intent(this@WoYueDetailActivity, ChatActivity::class.java)
                                .putExtra("intent_to_chat_group", true)
                                .putExtra("intent_to_chat_user_info", gid))

                        // Announces the joined group on the default EventBus as an add entry, with
                        // joinType 0 and apply false, for any subscriber that lists groups.
                        val event = AddYuejuToList()
                        event.type = AddYuejuToList.Type.add
                        event.name = groupName
                        event.gid = post.gid
                        event.joinType = 0
                        event.apply = false
                        org.greenrobot.eventbus.EventBus.getDefault().post(event)
                        // The window is saved only on a direct join, never for a pending
                        // application, and before finish closes the screen.
                        saveRegistrationWindow(post.tm.toLong())//报名成功，存上约的时间
                        finish()
                    }
                    else -> {
                    }
                }
            }

            override fun onError(code: Int, error: String) {
                super.onError(code, error)
                showErrorMessage(this@WoYueDetailActivity, code)
            }
        })
    }

    /**
     * Fills every post field into the views. The post's data bytes are UTF-8 JSON, and Gson parses
     * them into WpiDataResult for addrArea, pay and shuttle. It ends by starting the member,
     * membership, credit and report-button steps, all of which read wpi.
     */
    private fun renderPostInfo(info: Pbwy.WyPostInfo) {
        // A malformed JSON payload makes Gson throw here, before any view is filled.
        val wpiData = Gson().fromJson<WpiDataResult>(info.data.toStringUtf8(), WpiDataResult::class.java)

        theme_title.text = info.subject
        // tm, etm and ctm are seconds since the epoch, as the * 1000 conversion further down
        // shows.
        day.text = DateUtil.format(info.tm, "MM月dd日")
        wy_time.text = DateUtil.format(info.tm, "HH:mm")
        wy_address.text = wpiData.addrArea
        showDistance(info, wy_distance)
        wy_detail_address.text = info.geon
        time.text = DateUtil.formatDate(info.etm)
        // A post happening today gets the 今天 badge. Any other day gets the formatted date and a
        // different background.
        if (DateUtil.isToday(info.tm)) {
            current_day.text = "今天"
            current_day.setBackgroundResource(R.drawable.woyue_day_background)
        } else {
            current_day.text = DateUtil.format(Date(info.tm.toLong() * 1000))
            current_day.setBackgroundResource(R.drawable.wy_week_background)
        }

        if (TextUtils.isEmpty(info.decription)) {
            action_desp.visibility = View.GONE
        } else {
            action_desp.visibility = View.VISIBLE
            action_desp.text = info.decription
        }

        // Image URLs are appended to imageUrls before showImages reads them.
        if (info.imagesCount > 0) {
            imageUrls.addAll(info.imagesList)
            img_contanier.visibility = View.VISIBLE
            showImages()
        } else {
            img_contanier.visibility = View.GONE
        }

        // The activity section title is hidden only when there are no images and no description.
        if (info.imagesCount < 1 && TextUtils.isEmpty(info.decription)) {
            action_title.visibility = View.GONE
        } else {
            action_title.visibility = View.VISIBLE
        }
        // This uid list feeds loadMemberInfo and also decides below whether the current user is
        // already a member.
        val mems = ArrayList<Long>()
        if (info.memsCount > 0) {
            for (i in info.memsList)
                mems.add(i.uid)
        }
        loadMemberInfo(mems)
        release_time.text = DateUtil.format(info.ctm, "MM月dd日 HH:mm")

        // The category is joined with a visibility label. A post type outside the four handled
        // ones leaves tag_one as the layout defines it.
        when (info.pt) {
            Pbwy.PostTypes.PT_NonFriends -> {
                tag_one.text = "${info.category}·陌生局"
                tag_one.visibility = View.VISIBLE
            }
            Pbwy.PostTypes.PT_Friends -> {
                tag_one.text = "${info.category}·好友局"
                tag_one.visibility = View.VISIBLE
            }
            Pbwy.PostTypes.PT_NoOne -> {
                tag_one.text = "${info.category}·私密局"
                tag_one.visibility = View.VISIBLE
            }
            Pbwy.PostTypes.PT_All -> {
                tag_one.text = "${info.category}·公开局"
                tag_one.visibility = View.VISIBLE
            }
            else -> {
            }
        }

        // Both bounds are shown minus one. nmin 3 and nmax 6 give 2-5人. Equal bounds, such as 4
        // and 4, give a difference of 0 and a single 3人.
        val youshaoRendomNum = info.nmin - 1
        val youduoRendomNum = info.nmax - 1
        val youRendomNum = youduoRendomNum - youshaoRendomNum
        when (info.gender) {
            Pbwy.GenderTypes.GT_Female -> {
                if (youRendomNum != 0) {
                    tag_two.text = "限女生${youshaoRendomNum}-${youduoRendomNum}人"
                } else {
                    tag_two.text = "限女生${youduoRendomNum}人"
                }
                tag_two.visibility = View.VISIBLE
            }
            Pbwy.GenderTypes.GT_Male -> {
                if (youRendomNum != 0) {
                    tag_two.text = "限男生${youshaoRendomNum}-${youduoRendomNum}人"
                } else {
                    tag_two.text = "限男生${youduoRendomNum}人"
                }
                tag_two.visibility = View.VISIBLE
            }
            Pbwy.GenderTypes.GT_All -> {
                if (youRendomNum != 0) {
                    tag_two.text = "不限男女${youshaoRendomNum}-${youduoRendomNum}人"
                } else {
                    tag_two.text = "不限男女${youduoRendomNum}人"
                }
                tag_two.visibility = View.VISIBLE
            }
            else -> {
            }
        }
        // This tag appears only when the post allows companions.
        if (info.companion > 0) {
            tag_three.text = "可携带朋友"
            tag_three.visibility = View.VISIBLE
        } else {
            tag_three.visibility = View.GONE
        }

        // A pay value of "0" shows the AA tag in its colour. Any other value, including a missing
        // one, shows 我请客.
        if (wpiData.pay == "0") {
            tag_four.text = "AA制"
            tag_four.setTextColor(ContextCompat.getColor(this, R.color.color_007efa))
            tag_four.setBackgroundResource(R.drawable.wy_tag_play_aa_background)
            tag_four.visibility = View.VISIBLE
        } else {
            tag_four.text = "我请客"
            tag_four.setTextColor(ContextCompat.getColor(this, R.color.color_14962a))
            tag_four.setBackgroundResource(R.drawable.wy_tag_play_background)
            tag_four.visibility = View.VISIBLE
        }
        // A shuttle value of "0" hides the tag. Otherwise the label goes to tv_shuttle when
        // companions are allowed, or to tag_five when they are not.
        if (wpiData.shuttle == "0") {
            tag_five.visibility = View.GONE
        } else {
            if (info.companion > 0) {
                tag_five.visibility = View.GONE
                tv_shuttle.visibility = View.VISIBLE
                tv_shuttle.text = "我接送"
            } else {
                tv_shuttle.visibility = View.GONE
                tag_five.visibility = View.VISIBLE
                tag_five.text = "我接送"
            }
        }


        // Members get checkGroupState, which leads to entering the chat or a dissolved state.
        // Everyone else gets checkApplied.
        val user = APP.getUserInfo()!!
        if (mems.contains(user.uid)) {
            checkGroupState(info.gid)
        } else {
            checkApplied(info.gid)
        }

        loadHostCredit()

        toggleReportButton(info.uid)
    }

    /**
     * Shows the host's avatar, with the default avatar as placeholder and on error. A non-empty
     * note stored in userDao for this uid replaces the server name. Gender 1 shows the male icon
     * and any other value the female one. Age comes from the first birthday entry, or "0" when
     * there is none. The phone badge appears only when a phone is set.
     */
    private fun bindHostInfo(userInfo: Pbct.UserInfo) {
        Glide.with(this).load(MediaFileUtils.resolveUrl(userInfo.avatar)).apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).dontAnimate()).into(avatar)
        val user = APP.getInstance()?.userDao?.load(userInfo.uid)
        if (user != null) {
            if (!TextUtils.isEmpty(user.note)) {
                name.text = user.note
            } else {
                name.text = userInfo.name
            }
        } else {
            name.text = userInfo.name
        }
        if (userInfo.gender == 1) {
            sex.setImageResource(R.mipmap.icon_main_man)
        } else {
            sex.setImageResource(R.mipmap.icon_main_woman)
        }
        if (userInfo.birthdayCount > 0) {
            age.text = DateUtil.ageOf(userInfo.birthdayList[0]).toString()
        } else {
            age.text = "0"
        }
        if (!TextUtils.isEmpty(userInfo.phone)) {
            cert_teled.visibility = View.VISIBLE
        } else {
            cert_teled.visibility = View.GONE
        }
    }

    /**
     * 统计报名人数
     * (申请人携带朋友数量总和)
     */
    private fun sumCarry(): Int {
        // Each carry is the companion value copied from memsList in loadMemberInfo; for example,
        // carries of 1, 3 and 2 give 6.
        var sum = 0
        for (i in applyUsers) {
            sum += i.carry
        }
        return sum
    }

    /**
     * Looks up the group only to get its name for the join request. A failed lookup or a non-None
     * status ends here with no message to the user.
     */
    private fun queryGroupThenApply(carry: Int, wpi: Pbwy.WyPostInfo, apply: Long) {
        chatModel.queryGroupByGid(wpi.gid, false, object : GroupQueryCallback {
            override fun onGroupQueried(success: Boolean, msg: Pbgroup.GroupQueryInfoResponse) {
                if (!success) return
                if (msg.status == Pbct.Errors.None) {
                    sendApplication(wpi, msg.group.name, carry, apply)
                }
            }
        })
    }

    /**
     * 检查是否已经申请了情报
     */
    private fun checkApplied(gid: Long) {
        ChatPresenter.getInstance().checkWyPostIsApplied(gid, object : ProtoSendCallback<Pbwy.WyIsMyApplicationResponse>() {
            // For non-members, the states are chosen in this order: already applied, full
            // (memsCount >= nmax), past the etm deadline, then Apply. A failed or mismatched
            // reply, or an error, leaves enterState null, so btn_enter keeps ignoring taps.
            override fun onSucceeded(seq: Long, msg: Pbwy.WyIsMyApplicationResponse?) {
                super.onSucceeded(seq, msg)
                if (seq != Constants.sequenceA || msg == null || msg.status != Pbct.Errors.None)
                    return
                if (msg.yes) {//已申请
                    updateEnterState(WyPostDetailDialog.EnrollState.Applied)
                } else {
                    if (wpi!!.memsCount >= wpi!!.nmax) {//人数满
                        updateEnterState(WyPostDetailDialog.EnrollState.MemFull)
                    } else if (wpi!!.etm < System.currentTimeMillis() / 1000) {//截止报名
                        updateEnterState(WyPostDetailDialog.EnrollState.Deadline)
                    } else //我感兴趣
                        updateEnterState(WyPostDetailDialog.EnrollState.Apply)
                }

            }

            override fun onError(code: Int, error: String) {
                super.onError(code, error)
            }
        })
    }

    /**
     * Sets the button label; the like icon is visible only for Apply and EnterGroup. enterState is
     * stored after the view update for every state, including any that the else branch leaves
     * without a label.
     */
    private fun updateEnterState(state: WyPostDetailDialog.EnrollState) {
        when (state) {
            WyPostDetailDialog.EnrollState.Apply -> {
                tv_enter_state.text = "我感兴趣"
                img_enter_like.visibility = View.VISIBLE
            }

            WyPostDetailDialog.EnrollState.EnterGroup -> {
                tv_enter_state.text = "进入聊天"
                img_enter_like.visibility = View.VISIBLE
            }

            WyPostDetailDialog.EnrollState.Applied -> {
                tv_enter_state.text = "申请报名中"
                img_enter_like.visibility = View.INVISIBLE
            }

            WyPostDetailDialog.EnrollState.Deadline -> {
                tv_enter_state.text = "报名已截止"
                img_enter_like.visibility = View.INVISIBLE
            }

            WyPostDetailDialog.EnrollState.MemFull -> {
                tv_enter_state.text = "人数已满"
                img_enter_like.visibility = View.INVISIBLE
            }
            WyPostDetailDialog.EnrollState.GroupDissolution -> {
                tv_enter_state.text = "该群已解散"
                img_enter_like.visibility = View.INVISIBLE
            }
            else -> {
            }
        }
        enterState = state
    }

    /**
     * Queries the host's credit data by wpi.uid and uses the first returned user. The score is
     * shown as text. The ID and video badges appear only when idstate or vstate is exactly 8.
     */
    private fun loadHostCredit() {
        ChatPresenter.getInstance().queryWyUserInfoByUids(arrayListOf(wpi!!.uid), object : ProtoSendCallback<Pbwy.WyQueryUserInfoResponse>() {
            override fun onSucceeded(seq: Long, msg: Pbwy.WyQueryUserInfoResponse?) {
                super.onSucceeded(seq, msg)
                if (seq != Constants.sequenceA || msg == null || msg.status != Pbct.Errors.None || msg.usersCount <= 0)
                    return

                val userInfo = msg.usersList[0]
                cert.text = "信任值" + "${userInfo.score}" + "分"

                if (userInfo.idstate == 8) {
                    cert_sfzed.visibility = View.VISIBLE
                } else {
                    cert_sfzed.visibility = View.GONE
                }
                if (userInfo.vstate == 8) {
                    cert_video.visibility = View.VISIBLE
                } else {
                    cert_video.visibility = View.GONE
                }
            }

            override fun onError(code: Int, error: String) {
                super.onError(code, error)
                showErrorMessage(this@WoYueDetailActivity, code)
            }
        })
    }

    /**
     * Hides the report button on the user's own posts and shows it on everyone else's.
     */
    private fun toggleReportButton(uid: Long) {
        val user = APP.getUserInfo()!!
        if (uid == user.uid) {//自己发的约局，不能举报
            btn_report.visibility = View.GONE
        } else {//其他人发的约局，可以举报
            btn_report.visibility = View.VISIBLE
        }
    }

    /**
     * Reads the user's last location, stored as strings under per-uid keys, and measures the
     * straight-line distance in metres to the post's geom. At 1000 m or more it shows one decimal
     * in km (2340 m gives 2.3km). From 100 to 999 it shows whole metres (456.7 gives 456m). Below
     * 100 but above 0 it shows 100m. Exactly 0 shows nothing, and a missing location shows 0.0.
     */
    private fun showDistance(wpi: Pbwy.WyPostInfo, tv: TextView) {
        val amp_latitude = AppPrefs.get("amp_latitude_${APP.getUserInfo()?.uid}", "") as String
        val amap_longitude = AppPrefs.get("amp_longitude_${APP.getUserInfo()?.uid}", "") as String
        if (!TextUtils.isEmpty(amp_latitude) && !TextUtils.isEmpty(amap_longitude)) {
            val nowL =
                    LatLng(amp_latitude.toDouble(), amap_longitude.toDouble())
            val futrueL = LatLng(wpi.geom.latitude, wpi.geom.longitude)//约局位置
            val distance = AMapUtils.calculateLineDistance(nowL, futrueL)
            if (distance.toInt() >= 1000) {
                val formatdis = String.format("(距离:%.1fkm)", distance / 1000)
                tv.text = formatdis
            } else if (100 <= distance.toInt() && 999 >= distance.toInt()) {
                tv.text = "(距离:${distance.toInt()}m)"
            } else if (distance < 100 && distance > 0) {
                tv.text = "(距离:100m)"
            } else {
                tv.text = ""
            }
        } else {
            tv.text = "(距离:0.0)"
        }
    }

    /**
     * 报名约局成功后，存下前后30天的最大最小日期，用来限制多次报名相同情报
     */
    private fun saveRegistrationWindow(longDileTime: Long) {
        // Stores the window that btn_enter checks before applying: longDileTime minus 30 minutes and
        // plus 30 minutes (as CreateWoYueActivity stores it), one key per user uid. Each successful direct join overwrites the previous
        // window.
        AppPrefs.put("up_wy_registered_post_first_half_${APP.getUserInfo()!!.uid}", DateUtil.getFirstHalf(longDileTime, 30))
        AppPrefs.put("up_wy_registered_post_after_half_${APP.getUserInfo()!!.uid}", DateUtil.getAfterHalf(longDileTime, 30))
    }

    /**
     * For members: Errors.None allows entering the chat, and any other status, not only not-found,
     * shows the group as dissolved. A mismatched or null reply, or an error, leaves the state
     * unchanged.
     */
    private fun checkGroupState(gid: Long) {
        ChatPresenter.getInstance().groupQueryInfo(gid, false, object : ProtoSendCallback<Pbgroup.GroupQueryInfoResponse>() {
            override fun onSucceeded(seq: Long, msg: Pbgroup.GroupQueryInfoResponse?) {
                super.onSucceeded(seq, msg)
                if (seq != Constants.sequenceA || msg == null)
                    return
                when (msg.status) {
                    Pbct.Errors.None -> {
                        updateEnterState(WyPostDetailDialog.EnrollState.EnterGroup)
                    }
                    else -> {
                        updateEnterState(WyPostDetailDialog.EnrollState.GroupDissolution)
                    }
                }
            }

            override fun onError(code: Int, error: String) {
                super.onError(code, error)
            }
        })
    }

    /**
     * Loads each URL into the view at the same index and makes that view visible. Views beyond the
     * URL count keep the visibility set in the layout.
     */
    private fun showImages() {
        imageViews.clear()
        imageViews.add(img_one)
        imageViews.add(img_two)
        imageViews.add(img_three)
        for (i in 0 until imageUrls.size){
            Glide.with(this).load(MediaFileUtils.resolveUrl(imageUrls[i])).apply(RequestOptions().placeholder(R.mipmap.img_main_default).error(R.mipmap.img_main_default).dontAnimate()).into(imageViews[i])
            imageViews[i].visibility = View.VISIBLE
        }
    }

    /**
     * Opens the full-screen preview with the tapped index and the whole URL list.
     */
    private fun openImagePreview(position:Int,images:ArrayList<String>){
        val intent = Intent(this@WoYueDetailActivity, WoYuePicturePreviewActivity::class.java)

        intent.putExtra("intent_to_preview_images_position", position)

        intent.putExtra("intent_to_woyue_picture_preview_images", images)
        startActivity(intent)
    }

    /**
     * Does nothing until the post has loaded. The LOCAL target forwards the post inside the app
     * through startForwarding. Any other target shares it as a WeChat mini-program card, built
     * only when WeChat is installed.
     */
    private fun showShareOptions(){
        if (wpi == null) return
        if (shareDialog == null){
            shareDialog = YuejuChatShareDialog(this)
        }

        shareDialog!!.showDialog(object : YuejuChatShareDialog.ShareListener {
            override fun onShare(target: YuejuChatShareDialog.ShareTarget) {
                if (target == YuejuChatShareDialog.ShareTarget.LOCAL) {
                    startForwarding()
                } else {
                    if (shareHelper == null){
                        shareHelper = WxShareHelper(this@WoYueDetailActivity)
                    }

                    // isWXAppInstall is checked first. Without WeChat the user only gets a
                    // toast.
                    if (shareHelper!!.isWXAppInstall){
                        val post = wpi!!
                        // The day label uses the same today-or-date rule as current_day in
                        // renderPostInfo.
                        val weekDay:String = if (DateUtil.isToday(post.tm)){
                            "今天"
                        }else{
                            val date: Date = Date(post.tm.toLong() * 1000)
                            DateUtil.format(date)
                        }

                        val dateText:String = DateUtil.format(post.tm,"MM月dd日")
                        val timeText:String = DateUtil.format(post.tm,"HH:mm")
                        val gson = Gson()
                        val wpiData : WpiDataResult = gson.fromJson(post.data.toStringUtf8(), WpiDataResult::class.java)

                        //只微信小程序使用
                        val launchView = LayoutInflater.from(this@WoYueDetailActivity).inflate(R.layout.layout_wexin_min_share, null)

                        val tv_title = launchView.findViewById<TextView>(R.id.tv_title)
                        val tv_day = launchView.findViewById<TextView>(R.id.tv_day)
                        val tv_week = launchView.findViewById<TextView>(R.id.tv_week)
                        val tv_time = launchView.findViewById<TextView>(R.id.tv_time)
                        val tv_location = launchView.findViewById<TextView>(R.id.tv_location)

                        tv_title.text = wpi!!.subject
                        tv_day.text = dateText
                        tv_week.text = weekDay
                        tv_time.text = timeText
                        tv_location.text = wpiData.addrArea

                        val bitmap = MediaFileUtils.captureView(launchView,
                                resources.getDimension(R.dimen.share_to_wechat_small_app_w).toInt(),
                                resources.getDimension(R.dimen.share_to_wechat_small_app_h).toInt()
                        )

                        val yuejuId = wpi!!.gid.toString()
                        val hostId = wpi!!.uid.toString()

                        shareHelper!!.shareMiniProgram("我发起了一个约局活动，赶快来参加吧！",
                                "我发起了一个约局活动，赶快来参加吧！",
                                yuejuId,
                                hostId,
                                bitmap)
                    }else{
                        showToast(this@WoYueDetailActivity, "未安装微信")
                    }
                }

            }
        })
    }

    /**
     * Refuses once the post's start time tm has passed, comparing seconds with
     * DateHelper.currentSeconds, and refreshes the share button before returning. The city is read
     * from the data JSON with org.json. A parse error leaves it empty, and forwarding still goes
     * ahead.
     */
    private fun startForwarding() {
        if (wpi == null) return

        val state = DateHelper.currentSeconds()
        if (state >= wpi!!.tm) {
            CommonUtils.showToast(this, "约局时间已过", Toast.LENGTH_SHORT)
            refreshShareButton()
            return
        }

        var city = ""
        try {
            val obj = JSONObject(wpi!!.data.toStringUtf8())
            city = obj.optString("addrArea", "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The shared message is marked as not outside, as a group and as a woyue post, and carries
        // the post gid, subject, start time and city.
        startActivity(Intent(this, ForwardingMessageActivity::class.java).putExtra("intent_to_share_message",
                ShareMessageBean()
                        .setOutside(false)
                        .setShare(
                                WYShareBean()
                                        .setCity(city)
                                        .setID(wpi!!.gid)
                                        .setSubtitle(wpi!!.subject)
                                        .setTime(wpi!!.tm)
                        )
                        .setGroup(true)
                        .setId(wpi!!.gid)
                        .setWoYue(true)))
    }

    /**
     * The share button stays visible only while the post has not started and memsCount is below
     * nmax. A future post with 5 members and nmax 5 hides it.
     */
    private fun refreshShareButton() {
        if (DateHelper.currentSeconds() < wpi!!.tm) {
            if (wpi!!.memsCount >= wpi!!.nmax) {
                tv_shareBtn.visibility = View.GONE
            } else {
                tv_shareBtn.visibility = View.VISIBLE
            }
        } else {
            tv_shareBtn.visibility = View.GONE
        }
    }
}
