/*
 * Shows a meetup post the user has just published and offers ways to pass it on. initViews reads a
 * group id from the intent and queries the post. On success it stores the post in wyPostInfo and
 * calls bindWyPost. bindWyPost fills the header, tags and counts, then starts requests for member
 * profiles, the host profile and a credit score, each of which updates the screen when it returns.
 * The click handlers in initListeners read wyPostInfo (and, for the create action, the avatarUrl
 * set by the host query), so they assume those responses have already arrived.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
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
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.DateUtil
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.tools.WxShareHelper
import com.selreno.hyt.wedate.view.adapter.recycler.ActionImageListAdapter
import com.selreno.hyt.wedate.view.adapter.recycler.ApplicantUserListAdapter
import com.selreno.hyt.wedate.view.custom.RoundImageView
import com.google.gson.Gson
import java.io.Serializable
import java.util.Date
import org.greenrobot.eventbus.EventBus
import www.dittor.chat.Pbct
import www.dittor.chat.Pbuser
import www.dittor.chat.Pbwy

class PublishWoYueActivity : BaseActivity() {

    /**
     * Both adapters stay null until their setup methods run; each setup call replaces the adapter
     * with a new one over the same backing list.
     */
    private var applicantAdapter: ApplicantUserListAdapter? = null
    private var actionAdapter: ActionImageListAdapter? = null

    /**
     * Set only when the post query succeeds; the create and share handlers read it with !!, so
     * they rely on that query having completed.
     */
    private var wyPostInfo: Pbwy.WyPostInfo? = null

    /**
     * Created in initData and used only by the WeChat share handler.
     */
    private var wxShare: WxShareHelper? = null

    /**
     * Image URLs of the post, cleared and refilled by bindWyPost; this same list instance backs
     * ActionImageListAdapter and is sent whole to the preview screen.
     */
    private val actionImages = ArrayList<String>()

    /**
     * Filled by the member-profile response in bindWyPost and summed by countPeople; it is
     * appended to and never cleared.
     */
    private val applicants = ArrayList<ApplyUserData>()

    /**
     * Host avatar stored raw by showUserInfo; the create handler attaches it only when it is
     * non-empty.
     */
    private var avatarUrl = ""
    /**
     * Group name from the launching intent, forwarded in the AddYuejuToList event.
     */
    private var groupName = ""

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        wxShare = WxShareHelper(this)
    }

    override fun initViews() {
        super.initViews()
        // A missing extra yields 0, in which case no query is sent and the screen keeps its layout
        // defaults.
        val gid = this.intent.getLongExtra("intent_to_publish_woyue", 0)
        val name =
                this.intent.getStringExtra("intent_to_publish_woyue_group_name")
        groupName = name
        if (gid != 0L) {
            ChatPresenter.getInstance().queryWyPost(gid, object : ProtoSendCallback<Pbwy.WyQueryPostResponse>() {
                override fun onSucceeded(requestID: Long, response: Pbwy.WyQueryPostResponse?) {
                    super.onSucceeded(requestID, response)
                    // A response is used only when its request id equals Constants.sequenceA, it
                    // is non-null and its status is None; otherwise a toast shows the status,
                    // which reads null when there was no response.
                    if (requestID != Constants.sequenceA || response == null || response.status != Pbct.Errors.None) {
                        showToast(this@PublishWoYueActivity, "status:${response?.status}")
                        return
                    }
                    // Stored before binding so the click handlers and later callbacks see the same
                    // post that was drawn.
                    wyPostInfo = response.wpi
                    bindWyPost(response.wpi)
                }

                override fun onError(requestID: Int, error: String?) {
                    super.onError(requestID, error)
                    showErrorMessage(this@PublishWoYueActivity, requestID)
                }
            })
        }
    }

    override fun initListeners() {
        super.initListeners()
        // Swaps the slide arrow at the two ends of the app bar's travel: offset 0 (fully expanded)
        // shows the up icon, and an absolute offset at or past totalScrollRange (fully collapsed)
        // shows the down icon. Offsets in between leave the current icon unchanged.
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout?, offset: Int) {
                if (offset == 0) {
                    findViewById<ImageView>(R.id.slide).setImageResource(R.mipmap.btn_share_up)
                } else if (Math.abs(offset) >= findViewById<AppBarLayout>(R.id.appBarLayout).totalScrollRange) {
                    findViewById<ImageView>(R.id.slide).setImageResource(R.mipmap.btn_share_down)
                }
            }
        })
        // 创建群约局
        findViewById<TextView>(R.id.define).setOnClickListener {
            // Builds a create-type AddYuejuToList event describing this group, posts it on the
            // default EventBus and closes the screen; whoever receives the event acts on it.
            val data = AddYuejuToList()
            data.type = AddYuejuToList.Type.create
            data.name = groupName
            data.gid = wyPostInfo!!.gid
            // JT_None maps to joinType 0 with apply false; every other join type maps to joinType
            // 1 with apply true.
            if (wyPostInfo!!.jt == Pbct.JoinTypes.JT_None) {
                data.joinType = 0
                data.apply = false
            } else {
                data.joinType = 1
                data.apply = true
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                val avas = arrayOf(avatarUrl)
                data.avatar = avas
            }
            EventBus.getDefault().post(data)
            finish()
        }
        // 微信好友分享
        findViewById<Button>(R.id.share_wx).setOnClickListener {
            // If WeChat is not installed, the handler only shows a toast and builds nothing.
            val isInstall = wxShare!!.isWXAppInstall
            if (isInstall) {
                // title
                val buffer = StringBuilder()
                // Same heading rule as bindWyPost: the subject, plus a separator and suffix when
                // companion is above zero.
                buffer.append("${wyPostInfo!!.subject}")
                if (wyPostInfo!!.companion > 0) {
                    buffer.append(" · ")
                    buffer.append("可携带朋友")
                }
                // week
                val week = if (DateUtil.isToday(wyPostInfo!!.tm)) {
                    "今天"
                } else {
                    // tm is in seconds, so it is multiplied by 1000 for Date; for example, tm
                    // 1,000 becomes 1,000,000 ms. The product is computed as Long so large values
                    // do not overflow Int.
                    val timestamp = wyPostInfo!!.tm.toLong() * 1000
                    val date = Date(timestamp)
                    DateUtil.format(date)
                }
                // day
                val day = DateUtil.format(wyPostInfo!!.tm, "MM月dd日")
                // time
                val time = DateUtil.format(wyPostInfo!!.tm, "HH:mm")
                // address
                val gson = Gson()
                // The post's data bytes are read as UTF-8 JSON into WpiDataResult; only addrArea
                // is used here.
                val wyData = gson.fromJson(wyPostInfo!!.data.toStringUtf8(), WpiDataResult::class.java)
                // small view
                val inflate = LayoutInflater.from(this).inflate(R.layout.layout_wexin_min_share, null)
                val tvTitle = inflate.findViewById<TextView>(R.id.tv_title)
                tvTitle.text = buffer.toString()
                val tvDay = inflate.findViewById<TextView>(R.id.tv_day)
                tvDay.text = day
                val tvWeek = inflate.findViewById<TextView>(R.id.tv_week)
                tvWeek.text = week
                val tvTime = inflate.findViewById<TextView>(R.id.tv_time)
                tvTime.text = time
                val tvLocation = inflate.findViewById<TextView>(R.id.tv_location)
                tvLocation.text = wyData.addrArea
                // small bitmap
                val bitmap = MediaFileUtils.captureView(inflate, resources.getDimension(R.dimen.share_to_wechat_small_app_w).toInt(), resources.getDimension(R.dimen.share_to_wechat_small_app_h).toInt())
                // The same sentence is passed as both title and description, with the group id and
                // host uid passed as strings.
                wxShare!!.shareMiniProgram("我发起了一个约局活动，赶快来参加吧！", "我发起了一个约局活动，赶快来参加吧！",
                        wyPostInfo!!.gid.toString(), wyPostInfo!!.uid.toString(), bitmap)
            } else {
                Toast.makeText(this, "未安装微信程序", Toast.LENGTH_SHORT).show()
            }
        }
        // woyue 好友分享
        findViewById<Button>(R.id.share_woyue).setOnClickListener {
            // The city is read back from the wy_address view, so this uses whatever bindWyPost
            // last wrote there.
            val share = WYShareBean().setCity(findViewById<TextView>(R.id.wy_address).text.toString())
                    .setID(wyPostInfo!!.gid)
                    .setSubtitle(wyPostInfo!!.subject)
                    .setTime(wyPostInfo!!.tm)
            // Packs the share as a group, in-app (outside false) woyue message and hands it to
            // ForwardingMessageActivity under "intent_to_share_message".
            val shareInfo = ShareMessageBean().setOutside(false).setShare(share).setGroup(true).setId(wyPostInfo!!.gid).setWoYue(true)
            val intent = Intent(this, ForwardingMessageActivity::class.java)
                    .putExtra("intent_to_share_message", shareInfo)
            startActivity(intent)
        }
    }

    private fun setupApplicantRecycler() {
        applicantAdapter = ApplicantUserListAdapter(this, applicants)
        // Horizontal, non-reversed list of applicants.
        findViewById<RecyclerView>(R.id.num_recy)?.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.num_recy)?.adapter = applicantAdapter
        // The listener below does nothing, so applicant taps have no effect.
        applicantAdapter?.listener = ApplicantUserListener()
    }

    class ApplicantUserListener : ApplicantUserListAdapter.OnUserClickListener {
        override fun onUserClick(userInfo: Pbct.UserInfo) {
            // selecting an applicant has no effect on this screen
        }
    }

    private fun setupActionRecycler() {
        actionAdapter = ActionImageListAdapter(this, actionImages)
        findViewById<RecyclerView>(R.id.action_recy)?.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.action_recy)?.adapter = actionAdapter
        // A tap opens the preview at the tapped position with the full image list; ArrayList
        // implements Serializable, so the cast holds.
        actionAdapter?.listener = object : ActionImageListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                startActivity(Intent(this@PublishWoYueActivity, WoYuePicturePreviewActivity::class.java)
                        .putExtra("intent_to_preview_images_position", position)
                        .putExtra("intent_to_woyue_picture_preview_images", actionImages as Serializable))
            }
        }
    }

    /**
     * Draws every field of the post, then sends three requests (member profiles, host profile,
     * credit score) whose callbacks fill the remaining views later. Two delayed calls build the
     * image list. Nothing here waits for those requests, so the members, host and score views keep
     * their previous contents until the replies arrive.
     */
    private fun bindWyPost(wpi: Pbwy.WyPostInfo) {
        val gson = Gson()
        val wyAssist = gson.fromJson(wpi.data.toStringUtf8(), WpiDataResult::class.java)
        // title
        val buffer = StringBuilder()
        buffer.append("${wpi.subject}")
        if (wpi.companion > 0) {
            buffer.append(" · ")
            buffer.append("可携带朋友")
        }
        findViewById<TextView>(R.id.theme_title).text = buffer.toString()
        // day
        val formatDay = DateUtil.format(wpi.tm, "MM月dd日")
        findViewById<TextView>(R.id.day).text = formatDay
        // time
        val formatTime = DateUtil.format(wpi.tm, "HH:mm")
        findViewById<TextView>(R.id.wy_time).text = formatTime
        // address
        findViewById<TextView>(R.id.wy_address).text = wyAssist.addrArea
        // distance
        val wyDistance = findViewById<TextView>(R.id.wy_distance)
        showDistance(wpi, wyDistance)
        // detail_address
        findViewById<TextView>(R.id.wy_detail_address).text = wpi.geon
        // score
        findViewById<TextView>(R.id.cert).text = "信任值" + wpi.score + "分"
        // Shows the "today" label with its own background; otherwise shows the weekday from tm
        // (seconds converted to ms) with the week background.
        if (DateUtil.isToday(wpi.tm)) {
            findViewById<TextView>(R.id.current_day).text = "今天"
            findViewById<TextView>(R.id.current_day).setBackgroundResource(R.drawable.woyue_day_background)
        } else {
            val stringDate = wpi.tm.toLong() * 1000
            findViewById<TextView>(R.id.current_day).text = DateUtil.format(Date(stringDate))
            findViewById<TextView>(R.id.current_day).setBackgroundResource(R.drawable.wy_week_background)

        }
        // endTime
        findViewById<TextView>(R.id.time).text = DateUtil.formatDate(wpi.etm)
        // action image and desp
        if (TextUtils.isEmpty(wpi.decription)) {
            findViewById<AppCompatTextView>(R.id.action_desp).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.action_desp).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.action_desp).text = wpi.decription
        }
        // images
        actionImages.clear()
        if (wpi.imagesCount > 0) {
            actionImages.addAll(wpi.imagesList)
            findViewById<RecyclerView>(R.id.action_recy).visibility = View.VISIBLE
            Handler().postDelayed({ setupActionRecycler() }, 1000)
        } else {
            findViewById<RecyclerView>(R.id.action_recy).visibility = View.GONE
        }
        // action textView
        if (wpi.imagesCount > 0 || !TextUtils.isEmpty(wpi.decription)) {
            findViewById<AppCompatTextView>(R.id.action_title).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.action_title).visibility = View.GONE
        }
        // members
        val uids = ArrayList<Long>()
        if (wpi.memsCount > 0) {
            wpi.memsList.forEach {
                uids.add(it.uid)
            }
        }
        // The request is sent even when the uid list is empty; applicants and counts change only
        // when at least one user comes back.
        ChatPresenter.getInstance().queryUserInfoByUids(uids, object : ProtoSendCallback<Pbuser.UserQueryInfo2Response>() {
            override fun onSucceeded(requestID: Long, response: Pbuser.UserQueryInfo2Response?) {
                if (requestID != Constants.sequenceA || response == null || response.status != Pbct.Errors.None) {
                    showToast(this@PublishWoYueActivity, "status:${response?.status}")
                    return
                }
                if (response.usersCount > 0) {
                    // Each returned user is matched to member records with the same uid, and carry
                    // is companion minus one (companion 3 gives carry 2). The host's record is
                    // flagged true, and return@forEach ends that inner iteration so the host is
                    // not added a second time as unflagged.
                    response.usersList.forEach { userInfo ->
                        wpi.memsList.forEach { mem ->
                            if (userInfo.uid == mem.uid) {
                                if (userInfo.uid == wpi.uid) {
                                    applicants.add(ApplyUserData(userInfo, mem.companion - 1, true))
                                    return@forEach
                                }
                                applicants.add(ApplyUserData(userInfo, mem.companion - 1, false))
                            }
                        }
                    }
                    setupApplicantRecycler()
                    // Example: nmax 6 and two applicants with carry 1 and 0 give 2 + 1 = 3 joined,
                    // so 6 - 3 = 3 remaining.
                    findViewById<TextView>(R.id.rg_people).text = "${countPeople()}人"
                    findViewById<TextView>(R.id.poor_people).text = "${wpi.nmax - countPeople()}人"
                }
            }

            override fun onError(requestID: Int, error: String?) {
                super.onError(requestID, error)
                showErrorMessage(this@PublishWoYueActivity, requestID)
            }
        })
        // release time
        findViewById<TextView>(R.id.release_time).text =
                DateUtil.format(wpi.tm, "yyyy年MM月dd日 HH:mm")
        // query host info
        ChatPresenter.getInstance().queryUserInfo(wpi.uid, object : ProtoSendCallback<Pbuser.UserQueryInfoResponse>() {
            override fun onSucceeded(requestID: Long, response: Pbuser.UserQueryInfoResponse?) {
                super.onSucceeded(requestID, response)
                if (requestID != Constants.sequenceA || response == null || response.status != Pbct.Errors.None) {
                    showToast(this@PublishWoYueActivity, "status:${response?.status}")
                    return
                }
                showUserInfo(response.user)
            }

            override fun onError(requestID: Int, error: String?) {
                super.onError(requestID, error)
                showErrorMessage(this@PublishWoYueActivity, requestID)
            }
        })
        // This delayed build runs two seconds later whatever the image count, after the one
        // scheduled above when images exist.
        Handler().postDelayed({ setupActionRecycler() }, 2000)
        // Only the value 8 shows the badge; any other value hides it, and the video badge below
        // follows the same rule.
        if (wpi.idcardState == 8) {
            findViewById<ImageView>(R.id.cert_sfzed).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.cert_sfzed).visibility = View.GONE
        }
        if (wpi.videoState == 8) {
            findViewById<ImageView>(R.id.cert_video).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.cert_video).visibility = View.GONE
        }
        // The tag joins the category with a label for the post type; an unlisted type leaves the
        // tag text untouched.
        when (wpi.pt) {
            Pbwy.PostTypes.PT_All -> {
                findViewById<TextView>(R.id.tag_one).text = "${wpi.category}·公开局"
            }
            Pbwy.PostTypes.PT_Friends -> {
                findViewById<TextView>(R.id.tag_one).text = "${wpi.category}·好友局"
            }
            Pbwy.PostTypes.PT_NonFriends -> {
                findViewById<TextView>(R.id.tag_one).text = "${wpi.category}·陌生局"
            }
            Pbwy.PostTypes.PT_NoOne -> {
                findViewById<TextView>(R.id.tag_one).text = "${wpi.category}·私密局"
            }
            else -> {
            }
        }
        // Both bounds are reduced by one before display. For example, nmin 3 and nmax 6 give
        // "2-5"; equal bounds such as 4 and 4 give limitNum 0, so only "3" is shown.
        val min = wpi.nmin - 1
        val max = wpi.nmax - 1
        val limitNum = max - min
        when (wpi.gender) {
            Pbwy.GenderTypes.GT_All -> {
                if (limitNum != 0) {
                    findViewById<TextView>(R.id.tag_two).text = "不限男女${min}-${max}人"
                } else
                    findViewById<TextView>(R.id.tag_two).text = "不限男女${max}人"
            }
            Pbwy.GenderTypes.GT_Male -> {
                if (limitNum != 0) {
                    findViewById<TextView>(R.id.tag_two).text = "限男生${min}-${max}人"
                } else
                    findViewById<TextView>(R.id.tag_two).text = "限男生${max}人"
            }
            Pbwy.GenderTypes.GT_Female -> {
                if (limitNum != 0) {
                    findViewById<TextView>(R.id.tag_two).text = "限女生${min}-${max}人"
                } else
                    findViewById<TextView>(R.id.tag_two).text = "限女生${max}人"
            }
            else -> {
            }
        }
        if (wpi.companion > 0) {
            findViewById<TextView>(R.id.tag_three).text = "可携带朋友"
            findViewById<TextView>(R.id.tag_three).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tag_three).visibility = View.GONE
        }
        // A pay value of exactly "0" gives the AA label with blue styling; any other value,
        // including a missing field, gives the treat label with green styling.
        findViewById<TextView>(R.id.tag_four).visibility = View.VISIBLE
        if (wyAssist.pay == "0") {
            findViewById<TextView>(R.id.tag_four).text = "AA制"
            findViewById<TextView>(R.id.tag_four).setTextColor(ContextCompat.getColor(this, R.color.color_007efa))
            findViewById<TextView>(R.id.tag_four).setBackgroundResource(R.drawable.wy_tag_play_aa_background)
        } else {
            findViewById<TextView>(R.id.tag_four).text = "我买单"
            findViewById<TextView>(R.id.tag_four).setTextColor(ContextCompat.getColor(this, R.color.color_14962a))
            findViewById<TextView>(R.id.tag_four).setBackgroundResource(R.drawable.wy_tag_play_background)
        }
        findViewById<TextView>(R.id.tag_one).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tag_two).visibility = View.VISIBLE
        // A shuttle value of "0" hides tag_five only and leaves tv_shuttle as it was. Any other
        // value puts the label in tv_shuttle when companions are allowed, and in tag_five
        // otherwise.
        if (wyAssist.shuttle == "0") {
            findViewById<TextView>(R.id.tag_five).visibility = View.GONE
        } else {
            if (wpi.companion > 0) {
                findViewById<TextView>(R.id.tag_five).visibility = View.GONE
                findViewById<TextView>(R.id.tv_shuttle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_shuttle).text = "我接送"
            } else {
                findViewById<TextView>(R.id.tag_five).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_shuttle).visibility = View.GONE
                findViewById<TextView>(R.id.tag_five).text = "我接送"
            }
        }
        refreshCreditScore()
    }

    private fun showUserInfo(userInfo: Pbct.UserInfo) {
        // The image is loaded from the resolved URL with the default avatar as placeholder and on
        // error; avatarUrl keeps the raw, unresolved value.
        Glide.with(this)
                .load(MediaFileUtils.resolveUrl(userInfo.avatar))
                .apply(RequestOptions()
                        .placeholder(R.mipmap.img_def_avatar)
                        .error(R.mipmap.img_def_avatar)
                        .dontAnimate())
                .into(findViewById<RoundImageView>(R.id.avatar))
        avatarUrl = userInfo.avatar
        // text
        findViewById<TextView>(R.id.name).text = userInfo.name
        // Gender 1 shows the male icon; every other value shows the female icon.
        if (userInfo.gender == 1) {
            findViewById<ImageView>(R.id.sex).setImageResource(R.mipmap.icon_main_man)
        } else {
            findViewById<ImageView>(R.id.sex).setImageResource(R.mipmap.icon_main_woman)
        }
        // birthday
        if (userInfo.birthdayCount > 0) {
            val age = DateUtil.ageOf(userInfo.birthdayList[0].toInt())
            findViewById<TextView>(R.id.age).text = age.toString()
        } else {
            findViewById<TextView>(R.id.age).text = 0.toString()
        }
        // cert_teled
        if (!TextUtils.isEmpty(userInfo.phone)) {
            findViewById<ImageView>(R.id.cert_teled).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.cert_teled).visibility = View.GONE
        }
    }

    /**
     * Each applicant counts as one person plus the friends they carry, so carry values 2 and 0
     * give 3 + 1 = 4.
     */
    private fun countPeople(): Int {
        var people = 0
        applicants.forEach {
            people += it.carry + 1
        }
        return people
    }

    private fun showDistance(info: Pbwy.WyPostInfo, wyDistance: TextView) {
        // The stored coordinates are keyed by the current user's uid, and both must be non-empty
        // to measure; otherwise the text is a fixed zero distance.
        val latitude = AppPrefs.getString("amp_latitude_" + APP.userInfo?.uid, "") as String
        val longitude = AppPrefs.getString("amp_longitude_" + APP.userInfo?.uid, "") as String
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            val start = LatLng(latitude.toDouble(), longitude.toDouble())
            val end = LatLng(info.geom.latitude, info.geom.longitude)
            // calculateLineDistance returns metres. For example, 2345 shows as 2.3km; 456.7
            // truncates to 456m; 0 < d < 100, such as 40, shows as 100m; and exactly 0 shows
            // nothing.
            val distance = AMapUtils.calculateLineDistance(start, end)
            if (distance.toInt() >= 1000) {
                wyDistance.text = String.format("(距离:%.1fkm)", distance / 1000)
            } else if (distance.toInt() in 100..999) {
                wyDistance.text = "(距离:" + distance.toInt().toString() + "m)"
            } else if (distance < 100 && distance > 0) {
                wyDistance.text = "(距离:100m)"
            } else {
                wyDistance.text = ""
            }
        } else {
            wyDistance.text = "(距离:0.0)"
        }
    }

    private fun refreshCreditScore() {
        // Queries the logged-in user's record, not the post host's, and writes its score into the
        // cert view; a rejected status returns silently, unlike the other callbacks, which show a
        // toast.
        ChatPresenter.getInstance().queryWyUserInfoByUids(arrayListOf(APP.userInfo!!.uid), object : ProtoSendCallback<Pbwy.WyQueryUserInfoResponse>() {
            override fun onSucceeded(requestID: Long, response: Pbwy.WyQueryUserInfoResponse?) {
                super.onSucceeded(requestID, response)
                if (requestID != Constants.sequenceA || response == null || response.status != Pbct.Errors.None) {
                    return
                }
                if (response.usersCount > 0) {
                    // Only the first returned user is used.
                    val creditData = response.usersList[0]
                    findViewById<TextView>(R.id.cert).text = "信任值" + creditData.score + "分"
                }
            }

            override fun onError(requestID: Int, error: String?) {
                super.onError(requestID, error)
                showErrorMessage(this@PublishWoYueActivity, requestID)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_publish_wo_yue
    }

}
