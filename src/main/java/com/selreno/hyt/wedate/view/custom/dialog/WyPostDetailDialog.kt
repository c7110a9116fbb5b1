/*
 * Shows a bottom-anchored dialog with the details of one group-activity post and lets the viewer
 * apply, open its chat, evaluate it, report it or share it. A caller sets the listener and
 * optionally a distance, then calls setupPost. loadPost fetches the post and bindPost fills the
 * views. bindPost then starts loadUser, loadMembers and either checkGroupState or checkApplied,
 * and each of these updates the views from its own asynchronous callback. State such as postInfo,
 * applyUsers, enrollState and imagePaths is written by those callbacks and read by the click
 * handlers, which pass the user's choices to PostActionListener.
 */
package com.selreno.hyt.wedate.view.custom.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.ApplyUserData
import com.selreno.hyt.wedate.bean.ShareMessageBean
import com.selreno.hyt.wedate.bean.WpiDataResult
import com.selreno.hyt.wedate.bean.chatitem.WYShareBean
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.DateHelper
import com.selreno.hyt.wedate.tools.DateUtil
import com.selreno.hyt.wedate.tools.DisplayUtils
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.tools.WxShareHelper
import com.selreno.hyt.wedate.view.activity.ForwardingMessageActivity
import com.selreno.hyt.wedate.view.adapter.recycler.ActionImageListAdapter
import com.selreno.hyt.wedate.view.adapter.recycler.ApplicantUserListAdapter
import com.selreno.hyt.wedate.view.custom.RoundImageView
import com.selreno.hyt.wedate.view.dialog.YuejuChatShareDialog
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import www.dittor.chat.Pbct
import www.dittor.chat.Pbgroup
import www.dittor.chat.Pbuser
import www.dittor.chat.Pbwy

/**
 * The constructor reads the logged-in user through !!, so a user must be logged in when the dialog
 * is created. The dialog must also have been shown, so that onCreate has set the layout, before
 * any network response arrives, because every bind step looks up views by id.
 */
class WyPostDetailDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Set only by bindPost. The click handlers and the member callback dereference it with !!, so
     * they depend on a post having been bound first.
     */
    private var postInfo: Pbwy.WyPostInfo? = null
    private var applicantAdapter: ApplicantUserListAdapter? = null
    /**
     * When true, bindPost skips both the group check and the application check and sets the
     * Evaluation state directly.
     */
    private var evaluationMode = false
    /**
     * Only displayed, as the text of the cert view, when the post binds.
     */
    private var trustScore = 0
    /**
     * Must be set before the user taps any button, image or member, because every handler calls it
     * through !!.
     */
    var listener: PostActionListener? = null
    /**
     * Image paths of the current post. bindPost refills this list, and it is handed unchanged to
     * onImageClick.
     */
    private val imagePaths = ArrayList<String>()
    private var actionImageAdapter: ActionImageListAdapter? = null

    /**
     * Members matched from the latest members query, in the post's member order. Their carry
     * values drive every head count through getCarryCount.
     */
    private val applyUsers = ArrayList<ApplyUserData>()
    /**
     * Null until a check callback or evaluation mode sets it. While it is null, the enter button
     * does nothing.
     */
    private var enrollState: EnrollState? = null
    // Distance in meters.
    private var distance = 0f
    /**
     * Created on the first share and reused for later shares.
     */
    private var shareDialog: YuejuChatShareDialog? = null
    private var shareHelper: WxShareHelper? = null
    /**
     * Captured once at construction. It is compared with the post's member uids to choose which
     * state check runs.
     */
    private var myUid: Long = 0

    init {
        val userInfo = APP.getUserInfo()!!
        myUid = userInfo.uid
    }

    /**
     * Only Apply, EnterGroup and Evaluation make the enter button act. The other states only
     * change its label.
     */
    enum class EnrollState {
        //我感兴趣
        Apply,
        //进入聊天
        EnterGroup,
        //评价
        Evaluation,
        //申请报名中
        Applied,
        //报名已截止
        Deadline,
        //人数已满
        MemFull,
        //该群已解散
        GroupDissolution,
    }

    /**
     * Every user returned by the members query, in response order and unfiltered. This list is
     * passed to onEvaluate.
     */
    private val memberInfos: ArrayList<Pbct.UserInfo> = ArrayList()
    /**
     * Anchors the window to the bottom at full width and content height, then wires the buttons.
     * No post data is bound here; content arrives later through setupPost.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wy_post_detail)
        val window = window!!
        window.setGravity(Gravity.BOTTOM)

        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params


        // Empties the images and applicants before cancelling, so that a reused dialog does not
        // show the previous post's pictures or members while the next post loads.
        findViewById<Button>(R.id.close).setOnClickListener {
            imagePaths.clear()
            hideImages()
            actionImageAdapter?.notifyDataSetChanged()
            applyUsers.clear()
            applicantAdapter?.notifyDataSetChanged()
            cancel()
        }

        findViewById<Button>(R.id.btn_report).setOnClickListener {
            listener!!.onReport(postInfo!!.gid)
        }

        // Switches on the state last stored by updateEnrollState. For Apply, the time-window,
        // deadline and capacity checks run again at tap time instead of relying only on the stored
        // state.
        findViewById<ConstraintLayout>(R.id.btn_enter).setOnClickListener {
            when (enrollState) {
                EnrollState.Apply -> {
                    // Both stored values must exist and be non-zero. The apply is refused when
                    // post.tm lies inside the closed range from the first_half value to the
                    // after_half value. For example, stored values 1000 and 5000 with tm 3000 show
                    // the toast, while tm 6000 continues.
                    if (AppPrefs.containsKey("up_wy_registered_post_first_half_${APP.getUserInfo()!!.uid}")
                        && AppPrefs.containsKey("up_wy_registered_post_after_half_${APP.getUserInfo()!!.uid}")
                    ) {
                        val aMinute =
                            AppPrefs.getLong("up_wy_registered_post_first_half_${APP.getUserInfo()!!.uid}", 0L) as Long
                        val aAfterHalf =
                            AppPrefs.getLong("up_wy_registered_post_after_half_${APP.getUserInfo()!!.uid}", 0L) as Long
                        if (aMinute != 0.toLong() && aAfterHalf != 0.toLong()) {
                            if (aMinute <= postInfo!!.tm && aAfterHalf >= postInfo!!.tm) {
                                Toast.makeText(context, "近期你已有约局", Toast.LENGTH_SHORT).show()
                                return@setOnClickListener
                            }
                        }
                    }


                    // Seconds since the epoch, the same unit that etm and tm are compared in here.
                    val currentTime = (System.currentTimeMillis()) / 1000

                    // Only a strictly earlier etm blocks. A deadline equal to the current second
                    // still allows applying.
                    if (postInfo!!.etm < currentTime) {
                        Toast.makeText(context, "报名已截止", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    // The head count is the sum of carry values, not the number of members.
                    if (getCarryCount() >= postInfo!!.nmax) {
                        Toast.makeText(context, "人数已满", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    // Passes the remaining slots. For example, nmax 6 with a carry total of 4
                    // gives 2.
                    listener!!.onApply(postInfo!!.nmax - getCarryCount(), postInfo!!)
                }
                EnrollState.EnterGroup -> {
                    listener!!.onEnterGroup(postInfo!!.gid)
                }
                EnrollState.Evaluation -> {
                    listener!!.onEvaluate(postInfo!!, memberInfos)
                }
                else -> {

                }
            }
        }

        // Each fixed view passes its own index together with the whole path list.
        findViewById<ImageView>(R.id.img_one).setOnClickListener {
            listener!!.onImageClick(0, imagePaths)
        }
        findViewById<ImageView>(R.id.img_two).setOnClickListener {
            listener!!.onImageClick(1, imagePaths)
        }
        findViewById<ImageView>(R.id.img_three).setOnClickListener {
            listener!!.onImageClick(2, imagePaths)
        }
    }

    /**
     * Creates the horizontal adapter once, over the shared applyUsers list. Later calls only
     * refresh it, which relies on applyUsers being cleared and refilled in place rather than
     * replaced.
     */
    private fun initApplicantList() {
        if (applicantAdapter == null) {
            applicantAdapter = ApplicantUserListAdapter(context, applyUsers)
            findViewById<RecyclerView>(R.id.num_recy)?.layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.num_recy)?.adapter = applicantAdapter

            // Member taps forward only the tapped user's uid.
            applicantAdapter?.setListener(object : ApplicantUserListAdapter.OnUserClickListener {
                override fun onUserClick(userInfo: Pbct.UserInfo) {
                    listener!!.onUserClick(userInfo.uid)
                }
            })
        } else {
            applicantAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Sets the enter-button label and the like icon, which is visible only for Apply and
     * EnterGroup. It also stores the state that the click handler switches on.
     */
    private fun updateEnrollState(state: EnrollState) {
        when (state) {
            EnrollState.Apply -> {
                findViewById<TextView>(R.id.tv_enter_state).text = "我感兴趣"
                findViewById<ImageView>(R.id.img_enter_like).visibility = View.VISIBLE
                enrollState = state
            }
            EnrollState.EnterGroup -> {
                findViewById<TextView>(R.id.tv_enter_state).text = "进入聊天"
                findViewById<ImageView>(R.id.img_enter_like).visibility = View.VISIBLE
                enrollState = state
            }
            EnrollState.Evaluation -> {
                findViewById<TextView>(R.id.tv_enter_state).text = "评价"
                findViewById<ImageView>(R.id.img_enter_like).visibility = View.INVISIBLE
                enrollState = state
            }
            EnrollState.Applied -> {
                findViewById<TextView>(R.id.tv_enter_state).text = "申请报名中"
                findViewById<ImageView>(R.id.img_enter_like).visibility = View.INVISIBLE
                enrollState = state
            }
            EnrollState.Deadline -> {
                findViewById<TextView>(R.id.tv_enter_state).text = "报名已截止"
                findViewById<ImageView>(R.id.img_enter_like).visibility = View.INVISIBLE
                enrollState = state
            }
            EnrollState.MemFull -> {
                findViewById<TextView>(R.id.tv_enter_state).text = "人数已满"
                findViewById<ImageView>(R.id.img_enter_like).visibility = View.INVISIBLE
                enrollState = state
            }
            EnrollState.GroupDissolution -> {
                findViewById<TextView>(R.id.tv_enter_state).text = "该群已解散"
                findViewById<ImageView>(R.id.img_enter_like).visibility = View.INVISIBLE
                enrollState = state
            }
        }
    }

    /**
     * Fills every view from one post and then starts the follow-up loads. It is called only from
     * loadPost's success callback.
     */
    private fun bindPost(post: Pbwy.WyPostInfo) {
        postInfo = post
        // The post's data bytes hold JSON with the address, pay and shuttle fields. They are
        // parsed again on each bind.
        val data = Gson().fromJson(post.data.toStringUtf8(), WpiDataResult::class.java)
        findViewById<TextView>(R.id.theme_title).text = post.subject
        findViewById<TextView>(R.id.day).text =
            DateUtil.DateUtils.formatDate(post.tm, "MM月dd日")
        findViewById<TextView>(R.id.wy_time).text =
            DateUtil.DateUtils.formatDate(post.tm, "HH:mm")
        findViewById<TextView>(R.id.wy_address).text =
            data.addrArea

        //距离转换
        when {
            distance.toInt() >= 1000 -> {
                //距离转换成公里并保留一位小数
                findViewById<TextView>(R.id.wy_distance).text = "(距离:%.1fkm)".format(distance / 1000)
            }
            distance.toInt() in 100..999 -> {
                //距离保留整数形式
                findViewById<TextView>(R.id.wy_distance).text = "(距离:${distance.toInt()}m)"
            }
            distance > 0 && distance < 100 -> {
                findViewById<TextView>(R.id.wy_distance).text = "(距离:${100}m)"
            }
            else -> {
                findViewById<TextView>(R.id.wy_distance).text = ""
            }
        }

        findViewById<TextView>(R.id.wy_detail_address).text = "${post.geon}"
        findViewById<TextView>(R.id.cert).text = "信任值" + trustScore + "分"
        // etm is the deadline used by the apply checks; here it is only formatted.
        findViewById<TextView>(R.id.time).text = DateUtil.DateUtils.formatTime(post.etm)

        // tm is in seconds, hence the multiplication by 1000 when building a Date.
        if (DateUtil.DateUtils.isToday(post.tm)) {
            findViewById<TextView>(R.id.current_day).text = "今天"
            findViewById<TextView>(R.id.current_day)
                .setBackgroundResource(R.drawable.woyue_day_background)
        } else {
            findViewById<TextView>(R.id.current_day).text =
                DateUtil.DateUtils.formatWeekday(Date(post.tm.toLong() * 1000))
            findViewById<TextView>(R.id.current_day)
                .setBackgroundResource(R.drawable.wy_week_background)
        }

        if (android.text.TextUtils.isEmpty(post.decription)) {
            findViewById<AppCompatTextView>(R.id.action_desp).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.action_desp).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.action_desp).text = post.decription
        }
        // Cleared first so a post without images does not keep the previous post's paths. With no
        // images, bindImages is not called at all.
        imagePaths.clear()
        if (post.imagesCount > 0) {
            imagePaths.addAll(post.imagesList)
            bindImages()
        }

        // The action title and the taller scroll area appear when there is at least one image or a
        // non-empty description.
        if (post.imagesCount >= 1 || !TextUtils.isEmpty(post.decription)) {
            findViewById<AppCompatTextView>(R.id.action_title).visibility = View.VISIBLE
            setDetailHeight(true)
        } else {
            findViewById<AppCompatTextView>(R.id.action_title).visibility = View.GONE
            setDetailHeight(false)
        }

        // Member uids for the batch user query and for the membership test below. The list is
        // empty when the post has no members.
        val members = ArrayList<Long>()
        if (post.memsCount > 0) {
            post.memsList.forEach {
                members.add(it.uid)
            }
        }

        // Each badge shows only for the exact value 8; every other value hides it.
        if (post.idcardState == 8) {
            findViewById<ImageView>(R.id.cert_sfzed).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.cert_sfzed).visibility = View.GONE
        }
        if (post.videoState == 8) {
            findViewById<ImageView>(R.id.cert_video).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.cert_video).visibility = View.GONE
        }

        findViewById<TextView>(R.id.release_time).text =
            DateUtil.DateUtils.formatDate(post.ctm, "MM月dd日 HH:mm")

        // Types outside these four leave the previous text, but the tag is still made visible
        // below.
        when (post.pt) {
            Pbwy.PostTypes.PT_All -> {
                findViewById<TextView>(R.id.tag_one).text =
                    post.category + "·公开局"
            }
            Pbwy.PostTypes.PT_NoOne -> {
                findViewById<TextView>(R.id.tag_one).text =
                    post.category + "·私密局"
            }
            Pbwy.PostTypes.PT_Friends -> {
                findViewById<TextView>(R.id.tag_one).text =
                    post.category + "·好友局"
            }
            Pbwy.PostTypes.PT_NonFriends -> {
                findViewById<TextView>(R.id.tag_one).text =
                    post.category + "·陌生局"
            }
            else -> {
            }
        }

        findViewById<TextView>(R.id.tag_one).visibility = View.VISIBLE

        // Each bound is shown one lower than stored. nmin 3 and nmax 6 show 2-5, while equal
        // bounds such as 4 and 4 show only 3. Unlisted genders leave the old text.
        val nMinValue = post.nmin - 1
        val nMaxValue = post.nmax - 1
        val nNumber = nMaxValue - nMinValue
        when (post.gender) {
            Pbwy.GenderTypes.GT_All -> {
                if (nNumber != 0) {
                    findViewById<TextView>(R.id.tag_two).text =
                        "不限男女$nMinValue-$nMaxValue" + "人"
                } else {
                    findViewById<TextView>(R.id.tag_two).text = "不限男女$nMaxValue" + "人"
                }
            }
            Pbwy.GenderTypes.GT_Male -> {
                if (nNumber != 0) {
                    findViewById<TextView>(R.id.tag_two).text =
                        "限男生$nMinValue-$nMaxValue" + "人"
                } else {
                    findViewById<TextView>(R.id.tag_two).text = "限男生$nMaxValue" + "人"
                }
            }
            Pbwy.GenderTypes.GT_Female -> {
                if (nNumber != 0) {
                    findViewById<TextView>(R.id.tag_two).text =
                        "限女生$nMinValue-$nMaxValue" + "人"
                } else {
                    findViewById<TextView>(R.id.tag_two).text = "限女生$nMaxValue" + "人"
                }
            }
            else -> {
            }
        }

        findViewById<TextView>(R.id.tag_two).visibility = View.VISIBLE
        // Any positive companion value shows the bring-a-friend tag.
        if (post.companion > 0) {
            findViewById<TextView>(R.id.tag_three).text = "可携带朋友"
            findViewById<TextView>(R.id.tag_three).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tag_three).visibility = View.GONE
        }


        // Only the exact string "0" selects the AA style. Any other value, including a missing
        // field, selects the treat style.
        if (data.pay == "0") {
            findViewById<TextView>(R.id.tag_four).text = "AA制"
            findViewById<TextView>(R.id.tag_four).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_007efa
                )
            )
            findViewById<TextView>(R.id.tag_four)
                .setBackgroundResource(R.drawable.wy_tag_play_aa_background)
            findViewById<TextView>(R.id.tag_four).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tag_four).text = "我请客"
            findViewById<TextView>(R.id.tag_four).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_14962a
                )
            )
            findViewById<TextView>(R.id.tag_four)
                .setBackgroundResource(R.drawable.wy_tag_play_background)
            findViewById<TextView>(R.id.tag_four).visibility = View.VISIBLE
        }

        // When shuttle is not "0", the pickup label goes to tv_shuttle if companion is positive
        // and to tag_five otherwise, so it appears in only one place.
        if (data.shuttle == "0") {
            findViewById<TextView>(R.id.tag_five).visibility = View.GONE
        } else {
            if (post.companion > 0) {
                findViewById<TextView>(R.id.tag_five).visibility = View.GONE
                findViewById<TextView>(R.id.tv_shuttle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_shuttle).text = "我接送"
            } else {
                findViewById<TextView>(R.id.tv_shuttle).visibility = View.GONE
                findViewById<TextView>(R.id.tag_five).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tag_five).text = "我接送"
            }
        }

        // Both loads run asynchronously and may finish in either order.
        loadUser(post.uid)
        loadMembers(members)

        // Evaluation mode takes precedence. Otherwise a member gets the group check and a
        // non-member gets the application check.
        if (!evaluationMode) {
            if (members.contains(myUid)) {
                checkGroupState(post.gid)
            } else {
                checkApplied(post.gid)
            }
        } else {
            updateEnrollState(EnrollState.Evaluation)
        }

        // The report button is hidden on the viewer's own posts.
        updateReportVisibility(post.uid)
        findViewById<ImageView>(R.id.img_share).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_share).setOnClickListener {
            showShareDialog()
        }

    }

    /**
     * A non-empty note replaces the name. Gender 1 shows the male icon and any other value shows
     * the female one. A birthday of 0 shows age 0 without calling getAge.
     */
    private fun bindUser(user: DBUser) {
        Glide.with(context)
            .load(MediaFileUtils.resolveUrl(user.avatar))
            .apply(
                RequestOptions()
                    .placeholder(R.mipmap.img_def_avatar)
                    .error(R.mipmap.img_def_avatar)
                    .centerCrop()
            )
            .into(findViewById<RoundImageView>(R.id.avatar))

        if (android.text.TextUtils.isEmpty(user.note)) {
            findViewById<TextView>(R.id.name).text = user.name
        } else
            findViewById<TextView>(R.id.name).text = user.note
        if (user.gender == 1) {
            findViewById<ImageView>(R.id.sex).setImageResource(R.mipmap.icon_main_man)
        } else {
            findViewById<ImageView>(R.id.sex).setImageResource(R.mipmap.icon_main_woman)
        }
        if (user.birthday != 0) {
            val age = DateUtil.DateUtils.getAge(user.birthday)
            findViewById<TextView>(R.id.age).text = age.toString()
        } else {
            findViewById<TextView>(R.id.age).text = "0"
        }

        // The phone badge depends only on whether the phone field is non-empty.
        if (!TextUtils.isEmpty(user.phone)) {
            findViewById<ImageView>(R.id.cert_teled).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.cert_teled).visibility = View.GONE
        }
    }

    /**
     * Only a successful response with the expected sequence binds the post. Errors and any other
     * response leave the dialog unchanged.
     */
    private fun loadPost(postId: Long) {
        ChatPresenter.getInstance().queryWyPost(postId, object :
            ProtoSendCallback<Pbwy.WyQueryPostResponse>() {
            override fun onSucceeded(
                sequence: Long,
                response: Pbwy.WyQueryPostResponse?
            ) {
                super.onSucceeded(sequence, response)
                if (sequence == Constants.sequenceA && response != null && response.status == Pbct.Errors.None) {
                    bindPost(response.wpi)
                }
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
            }
        })
    }

    /**
     * Pairs each member entry of the post with its returned user to build applyUsers in member
     * order. The poster's entry is flagged true, and members with no returned user are skipped. If
     * the response has no users, the previous data stays in place.
     */
    private fun loadMembers(uids: ArrayList<Long>) {
        ChatPresenter.getInstance().queryUserInfoByUids(uids, object :
            ProtoSendCallback<Pbuser.UserQueryInfo2Response>() {
            override fun onSucceeded(
                sequence: Long,
                response: Pbuser.UserQueryInfo2Response?
            ) {
                super.onSucceeded(sequence, response)
                if (sequence == Constants.sequenceA && response != null && response.status == Pbct.Errors.None && response.usersCount > 0) {
                    val list = ArrayList<Pbct.UserInfo>()
                    list.addAll(response.usersList)

                    applyUsers.clear()
                    postInfo!!.memsList.forEach { member ->
                        val memberUid = member.uid
                        list.forEach { user ->
                            if (memberUid == user.uid) {
                                if (memberUid == postInfo!!.uid) {
                                    applyUsers.add(ApplyUserData(user, member.companion, true))
                                } else {
                                    applyUsers.add(ApplyUserData(user, member.companion, false))
                                }
                            }
                        }
                    }

                    memberInfos.clear()
                    memberInfos.addAll(response.usersList)
                    initApplicantList()
                    // rg_people shows the carry total, not the member count.
                    findViewById<TextView>(R.id.rg_people).text =
                        getCarryCount().toString() + "人"

                    // Worked example with nmin 3 and nmax 6: a carry of 4 shows the complete block
                    // with 2 to go, and a carry of 6 shows it as full. A carry of 2 hides the
                    // block and shows 1 still needed.
                    val keyMan = postInfo!!.nmax - getCarryCount()
                    if (getCarryCount() >= postInfo!!.nmin) {
                        findViewById<ConstraintLayout>(R.id.comple).visibility = View.VISIBLE
                        if (keyMan != 0) {
                            findViewById<TextView>(R.id.number).text =
                                "距离满员"
                            findViewById<TextView>(R.id.poor_people).text =
                                "$keyMan" + "人"
                        } else {
                            findViewById<TextView>(R.id.number).text = "报名状态"
                            findViewById<TextView>(R.id.poor_people).text =
                                "已报满"
                        }
                    } else {
                        findViewById<TextView>(R.id.number).text = "还差"
                        findViewById<ConstraintLayout>(R.id.comple).visibility = View.GONE
                        val poorPeople = postInfo!!.nmin - getCarryCount()
                        findViewById<TextView>(R.id.poor_people).text =
                            "$poorPeople" + "人"
                    }
                }
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
            }
        })
    }


    /**
     * Prefers the local user table and queries the server only on a miss, converting the result
     * before binding. The fetched user is not written back to the table here.
     */
    private fun loadUser(uid: Long) {
        val user = APP.getInstance()?.userDao?.load(uid)
        if (user != null) {
            bindUser(user)
        } else {
            ChatPresenter.getInstance().queryUserInfo(uid, object :
                ProtoSendCallback<Pbuser.UserQueryInfoResponse>() {
                override fun onSucceeded(
                    sequence: Long,
                    response: Pbuser.UserQueryInfoResponse?
                ) {
                    super.onSucceeded(sequence, response)
                    if (sequence == Constants.sequenceA && response != null && response.status == Pbct.Errors.None) {
                        val dbUser = DataConverter.toDBUser(response.user)
                        bindUser(dbUser)
                    }
                }

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }
            })
        }
    }


    /**
     * Sums carry over applyUsers, so it returns 0 until loadMembers has filled the list.
     */
    private fun getCarryCount(): Int {
        var num = 0
        applyUsers.forEach {
            num += it.carry
        }
        return num
    }

    /**
     * Precedence is: already applied, then full, then past the deadline, otherwise Apply. The full
     * check reads applyUsers as it stands when this response arrives; loadMembers fills that list
     * through its own request.
     */
    private fun checkApplied(postId: Long) {
        ChatPresenter.getInstance()
            .checkWyPostIsApplied(postId, object :
                ProtoSendCallback<Pbwy.WyIsMyApplicationResponse>() {
                override fun onSucceeded(
                    sequence: Long,
                    response: Pbwy.WyIsMyApplicationResponse?
                ) {
                    super.onSucceeded(sequence, response)
                    // Responses with any other sequence are ignored.
                    if (sequence != Constants.sequenceA) {
                        return
                    }

                    if (response != null && response.status == Pbct.Errors.None) {
                        if (response.yes) {
                            updateEnrollState(EnrollState.Applied)
                        } else {

                            if (getCarryCount() >= postInfo!!.nmax) {
                                updateEnrollState(EnrollState.MemFull)
                                return
                            }

                            val currentTime = (System.currentTimeMillis()) / 1000

                            if (postInfo!!.etm < currentTime) {
                                updateEnrollState(EnrollState.Deadline)
                                return
                            }
                            updateEnrollState(EnrollState.Apply)
                        }
                    }
                }

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }
            })
    }

    private fun checkGroupState(gid: Long) {
        ChatPresenter.getInstance().groupQueryInfo(gid, false, object :
            ProtoSendCallback<Pbgroup.GroupQueryInfoResponse>() {
            override fun onSucceeded(
                sequence: Long,
                response: Pbgroup.GroupQueryInfoResponse?
            ) {
                super.onSucceeded(sequence, response)
                // Any status other than None is shown as the group being dissolved. Another
                // sequence or a null response changes nothing.
                if (sequence == Constants.sequenceA && response != null) {
                    when (response.status) {
                        Pbct.Errors.None -> {
                            updateEnrollState(EnrollState.EnterGroup)
                        }
                        else -> {
                            updateEnrollState(EnrollState.GroupDissolution)
                        }
                    }
                }
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
            }
        })
    }


    /**
     * Sets 400 dp when there are details and 332 dp without them; only the height in the layout
     * params is assigned.
     */
    private fun setDetailHeight(condition: Boolean) {
        if (condition) {
            findViewById<NestedScrollView>(R.id.nested).layoutParams.height =
                DisplayUtils.dipToPx(context, 400f)
        } else {
            findViewById<NestedScrollView>(R.id.nested).layoutParams.height =
                DisplayUtils.dipToPx(context, 332f)
        }
    }

    /**
     * Compares the post's poster with the logged-in user at call time.
     */
    private fun updateReportVisibility(uid: Long) {
        if (uid == APP.getUserInfo()!!.uid) {
            findViewById<Button>(R.id.btn_report).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.btn_report).visibility = View.VISIBLE
        }
    }


    /**
     * Filled by bindImages. Until then hideImages has nothing to hide.
     */
    private val imageViews = ArrayList<ImageView>()
    /**
     * Pairs path x with fixed view x among the three image views, and makes each bound view
     * visible.
     */
    private fun bindImages() {
        imageViews.clear()
        imageViews.add(findViewById(R.id.img_one))
        imageViews.add(findViewById(R.id.img_two))
        imageViews.add(findViewById(R.id.img_three))
        val size = imagePaths.size
        for (x in 0 until size) {
            val path = MediaFileUtils.resolveUrl(imagePaths[x])
            Glide.with(context)
                .load(path)
                .apply(
                    RequestOptions()
                        .placeholder(R.mipmap.img_main_default)
                        .error(R.mipmap.img_main_default)
                        .centerCrop()
                )
                .into(imageViews[x])
            imageViews[x].visibility = View.VISIBLE
        }
    }

    private fun hideImages() {
        imageViews.forEach {
            it.visibility = View.GONE
        }
    }


    /**
     * Does nothing until a post is bound. The LOCAL target forwards inside the app, and every
     * other target builds a WeChat mini-program card.
     */
    private fun showShareDialog() {
        if (postInfo == null) return
        if (shareDialog == null) {
            shareDialog = YuejuChatShareDialog(context)
        }
        shareDialog!!.showDialog(object : YuejuChatShareDialog.ShareListener {
            override fun onShare(target: YuejuChatShareDialog.ShareTarget) {
                when (target) {
                    YuejuChatShareDialog.ShareTarget.LOCAL -> {
                        forwardPost()
                    }
                    else -> {
                        // Created on first use and kept for later shares.
                        if (shareHelper == null) {
                            shareHelper = WxShareHelper(context)
                        }

                        // Stops with a toast when WeChat is not installed.
                        if (!shareHelper!!.isWXAppInstall) {
                            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show()
                            return
                        }

                        // Uses the same today-or-weekday rule as the detail view.
                        val week = if (DateUtil.DateUtils.isToday(postInfo!!.tm)) {
                            "今天"
                        } else {
                            DateUtil.DateUtils.formatWeekday(Date(postInfo!!.tm.toLong() * 1000))
                        }

                        val day = DateUtil.DateUtils.formatDate(postInfo!!.tm, "MM月dd日")
                        val time = DateUtil.DateUtils.formatDate(postInfo!!.tm, "HH:mm")
                        val wxData =
                            Gson().fromJson(postInfo!!.data.toStringUtf8(), WpiDataResult::class.java)


                        // Inflated without a parent and rendered off-screen into a bitmap sized by
                        // the share dimension resources.
                        val sharedView =
                            LayoutInflater.from(context).inflate(R.layout.layout_wexin_min_share, null)
                        sharedView.findViewById<TextView>(R.id.tv_title).text = postInfo!!.subject
                        sharedView.findViewById<TextView>(R.id.tv_day).text = day
                        sharedView.findViewById<TextView>(R.id.tv_week).text = week
                        sharedView.findViewById<TextView>(R.id.tv_time).text = time
                        sharedView.findViewById<TextView>(R.id.tv_location).text = wxData.addrArea

                        val sharedBitmap = MediaFileUtils.captureView(
                            sharedView, context.resources.getDimension(
                                R.dimen.share_to_wechat_small_app_w
                            ).toInt(),
                            context.resources.getDimension(
                                R.dimen.share_to_wechat_small_app_h
                            ).toInt()
                        )

                        // The title and the description use the same text. The post's gid and the
                        // poster's uid are passed as strings.
                        shareHelper!!.shareMiniProgram(
                            "我发起了一个约局活动，赶快来参加吧！",
                            "我发起了一个约局活动，赶快来参加吧！",
                            postInfo!!.gid.toString(),
                            postInfo!!.uid.toString(),
                            sharedBitmap
                        )
                    }
                }
            }
        })
    }


    /**
     * Refuses once the activity's start time has been reached, and refreshes the share icon in
     * that case. Otherwise it builds a share bean and opens the forwarding screen.
     */
    private fun forwardPost() {
        if (postInfo == null) return
        // 約局是否已過期
        if (DateHelper.helper.currentSeconds() >= postInfo!!.tm) {
            CommonUtils.showToast(context, "约局时间已过", Toast.LENGTH_SHORT)
            updateShareVisibility()
            return
        }
        // Reads addrArea with JSONObject here and falls back to an empty city on malformed JSON
        // instead of throwing.
        var addrArea = ""
        try {
            val jsonObject = JSONObject(postInfo!!.data.toStringUtf8())
            addrArea = jsonObject.optString("addrArea", "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val newShareMessage = ShareMessageBean()
            .setOutside(false)
            .setShare(WYShareBean()
                .setCity(addrArea)
                .setID(postInfo!!.gid)
                .setTime(postInfo!!.tm)
                .setSubtitle(postInfo!!.subject)
            )
            .setGroup(true)
            .setId(postInfo!!.gid)
            .setWoYue(true)
        // The bean is passed as a Parcelable under the intent_to_share_message key.
        context.startActivity(Intent(context, ForwardingMessageActivity::class.java).putExtra("intent_to_share_message", newShareMessage as Parcelable))
    }

    /**
     * The icon shows only while tm is still in the future and the member count is below nmax. This
     * check uses memsCount, not carry totals.
     */
    private fun updateShareVisibility() {
        if (DateHelper.helper.currentSeconds() < postInfo!!.tm && postInfo!!.memsCount < postInfo!!.nmax)
            findViewById<ImageView>(R.id.img_share).visibility = View.VISIBLE
        else findViewById<ImageView>(R.id.img_share).visibility = View.GONE
    }


    /**
     * Entry point. It stores the mode and the score, then requests the post. Both values are read
     * when the post binds, so they must be set here rather than afterwards.
     */
    fun setupPost(postId: Long, evaluation: Boolean, score: Int) {
        evaluationMode = evaluation
        trustScore = score
        loadPost(postId)
    }

    /**
     * Distance in metres, read by bindPost when the post response arrives. It must be set before
     * that response arrives.
     */
    fun setDistance(distance: Float) {
        this.distance = distance
    }


    /**
     * onApply receives the remaining slots, onImageClick receives the tapped index from 0 to 2,
     * and onEvaluate receives memberInfos.
     */
    interface PostActionListener {
        fun onImageClick(index: Int, paths: ArrayList<String>)
        fun onApply(num: Int, info: Pbwy.WyPostInfo)
        fun onUserClick(uid: Long)
        fun onEvaluate(info: Pbwy.WyPostInfo, users: ArrayList<Pbct.UserInfo>)
        fun onEnterGroup(gid: Long)
        fun onReport(gid: Long)
    }
}
