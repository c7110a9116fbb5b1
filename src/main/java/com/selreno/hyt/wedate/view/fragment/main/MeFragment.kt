/*
 * Shows the page for the user held in APP.userInfo: a header with avatar, name, gender icon, age
 * and ID, a score and status line fetched from the server, a locally stored count, and a short
 * menu list, with taps on each leading to other activities or actions. initView registers with
 * EventBus. initData fills the header from the local user database and a saved preference, starts
 * the server query and builds the menu adapter. initListeners then wires clicks onto the views and
 * that adapter. Later updates arrive as main-thread EventBus events that reload the header, re-run
 * the query or replace the count, and onDestroy unregisters.
 */
package com.selreno.hyt.wedate.view.fragment.main

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.MeBean
import com.selreno.hyt.wedate.bean.bus.ModifyMyInfoBus
import com.selreno.hyt.wedate.bean.bus.MyWyTotalBus
import com.selreno.hyt.wedate.callback.UserInfoCallback
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.DateUtils
import com.selreno.hyt.wedate.view.activity.AvatarDetailsActivity
import com.selreno.hyt.wedate.view.activity.BeansActivity
import com.selreno.hyt.wedate.view.activity.ChatActivity
import com.selreno.hyt.wedate.view.activity.CreditActivity
import com.selreno.hyt.wedate.view.activity.IncomeActivity
import com.selreno.hyt.wedate.view.activity.MeInfoActivity
import com.selreno.hyt.wedate.view.activity.MeSettingActivity
import com.selreno.hyt.wedate.view.activity.MyQRcodeActivity
import com.selreno.hyt.wedate.view.activity.StateSquareActivity
import com.selreno.hyt.wedate.view.activity.VipActivity
import com.selreno.hyt.wedate.view.activity.WoYueActivity
import com.selreno.hyt.wedate.view.adapter.recycler.MeRecyclerAdapter
import com.selreno.hyt.wedate.view.fragment.BaseFragment
import com.selreno.hyt.wedate.view.model.NetworkModel
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.fragment_main_me.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import www.dittor.chat.Pbct
import www.dittor.chat.Pbwy

class MeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created in initData; stays null until then, so every use goes through ?. and does nothing if
     * it runs earlier.
     */
    private var adapter: MeRecyclerAdapter? = null
    /**
     * Reassigned in initData to the list handed to the adapter, so a clicked adapter position
     * indexes the same entry here.
     */
    private var items = arrayListOf<MeBean>()
    /**
     * Snapshot of APP.userInfo taken when the fragment is created; it is only re-read when a
     * ModifyMyInfoBus event arrives with code Constants.sequenceA. Its uid drives the header
     * lookup, the QR code screen and the ID copy.
     */
    private var userInfo = APP.userInfo

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        super.initView(contentView, savedInstanceState)
        // Paired with the unregister in onDestroy; the @Subscribe methods below receive nothing
        // until this runs.
        EventBus.getDefault().register(this)
        // Turns off the list's own nested scrolling, so the menu scrolls together with the rest of
        // the page.
        me_recy?.setNestedScrollingEnabled(false)
    }

    override fun initData() {
        super.initData()
        // The header and count come from local storage and show at once; queryWyUserInfo fills the
        // score and status later, when the server replies.
        refreshUserInfo()
        loadYueCount()
        queryWyUserInfo()
        // Menu order here is the order on screen and the index space used by onItemClick.
        items = arrayListOf(
                MeBean(MeBean.MeItem.Dynamic, "日程", R.mipmap.btn_me_data_day, 0),
                MeBean(MeBean.MeItem.MeInfo, "个人资料", R.mipmap.btn_me_data, 0),
                MeBean(MeBean.MeItem.Customer, "客服", R.mipmap.btn_me_faq_new, 0),
                MeBean(MeBean.MeItem.Setting, "设置中心", R.mipmap.btn_me_settings, 0)
        )
        adapter = MeRecyclerAdapter(items)
        me_recy?.layoutManager = LinearLayoutManager(activity)
        me_recy?.adapter = adapter
    }

    override fun initListeners() {
        super.initListeners()
        avatar?.setOnClickListener(this)
        state?.setOnClickListener(this)
        me_yue?.setOnClickListener(this)
        me_qcr?.setOnClickListener(this)
        me_trust?.setOnClickListener(this)
        tv_id?.setOnClickListener(this)
        me_bean?.setOnClickListener(this)
        me_vip?.setOnClickListener(this)
        // If initData has not yet created the adapter, ?. skips this call and menu taps get no
        // listener.
        adapter?.setListener(object : MeRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(i: Int) {
                // Reads items at click time, so position i maps to the entry the adapter was built
                // from.
                when (items[i].type) {
                    MeBean.MeItem.Income -> {
                        startActivity(Intent(activity, IncomeActivity::class.java))
                    }
                    MeBean.MeItem.MeInfo -> {
                        startActivity(Intent(activity, MeInfoActivity::class.java))
                    }
                    MeBean.MeItem.Dynamic -> {
                        // Shows a notice that the feature is not open yet, with a single positive
                        // button that only dismisses the dialog.
                        val alertDialog = AlertDialog.Builder(activity!!)
                                .setTitle("")
                                .setMessage("功能暂未开放，尽情期待！")
                                .setPositiveButton(getString(R.string.string_conform_hw), null)
                                .setCancelable(true)
                                .create()
                        alertDialog.window!!.setWindowAnimations(R.style.dialog_anim)
                        alertDialog.show()
                        // -1 is the value of DialogInterface.BUTTON_POSITIVE. getButton can return
                        // the button only after show() has built the dialog's views, so this must
                        // follow show().
                        alertDialog.getButton(-1).setTextColor(ContextCompat.getColor(activity!!, R.color.color_007EFA))
                    }
                    MeBean.MeItem.Customer -> {
                        // uid of the customer service account
                        val userInfo = APP.instance?.userDao?.load(100001L)
                        // A cached record opens the chat at once. Otherwise the user is fetched
                        // from the server, stored in userDao so the next tap takes this fast path,
                        // and then the chat is opened.
                        if (userInfo != null) {
                            val intent = Intent(activity!!, ChatActivity::class.java)
                                    .putExtra("intent_to_chat_user_info", userInfo)
                                    .putExtra("intent_to_chat_group", false)
                            startActivity(intent)
                        } else {
                            NetworkModel().queryUserByUid(100001L, object : UserInfoCallback {
                                override fun onUserInfoLoaded(ok: Boolean, result: Pbct.Errors?, user: Pbct.UserInfo?) {
                                    // The chat opens only if the call succeeded, a user came back
                                    // and the status is Errors.None. Any other reply does nothing
                                    // and shows no message.
                                    if (ok && user != null && (result == Pbct.Errors.None)) {
                                        val userInfo = DataConverter.toDBUser(user)
                                        APP.instance?.userDao?.insert(userInfo)
                                        val intent = Intent(activity!!, ChatActivity::class.java)
                                                .putExtra("intent_to_chat_user_info", userInfo)
                                                .putExtra("intent_to_chat_group", false)
                                        startActivity(intent)
                                    }
                                }
                            })
                        }
                    }

                    MeBean.MeItem.Setting -> {
                        startActivity(Intent(activity, MeSettingActivity::class.java))
                    }
                    else -> {
                    }
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.avatar -> {
                startActivity(Intent(activity, AvatarDetailsActivity::class.java))
            }
            R.id.state -> {
                startActivity(Intent(activity, StateSquareActivity::class.java))
            }
            R.id.me_qcr -> {
                val intent = Intent(activity, MyQRcodeActivity::class.java)
                        .putExtra("intent_to_my_qr_code_group", false)
                        .putExtra("intent_to_my_qr_code", userInfo!!.uid)
                startActivity(intent)
            }
            R.id.me_bean -> {
                startActivity(Intent(activity, BeansActivity::class.java))
            }
            R.id.me_yue -> {
                // Before Android 6.0 (M), permissions are granted at install time, so the activity
                // is started directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Collects only the permissions not yet granted. For example, if only location
                    // is missing, the request holds just the two location entries.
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
                    // Both callbacks start WoYueActivity, so the screen opens whether or not the
                    // user grants. A denial only adds a toast first.
                    if (!permissions.isEmpty()) {
                        AndPermission.with(activity!!)
                                .runtime()
                                .permission(permissions.toTypedArray())
                                .onGranted(object : Action<List<String>> {
                                    override fun onAction(permissions: List<String>) {
                                        startActivity(Intent(activity, WoYueActivity::class.java))
                                    }
                                })
                                .onDenied(object : Action<List<String>> {
                                    override fun onAction(permissions: List<String>) {
                                        showToastRes(activity!!, R.string.handle_need_permission)
                                        startActivity(Intent(activity, WoYueActivity::class.java))
                                    }
                                })
                                .start()
                    } else {
                        startActivity(Intent(activity, WoYueActivity::class.java))
                    }
                } else {
                    startActivity(Intent(activity, WoYueActivity::class.java))
                }
            }
            R.id.me_vip -> {
                startActivity(Intent(activity, VipActivity::class.java))
            }
            R.id.me_trust -> {
                startActivity(Intent(activity, CreditActivity::class.java))
            }
            R.id.tv_id -> {
                // Copies the bare numeric uid under the clip label "uid", without the "ID:" prefix
                // shown in tv_id.
                val cm: ClipboardManager = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData = ClipData.newPlainText("uid", userInfo!!.uid.toString())
                cm.setPrimaryClip(clip)
                showToast(activity!!, "复制成功")
            }
        }
    }

    private fun refreshUserInfo() {
        // Looks up the user in the local database by the cached uid. The local val shadows the
        // field. If there is no record, every header view keeps its current content.
        val userInfo = APP.instance?.userDao?.load(userInfo!!.uid)
        if (userInfo != null) {
            // The placeholder and error image are both the default avatar, so a missing or failed
            // download shows it. dontAnimate avoids a fade each time the header refreshes.
            Glide.with(this).load(CommonUtils.toDownloadUrl(userInfo.avatar)).apply(RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).dontAnimate()).into(avatar!!)
            note_name?.text = userInfo.name
            // Only gender 1 gets the man icon; every other value, including 0, gets the woman
            // icon.
            if (userInfo.gender == 1) {
                sex?.setImageResource(R.mipmap.icon_main_man)
            } else {
                sex?.setImageResource(R.mipmap.icon_main_woman)
            }
            // A birthday of 0 is treated as unset and shows age "0". Any other value is passed to
            // DateUtils.getAge.
            if (userInfo.birthday != 0) {
                val age = DateUtils.getAge(userInfo.birthday)
                tv_age?.text = age.toString()
            } else {
                tv_age?.text = "0"
            }
            tv_id?.text = "ID:${userInfo.uid}"
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyMyInfo(bus: ModifyMyInfoBus) {
        // Code Constants.sequenceA, converted from Long to Int, reloads the cached user and
        // redraws the header. Code Constants.typeCodeB re-runs the server query. Any other code is
        // ignored.
        if (bus.code == Constants.sequenceA.toInt()) {
            userInfo = APP.userInfo
            refreshUserInfo()
        } else if (bus.code == Constants.typeCodeB) {
            queryWyUserInfo()
        }
    }

    /**
     * Unlike the other view accesses, state is used without ?., so this must only run while the
     * fragment's views exist.
     */
    private fun setStateText(stateText: String) {
        if (!TextUtils.isEmpty(stateText)) {
            state.text = stateText
            // A non-empty status gets a background and an edit icon to its right, spaced 25 px
            // from the text.
            state.background = activity!!.getDrawable(R.drawable.me_state_background)

            val icon = ContextCompat.getDrawable(activity!!, R.mipmap.btn_status_edit_1)
            state.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
            state.compoundDrawablePadding = 25
        } else {
            // The empty branch restores the prompt text and clears the background and icon the
            // other branch may have set. Without that, a cleared status would keep the old
            // styling.
            state.text = getString(R.string.string_create_state)
            state.background = null
            state.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }


    private fun queryWyUserInfo() {
        // Queries only the current user's uid, so the response holds at most one entry.
        ChatPresenter.getInstance().queryWyUserInfoByUids(arrayListOf(APP.userInfo!!.uid),
                object : ProtoSendCallback<Pbwy.WyQueryUserInfoResponse>() {
                    override fun onSucceeded(requestNum: Long, response: Pbwy.WyQueryUserInfoResponse?) {
                        super.onSucceeded(requestNum, response)
                        // The reply is applied only when requestNum equals Constants.sequenceA and
                        // a response is present. Other request numbers, non-None statuses and an
                        // empty user list leave the views unchanged.
                        if (requestNum == Constants.sequenceA && response != null) {
                            when (response.status) {
                                Pbct.Errors.None -> {
                                    if (response.usersCount > 0) {
                                        // Only the first entry is read, matching the single uid
                                        // sent.
                                        val wyUserInfo = response.usersList[0]
                                        //积分
                                        creditCount?.text = wyUserInfo.score.toString()
                                        // 存储 积分值
                                        AppPrefs.put("user_score_${APP.userInfo!!.uid}", wyUserInfo.score.toString())
                                        //状态
                                        if (!TextUtils.isEmpty(wyUserInfo.state)) {
                                            setStateText(wyUserInfo.state)
                                        } else {
                                            setStateText("")
                                        }

                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    }

                    override fun onError(requestNum: Int, msg: String?) {
                        super.onError(requestNum, msg)
                        // activity?.let skips the error display if the fragment is no longer
                        // attached when the callback fires.
                        activity?.let { showErrorCode(it, requestNum) }
                    }
                })
    }

    private fun loadYueCount() {
        // Reads the count stored under "up_mywoyue_<uid>", defaulting to 0. The stored value must
        // be an Int, or the cast throws.
        val count = AppPrefs.get("up_mywoyue_${APP.userInfo?.uid}", 0) as Int
        yueCount?.text = count.toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateWyCount(bus: MyWyTotalBus) {
        // Only positive counts replace the text, so a 0 event keeps the previous number. The new
        // count is shown here but not written back to AppPrefs.
        if (bus.count > 0) {
            yueCount?.text = bus.count.toString()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The check makes the unregister a no-op if registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Supplies the layout whose views the synthetic imports (me_recy, avatar, state and others)
     * refer to.
     */
    override fun getLayoutResId() = R.layout.fragment_main_me
}
