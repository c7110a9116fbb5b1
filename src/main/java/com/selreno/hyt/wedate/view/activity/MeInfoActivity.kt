/*
 * Shows the current user's profile from APP.userInfo and lets the user change name, birthday,
 * gender and location. Each change goes through a ChatPresenter request whose success handler
 * updates the view, writes the change into the local user record and republishes it. Setup runs in
 * initData (date format, pickers, location client), initViews (fills the screen and starts the
 * verification query) and initListeners (click wiring and the rename callback). Edited values are
 * held in the fields userName, gender, birthday, country, province and locationText, which
 * saveLocalUser copies into the database, so each handler must set its field before that call.
 * Identity and video verification rows follow the states the server returns for the user's uid,
 * and child screens report back through onActivityResult.
 */
package com.selreno.hyt.wedate.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.R.id as ViewIds
import com.selreno.hyt.wedate.bean.PickerViewGender
import com.selreno.hyt.wedate.bean.bus.ModifyMyInfoBus
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.DateUtils
import com.selreno.hyt.wedate.view.custom.RoundImageView
import com.selreno.hyt.wedate.view.custom.datepickerview.DatePickerView
import com.selreno.hyt.wedate.view.custom.dialog.RenameGroupDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import www.dittor.chat.Pbct
import www.dittor.chat.Pbuser
import www.dittor.chat.Pbwy

class MeInfoActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created once in initLocationClient with the application context, restarted by every
     * configureLocationOption call and released in onDestroy; it is null after destruction, which
     * is why the listener reaches it through a safe call.
     */
    private var locationClient: AMapLocationClient? = null
    /**
     * Rebuilt on every location tap in configureLocationOption and then handed to the client, so
     * only the latest settings are in use.
     */
    private var locationOption: AMapLocationClientOption? = null
    //当前的认证状态，用于处理按钮状态
    private val STATE_NOT_CERTIFIED = 1
    private val STATE_REVIEWING = 2
    private val STATE_REJECTED = 4
    private val STATE_VERIFIED = 8
    /**
     * Passed as the request code when VerifiedActivity is opened for identity verification;
     * onActivityResult compares the result code with this value.
     */
    private var REQUEST_ID_CARD = 245
    /**
     * Passed as the request code when VerifiedActivity is opened for video verification;
     * onActivityResult compares the result code with this value as well.
     */
    private var REQUEST_VIDEO = 254
    /**
     * Is 1 or 2 after showUserInfo. A stored gender above 1 maps to 2 and anything else, including
     * 0, maps to 1; saveLocalUser writes this field back as it stands.
     */
    private var gender = 0
    private var genderPicker: com.bigkoo.pickerview.view.OptionsPickerView<PickerViewGender>? = null
    /**
     * Holds the two picker options in a fixed order; the selection handler compares the chosen
     * label text, not the index, to decide which value to send.
     */
    private var genderList = ArrayList<PickerViewGender>()
    /**
     * Snapshot taken when the activity is constructed, and the many !! accesses require it to be
     * non-null. onActivityResult reloads it from APP.userInfo; saveLocalUser assigns a new
     * APP.userInfo without reassigning this field.
     */
    private var userInfo: Pbct.UserInfo? = APP.userInfo
    /**
     * Holds either the first entry of the stored birthday list or the value from
     * DateUtils.date2TimeStamp narrowed to Int; DateUtils.format turns it back into yyyy-MM-dd for
     * display.
     */
    private var birthday = 0
    private var userName: String = ""
    private var country: String = ""
    private var province: String = ""
    /**
     * Built from a successful location fix as city, a dash, then district, and saved as the user's
     * city.
     */
    private var locationText: String = ""
    private var dateFormat: SimpleDateFormat? = null
    /**
     * Current date and time as yyyy-MM-dd HH:mm. It is the birth picker's upper bound and, with
     * 00:00 appended, the value the picker opens at.
     */
    private var currentDate: String? = null
    private var birthPicker: DatePickerView? = null
    private var inputDialog: RenameGroupDialog? = null
    /**
     * Video address taken from the verification query and forwarded to VerifiedActivity; it stays
     * empty until that query succeeds with at least one user.
     */
    private var videoUrl: String = ""

    /**
     * Order matters: currentDate must be formatted before initBirthPicker reads it as the picker's
     * end value, and inputDialog must exist before initListeners dereferences it with !!.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        inputDialog = RenameGroupDialog(this, R.style.dialog)
        dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        currentDate = dateFormat!!.format(Date())
        initBirthPicker()
        initGenderPicker()
        initLocationClient()
    }

    override fun initViews() {
        super.initViews()
        // Fills every field from userInfo, then starts the asynchronous verification query.
        showUserInfo()
    }

    override fun initListeners() {
        super.initListeners()
        // Each view registered here is routed to onClick, which switches on the view id.
        findViewById<TextView>(ViewIds.back).setOnClickListener(this)
        findViewById<ConstraintLayout>(ViewIds.item_one).setOnClickListener(this)
        findViewById<TextView>(ViewIds.user_name).setOnClickListener(this)
        findViewById<TextView>(ViewIds.user_phone).setOnClickListener(this)
        findViewById<TextView>(ViewIds.user_birthday).setOnClickListener(this)
        findViewById<TextView>(ViewIds.user_location).setOnClickListener(this)
        findViewById<ConstraintLayout>(ViewIds.item_seven).setOnClickListener(this)
        findViewById<ConstraintLayout>(ViewIds.Authentication).setOnClickListener(this)
        findViewById<ConstraintLayout>(ViewIds.video_certification).setOnClickListener(this)
        findViewById<ConstraintLayout>(ViewIds.phone_authentication).setOnClickListener(this)
        // An empty name is dropped without feedback; any non-empty text, even text of spaces only,
        // is sent as the new name.
        inputDialog!!.listener = (object : RenameGroupDialog.TextConfirmListener {
            override fun onConfirm(name: String) {
                if (name.isNotEmpty()) {
                    requestNameChange(name)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> this@MeInfoActivity.finish()
            // Request code 0 is not checked later; onActivityResult refreshes the avatar on any
            // RESULT_OK.
            R.id.item_one ->
                startActivityForResult(
                        Intent(this@MeInfoActivity, AvatarDetailsActivity::class.java),
                        0
                )
            R.id.user_name -> inputDialog!!.show()
            R.id.user_sex, R.id.user_phone -> {
                // 不作处理
            }
            R.id.user_birthday -> {
                // The picker opens at currentDate with 00:00 appended. A confirmed value reaches
                // requestBirthdayChange through the listener set in initBirthPicker.
                birthPicker!!.show("$currentDate 00:00")
            }
            R.id.user_location -> {
                // On API 23 and above, each of the five permissions still denied is collected. A
                // runtime request is made only when the list is non-empty; otherwise, and on older
                // releases, location starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val permissions = ArrayList<String>()
                    if (ActivityCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                    ) {
                        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                    }
                    if (ActivityCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                    ) {
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                    if (ActivityCompat.checkSelfPermission(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                    ) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                    if (ActivityCompat.checkSelfPermission(this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                    ) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    }

                    if (ActivityCompat.checkSelfPermission(this,
                                    Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED
                    ) {
                        permissions.add(Manifest.permission.READ_PHONE_STATE)
                    }
                    if (permissions.isNotEmpty()) {
                        // A grant starts location. A denial only shows a toast, so the location
                        // text and stored values stay unchanged.
                        com.yanzhenjie.permission.AndPermission.with(this).runtime().permission(*permissions.toTypedArray())
                                .onGranted(object : com.yanzhenjie.permission.Action<List<String>> {
                                    override fun onAction(data: List<String>?) {
                                        configureLocationOption()
                                    }
                                })
                                .onDenied(object : com.yanzhenjie.permission.Action<List<String>> {
                                    override fun onAction(data: List<String>?) {
                                        showToast(this@MeInfoActivity, R.string.handle_need_permission)
                                    }
                                }).start()
                    } else {
                        configureLocationOption()
                    }
                } else {
                    configureLocationOption()
                }
            }
            R.id.item_seven -> {
                // Passes the user's uid together with a false group flag.
                startActivity(
                        Intent(this, MyQRcodeActivity::class.java)
                                .putExtra("intent_to_my_qr_code_group", false)
                                .putExtra("intent_to_my_qr_code", userInfo!!.uid)
                )
            }
            R.id.Authentication -> {
                // Opens the same screen as the video branch; the two differ only in the boolean
                // extra, the extra video URL and the request code.
                startActivityForResult(
                        Intent(this, VerifiedActivity::class.java)
                                .putExtra("intent_to_identity_cert", true), REQUEST_ID_CARD
                )
            }
            R.id.video_certification -> {
                startActivityForResult(
                        Intent(this, VerifiedActivity::class.java)
                                .putExtra("intent_to_identity_cert", false)
                                .putExtra("intent_to_identity_video", videoUrl), REQUEST_VIDEO
                )
            }
        }
    }

    private fun showUserInfo() {
        // Glide uses the default image as both placeholder and error image, so a missing or failed
        // avatar still shows something.
        Glide.with(this).load(CommonUtils.toDownloadUrl(userInfo!!.avatar))
                .apply(RequestOptions().placeholder(R.mipmap.img_def_avatar)
                        .error(R.mipmap.img_def_avatar).dontAnimate())
                .into(findViewById<RoundImageView>(ViewIds.avatar)!!)
        userName = userInfo!!.name
        // Only the first birthday entry is used. With none, a prompt is shown and birthday stays
        // 0.
        if (userInfo!!.birthdayCount > 0) {
            birthday = userInfo!!.birthdayList[0]
            findViewById<TextView>(ViewIds.user_birthday).text =
                    DateUtils.format(birthday.toLong(), "yyyy-MM-dd")
        } else {
            findViewById<TextView>(ViewIds.user_birthday).text = "请设置生日"
        }
        // An empty or null city shows a prompt to fetch the location instead.
        if (TextUtils.isEmpty(userInfo!!.city)) {
            findViewById<TextView>(ViewIds.user_location).text = "获取位置"
        } else {
            findViewById<TextView>(ViewIds.user_location).text = userInfo!!.city
        }
        findViewById<TextView>(ViewIds.user_name).text = userInfo!!.name
        // For example, a stored gender of 2 sets gender to 2 and shows the woman label, while 0 or
        // 1 both set gender to 1 and show the man label.
        if (userInfo!!.gender > 1) {
            gender = 2
            findViewById<TextView>(ViewIds.user_sex).text =
                    getString(R.string.string_me_info_gender_woman)
        } else {
            gender = 1
            findViewById<TextView>(ViewIds.user_sex).text =
                    getString(R.string.string_me_info_gender_man)
        }
        findViewById<TextView>(ViewIds.user_phone).text = userInfo!!.phone

        val phone = userInfo!!.phone
        // A non-empty phone number is treated as phone-verified.
        if (phone.isEmpty()) {
            updatePhoneCertificationView(false)
        } else {
            updatePhoneCertificationView(true)
        }
        // The verification rows keep their layout defaults until this asynchronous query answers.
        queryVerificationStatus()
    }

    private fun initBirthPicker() {
        // The selectable range runs from the fixed start string to currentDate, so a date after
        // now can't be picked. The confirmed string goes straight to requestBirthdayChange.
        birthPicker = DatePickerView(this,
                DatePickerView.TimeSelectListener { birth -> requestBirthdayChange(birth) },
                "1946-01-01 00:00", currentDate).apply {
            setCyclic(false)
            setCancelable(false)
        }
    }

    private fun initGenderPicker() {
        genderList = arrayListOf(
                PickerViewGender("男"),
                PickerViewGender("女")
        )
        // The handler maps the chosen label to 1 for the first option and to 2 otherwise, then
        // sends it straight to requestGenderChange; the change listener does nothing.
        genderPicker = com.bigkoo.pickerview.builder.OptionsPickerBuilder(this,
                com.bigkoo.pickerview.listener.OnOptionsSelectListener { options1, _, _, _ ->
                    requestGenderChange(
                            if (genderList[options1].gender == "男") 1 else 2
                    )
                })
                .setOptionsSelectChangeListener(com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener { _, _, _ -> })
                .setTitleBgColor(ContextCompat.getColor(this, R.color.color_007efa))
                .setCancelColor(ContextCompat.getColor(this, R.color.white))
                .setSubmitColor(ContextCompat.getColor(this, R.color.white))
                .setLineSpacingMultiplier(2.0f)
                .setContentTextSize(20)
                .build()
        genderPicker?.setPicker(genderList)
    }

    //将时间字符串规范为yyyy-MM-dd格式
    private fun formatDate(datetime: String): String {
        // Keeps only the date part. parse reads yyyy-MM-dd from the start and ignores trailing
        // text, so a picker string with a time after the date comes back as just its date. Text
        // that does not start with a date makes parse throw.
        if (TextUtils.isEmpty(datetime)) {
            return ""
        }
        val myFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val cal = Calendar.getInstance()
        cal.time = myFormatter.parse(datetime)
        return myFormatter.format(cal.time)
    }

    //更新身份认证按钮的状态。
    private fun updateIdCertificationView(state: Int) {
        // Only the four state constants change anything, and any other value leaves the row as it
        // is. Not-certified and rejected leave the row clickable; reviewing and verified disable
        // it.
        if (state == STATE_NOT_CERTIFIED) {
            findViewById<ConstraintLayout>(ViewIds.Authentication).isEnabled = true
            findViewById<TextView>(ViewIds.textView_user_Certification).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.textView_user_Certification_ok).visibility = View.GONE
        } else if (state == STATE_REVIEWING) {
            findViewById<ConstraintLayout>(ViewIds.Authentication).isEnabled = false
            findViewById<TextView>(ViewIds.textView_user_Certification).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.textView_user_Certification_ok).visibility = View.GONE
            findViewById<TextView>(ViewIds.textView_user_Certification).text = "审核中"
        } else if (state == STATE_REJECTED) {
            findViewById<ConstraintLayout>(ViewIds.Authentication).isEnabled = true
            findViewById<TextView>(ViewIds.textView_user_Certification).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.textView_user_Certification_ok).visibility = View.GONE
            findViewById<TextView>(ViewIds.textView_user_Certification).text = "未通过"
        } else if (state == STATE_VERIFIED) {
            findViewById<ConstraintLayout>(ViewIds.Authentication).isEnabled = false
            findViewById<TextView>(ViewIds.textView_user_Certification).visibility = View.GONE
            findViewById<TextView>(ViewIds.textView_user_Certification_ok).visibility = View.VISIBLE
        }
    }

    //更新视频认证
    private fun updateVideoCertificationView(state: Int) {
        // Same mapping as the identity row, except that a verified video row stays enabled, so
        // tapping it still opens VerifiedActivity with videoUrl.
        if (state == STATE_NOT_CERTIFIED) {
            findViewById<ConstraintLayout>(ViewIds.video_certification).isEnabled = true
            findViewById<TextView>(ViewIds.textView_video_Certification).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.textView_video_Certification_ok).visibility = View.GONE
        } else if (state == STATE_REVIEWING) {
            findViewById<ConstraintLayout>(ViewIds.video_certification).isEnabled = false
            findViewById<TextView>(ViewIds.textView_video_Certification).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.textView_video_Certification_ok).visibility = View.GONE
            findViewById<TextView>(ViewIds.textView_video_Certification).text = "审核中"
        } else if (state == STATE_REJECTED) {
            findViewById<ConstraintLayout>(ViewIds.video_certification).isEnabled = true
            findViewById<TextView>(ViewIds.textView_video_Certification).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.textView_video_Certification_ok).visibility = View.GONE
            findViewById<TextView>(ViewIds.textView_video_Certification).text = "未通过"
        } else if (state == STATE_VERIFIED) {
            findViewById<ConstraintLayout>(ViewIds.video_certification).isEnabled = true
            findViewById<TextView>(ViewIds.textView_video_Certification).visibility = View.GONE
            findViewById<TextView>(ViewIds.textView_video_Certification_ok).visibility =
                    View.VISIBLE
        }
    }

    //更新手机验证按钮的状态
    private fun updatePhoneCertificationView(certified: Boolean) {
        // Swaps which of the two labels is visible; the row's enabled state is not touched.
        if (certified) {
            findViewById<TextView>(ViewIds.textView_phone_Certification).visibility = View.GONE
            findViewById<TextView>(ViewIds.textView_phone_Certification_ok).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.textView_phone_Certification).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.textView_phone_Certification_ok).visibility = View.GONE
        }
    }

    /**
     * 修改用户姓名 请求 及 UI处理
     */
    private fun requestNameChange(changedName: String) {
        // Responses are handled only when the sequence equals Constants.sequenceA and a body is
        // present; all others are ignored without feedback. userName is assigned before
        // saveLocalUser because that method reads the field, not the argument.
        ChatPresenter.getInstance().setUserName(changedName,
                object : ProtoSendCallback<Pbuser.UserSetInfoResponse>() {
                    override fun onSucceeded(sequence: Long, response: Pbuser.UserSetInfoResponse?) {
                        super.onSucceeded(sequence, response)
                        if (sequence == Constants.sequenceA && response != null) {
                            if (response.status == Pbct.Errors.None) {
                                userName = changedName
                                findViewById<TextView>(ViewIds.user_name).text = changedName
                                saveLocalUser()
                                showToast(this@MeInfoActivity, "修改成功")
                            } else {
                                // A status other than None is shown raw in the toast, and nothing
                                // is stored.
                                showToast(this@MeInfoActivity, "statu:" + response.status)
                            }
                        }
                    }

                    // Transport errors go to showErrorMessage with the error code only; the
                    // description is not shown.
                    override fun onError(errcode: Int, description: String?) {
                        super.onError(errcode, description)
                        showErrorMessage(this@MeInfoActivity, errcode)
                    }
                })
    }

    /**
     * 修改用户性别 请求 及 UI处理
     */
    private fun requestGenderChange(genderStatus: Int) {
        // The label and the gender field change only after the server reports success, and gender
        // must be set before saveLocalUser copies it into the record.
        ChatPresenter.getInstance().setUserGender(genderStatus,
                object : ProtoSendCallback<Pbuser.UserSetInfoResponse>() {
                    override fun onSucceeded(sequence: Long, response: Pbuser.UserSetInfoResponse?) {
                        super.onSucceeded(sequence, response)
                        if (sequence == Constants.sequenceA && response != null) {
                            if (response.status == Pbct.Errors.None) {
                                if (genderStatus == 1) {
                                    findViewById<TextView>(ViewIds.user_sex).text = "男"
                                    gender = 1
                                } else {
                                    gender = 2
                                    findViewById<TextView>(ViewIds.user_sex).text = "女"
                                }
                                saveLocalUser()
                                showToast(this@MeInfoActivity, "修改成功")
                            } else {
                                showToast(this@MeInfoActivity, "statu:" + response.status)
                            }
                        }
                    }

                    override fun onError(errcode: Int, description: String?) {
                        super.onError(errcode, description)
                        showErrorMessage(this@MeInfoActivity, errcode)
                    }
                })
    }

    /**
     * 修改用户生日 请求 及 UI处理
     */
    private fun requestBirthdayChange(birth: String) {
        // birthday is assigned before the request is sent. It already holds the new value when
        // saveLocalUser runs on success, and it keeps that value even when the request fails.
        birthday = DateUtils.date2TimeStamp(birth, "yyyy-MM-dd").toInt()
        ChatPresenter.getInstance().setUserBirthday(birthday,
                object : ProtoSendCallback<Pbuser.UserSetInfoResponse>() {
                    override fun onSucceeded(sequence: Long, response: Pbuser.UserSetInfoResponse?) {
                        super.onSucceeded(sequence, response)
                        if (sequence == Constants.sequenceA && response != null) {
                            if (response.status == Pbct.Errors.None) {
                                saveLocalUser()
                                // Shows formatDate(birth), the date part of the picker string,
                                // rather than the stored number.
                                findViewById<TextView>(ViewIds.user_birthday).text =
                                        formatDate(birth)
                                showToast(this@MeInfoActivity, "修改成功")
                            } else {
                                showToast(this@MeInfoActivity, "statu:" + response.status)
                            }
                        }
                    }

                    override fun onError(errcode: Int, description: String?) {
                        super.onError(errcode, description)
                        showErrorMessage(this@MeInfoActivity, errcode)
                    }
                })
    }

    /**
     * 修改地址 请求 及 UI处理
     */
    private fun requestLocationChange() {
        // Sends the values captured by the location listener, and on success saveLocalUser stores
        // them. The on-screen text was already updated before this request, so a failure leaves
        // the new text visible.
        ChatPresenter.getInstance().setUserLocation(country, province, locationText,
                object : ProtoSendCallback<Pbuser.UserSetInfoResponse>() {
                    override fun onSucceeded(sequence: Long, response: Pbuser.UserSetInfoResponse?) {
                        super.onSucceeded(sequence, response)
                        if (sequence == Constants.sequenceA && response != null) {
                            when (response.status) {
                                Pbct.Errors.None -> {
                                    saveLocalUser()
                                }
                                else -> {
                                    showToast(this@MeInfoActivity, "设置失败:" + response.status)
                                }
                            }
                        }
                    }

                    override fun onError(errcode: Int, description: String?) {
                        super.onError(errcode, description)
                        showErrorMessage(this@MeInfoActivity, errcode)
                    }
                })
    }

    /**
     * 保存到本地数据库
     */
    private fun saveLocalUser() {
        // Loads the database row for the current uid. If the app instance, its DAO or the row is
        // missing, nothing is saved and no event is posted.
        val user = APP.getInstance()?.let {
            it.userDao?.load(userInfo!!.uid)
        }

        user?.let {
            // Name, gender and birthday are always overwritten from the fields. The three location
            // values change only when non-empty, so an empty field never clears a stored value.
            it.name = userName
            it.gender = gender
            it.birthday = birthday
            if (!TextUtils.isEmpty(country)) {
                it.country = country
            }
            if (!TextUtils.isEmpty(province)) {
                it.province = province
            }
            if (!TextUtils.isEmpty(locationText)) {
                it.city = locationText
            }
            APP.getInstance()?.let {
                it.userDao?.update(user)
            }
            // The converted record becomes the app-wide APP.userInfo, and the posted event carries
            // sequenceA narrowed to Int.
            val info = DataConverter.toUserInfo(user)
            APP.userInfo = info
            EventBus.getDefault().post(ModifyMyInfoBus("REQUEST_OK", Constants.sequenceA.toInt()))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK from any child screen reloads APP.userInfo and redraws only the avatar. The
        // other branches compare the result code with the two request-code values; a match must
        // come with an Intent, since data is dereferenced with !!. A true flag marks the row as
        // under review, then the server is queried again.
        if (resultCode == Activity.RESULT_OK) {
            userInfo = APP.userInfo
            Glide.with(this).load(CommonUtils.toDownloadUrl(userInfo!!.avatar))
                    .apply(
                            RequestOptions().placeholder(R.mipmap.img_def_avatar)
                                    .error(R.mipmap.img_def_avatar).dontAnimate()
                    )
                    .into(findViewById<RoundImageView>(ViewIds.avatar)!!)
        } else if (resultCode == REQUEST_ID_CARD) {
            if (data!!.getBooleanExtra("me_id_card", false)) {
                findViewById<ConstraintLayout>(ViewIds.Authentication).isEnabled = false
                findViewById<TextView>(ViewIds.textView_user_Certification).text = "审核中"
                queryVerificationStatus()
            }
        } else if (resultCode == REQUEST_VIDEO) {
            if (data!!.getBooleanExtra("me_video", false)) {
                findViewById<ConstraintLayout>(ViewIds.video_certification).isEnabled = false
                findViewById<TextView>(ViewIds.textView_video_Certification).text = "审核中"
                queryVerificationStatus()
            }
        }
    }

    /**
     * 地址
     */
    private fun initLocationClient() {
        // Each tap yields one handled fix: the first non-null location stops updates, even though
        // configureLocationOption sets continuous mode. A zero error code counts as success; for
        // example, city X with district Y gives the location text X-Y, which is shown and then
        // sent to the server.
        locationClient = AMapLocationClient(applicationContext)
        locationClient!!.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                if (aMapLocation != null) {
                    locationClient?.stopLocation()
                    if (aMapLocation.errorCode == 0) {
                        country = aMapLocation.country
                        province = aMapLocation.province
                        locationText = aMapLocation.city + "-" + aMapLocation.district
                        findViewById<TextView>(ViewIds.user_location).text = locationText
                        requestLocationChange()
                    } else {
                        showToast(this@MeInfoActivity,
                                "定位失败:code:${aMapLocation.errorCode} info:${aMapLocation.errorInfo}")
                    }
                }
            }
        })
    }

    private fun configureLocationOption() {
        // A new option object is built on each call. Continuous mode with a 2000 ms interval and
        // address lookup is set. Calling stopLocation before startLocation restarts any running
        // session with the new options.
        locationOption = AMapLocationClientOption()
        //设置定位场景
        locationOption?.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport)
        locationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        //设置是否优先返回GPS定位结果
        locationOption?.setGpsFirst(false)
        //设置网络请求超时时间
        locationOption?.setHttpTimeOut(30000L)
        //设置定位间隔，单位毫秒
        locationOption?.setInterval(2000L)
        //设置是否返回地址信息
        locationOption?.setNeedAddress(true)
        //设置是否单次定位
        locationOption?.setOnceLocation(false)
        //设置是否等待设备wifi刷新
        locationOption?.setOnceLocationLatest(false)
        //设置定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
        //设置是否使用传感器
        locationOption?.setSensorEnable(false)
        //设置是否开启wifi扫描
        locationOption?.setWifiScan(true)
        //设置是否允许模拟位置
        locationOption?.setMockEnable(true)
        //给定位客户端对象设置定位参数
        locationClient?.apply {
            setLocationOption(locationOption)
            stopLocation()
            startLocation()
        }
    }

    /**
     * 查询认证状态
     */
    private fun queryVerificationStatus() {
        // Asks only about this user's uid and uses the first returned entry. An empty list or a
        // status other than None leaves the rows and videoUrl unchanged.
        ChatPresenter.getInstance().queryWyUserInfoByUids(
                arrayListOf(
                        userInfo!!.uid
                ), object : ProtoSendCallback<Pbwy.WyQueryUserInfoResponse>() {
            override fun onSucceeded(sequence: Long, response: Pbwy.WyQueryUserInfoResponse?) {
                super.onSucceeded(sequence, response)
                if (sequence == Constants.sequenceA && response != null) {
                    if (response.status == Pbct.Errors.None) {
                        if (response.usersCount > 0) {
                            val wyInfo = response.usersList[0]
                            videoUrl = wyInfo.video
                            // The video state is passed first and the identity state second, in
                            // the order updateCertificationStates declares.
                            updateCertificationStates(wyInfo.vstate, wyInfo.idstate)
                        }
                    }
                }
            }

            override fun onError(errcode: Int, description: String?) {
                super.onError(errcode, description)
                showErrorMessage(this@MeInfoActivity, errcode)
            }
        })
    }

    //更新各项认证的状态
    private fun updateCertificationStates( videoState: Int, idState: Int) {
        // Each state is applied to its own row independently, so one unknown value doesn't block
        // the other row's update.
        updateIdCertificationView(idState)
        updateVideoCertificationView(videoState)
    }

    override fun onDestroy() {
        // Releases the location client before the base teardown. Nulling it turns a later
        // stopLocation call from the listener into a no-op.
        locationClient?.onDestroy()
        locationClient = null
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        // Supplies the layout that every findViewById id in this class must exist in.
        return R.layout.activity_me_info
    }
}
