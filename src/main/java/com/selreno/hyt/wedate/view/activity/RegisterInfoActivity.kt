/*
 * Collects a new user's nickname, gender, birthday and avatar, then finishes sign-up by one of two
 * flows chosen by the isWxRegister intent extra. In the phone flow, submitRegister posts JSON to
 * user/register, then connectToServer2 reconnects the ChatPresenter. doPhoneLogin then logs in
 * with the returned phone and password, uploadAvatar sends the picked image, and setUserAvatar2
 * attaches its file id before goToMain opens MainActivity. In the isWxRegister flow,
 * weChatRegister gets either registerInfo.headimgurl or, after uploadAvatar, the uploaded file id.
 * The async callbacks share gender, birthday, avatarPath, inviterUid and loadingDialog, and
 * success paths store the login in APP, the user DAO and AppPrefs.
 */
package com.selreno.hyt.wedate.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constant
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.R.id as ViewIds
import com.selreno.hyt.wedate.bean.HttpRegisterError
import com.selreno.hyt.wedate.bean.HttpRegisterResult
import com.selreno.hyt.wedate.bean.PickerViewGender
import com.selreno.hyt.wedate.bean.RegisterBean
import com.selreno.hyt.wedate.bean.RegisterInfo
import com.selreno.hyt.wedate.bean.RegisterResult
import com.selreno.hyt.wedate.bean.UploadFileResult
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.network.presenter.ResultCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.DateUtil
import com.selreno.hyt.wedate.tools.DebugLog
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.tools.ui.StatusBarUtil
import com.selreno.hyt.wedate.view.custom.NoEmojiEditText
import com.selreno.hyt.wedate.view.custom.RoundImageView
import com.selreno.hyt.wedate.view.custom.datepickerview.DatePickerView
import com.selreno.hyt.wedate.view.custom.dialog.LoadingDialog
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.body.UIProgressResponseCallBack
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import www.dittor.chat.Pbct
import www.dittor.chat.Pbuser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RegisterInfoActivity : BaseActivity() {

    /**
     * Sent as the zone on registration and login, and the prefix "+86-" is stripped from the phone
     * returned by user/register.
     */
    private val phoneZone = "+86"

    /**
     * Read from the "intent_to_register" extra in initViews; the submit paths dereference it with
     * !!, so it must be present before any of them run.
     */
    private var registerInfo: RegisterInfo? = null

    private var loadingDialog: LoadingDialog? = null

    /**
     * Local path of the picked image, set only in onActivityResult; empty means no pick, which
     * blocks the phone flow and sends the isWxRegister flow down the headimgurl branch.
     */
    private var avatarPath = ""
    /**
     * File id taken from the first entry of the upload response, then passed to weChatRegister or
     * setUserAvatar2.
     */
    private var avatarFid = ""
    /**
     * Raw string from birthdayPicker; stays null until a date is chosen, and submitRegister
     * refuses to continue while it is empty.
     */
    private var birthday: String? = null
    /**
     * Holds "1" or "2" as set by the gender picker; fillRegisterInfo only fills the text view, so
     * a prefilled sex still needs a picker choice before submit passes.
     */
    private var gender: String? = null

    /**
     * Row order matters: onOptionsSelect maps the entry "男" to gender "1" and "女" to "2", so row 0
     * gives "1" and row 1 gives "2".
     */
    private val genderList = arrayListOf(PickerViewGender("男"), PickerViewGender("女"))

    private var genderPicker: com.bigkoo.pickerview.view.OptionsPickerView<PickerViewGender>? = null

    /**
     * Today as yyyy-MM-dd, used to open the birthday picker at today's midnight.
     */
    private lateinit var currentTime: String
    /**
     * Upper bound of the birthday picker, the current time in "yyyy-MM-dd HH:mm".
     */
    private lateinit var maxBirthday: String
    private lateinit var dateFormat: SimpleDateFormat

    private var isWxRegister = false

    /**
     * Inviter id from AppPrefs, 0 when no invite is stored; sent with both registration flows.
     */
    private var inviterUid: Long = 0
    private var birthdayPicker: DatePickerView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_register_info
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        initStatusBarColor()

        loadingDialog = LoadingDialog(this@RegisterInfoActivity, R.style.Loading_DialogStyle)
        // Must be set before the birthday row can be clicked, because that listener builds the
        // picker's start value from it.
        currentTime = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }

    private fun initStatusBarColor() {
        super.setStatusBarMode()
        StatusBarUtil.setStatusBarDark(this@RegisterInfoActivity, true)
        setNavigationColor(R.color.colorWhite)
    }

    override fun initListeners() {
        super.initListeners()

        (findViewCached(ViewIds.back) as ImageView).setOnClickListener {
            finish()
        }

        (findViewCached(ViewIds.add_img) as Button).setOnClickListener {
            openGalleryPicker()
        }

        (findViewCached(ViewIds.logo_in) as Button).setOnClickListener {
            submitRegister()
        }

        (findViewCached(ViewIds.gender_lay) as ConstraintLayout).setOnClickListener {
            hideSoftKeyboard()
            genderPicker?.show()
        }

        (findViewCached(ViewIds.birthday_lay) as ConstraintLayout).setOnClickListener {
            hideSoftKeyboard()
            // birthdayPicker is created in initViews, so this !! relies on initViews having run;
            // the picker opens at today 00:00.
            birthdayPicker!!.show("$currentTime 00:00")
        }
    }

    override fun initViews() {
        super.initViews()

        // The non-null cast means a missing extra throws here rather than leaving registerInfo
        // null.
        registerInfo = intent.getSerializableExtra("intent_to_register") as RegisterInfo
        isWxRegister = intent.getBooleanExtra("intent_to_register_wx", false)

        // Order matters: dateFormat must exist before maxBirthday is built, and maxBirthday before
        // initBirthdayPicker, which takes it as the latest allowed date.
        dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        maxBirthday = dateFormat.format(Date())

        initGenderPicker()
        initBirthdayPicker()

        fillRegisterInfo()

        // Read after the pickers and prefill, and used only when a registration request is sent.
        inviterUid = parseInviterUid()
    }

    /**
     * The stored value is a string; for example "1024" becomes 1024L, an absent key returns 0, and
     * non-numeric text makes toLong throw.
     */
    private fun parseInviterUid(): Long {
        var uid: Long = 0
        if (AppPrefs.contains("INVITE_REGISTER_UID")) {
            val temp = AppPrefs.get("INVITE_REGISTER_UID", "") as String
            uid = temp.toLong()
        }
        return uid
    }

    private fun setSexTextView(sex: String) {
        (findViewCached(ViewIds.input_sex) as TextView).text = sex
    }

    private fun initGenderPicker() {
        genderPicker = com.bigkoo.pickerview.builder.OptionsPickerBuilder(this@RegisterInfoActivity, object : com.bigkoo.pickerview.listener.OnOptionsSelectListener {

            // options1 is the row index into genderList; picking the second row sets gender to "2"
            // and shows "女".
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                when (genderList[options1].gender) {
                    "男" -> {
                        gender = "1"
                    }
                    "女" -> {
                        gender = "2"
                    }
                }
                // The label is updated even for a value the when does not match, though genderList
                // only holds the two handled entries.
                setSexTextView(genderList[options1].gender!!)
            }

        })
                .setOptionsSelectChangeListener(EmptyPickerListener)
                .setTitleBgColor(ContextCompat.getColor(this@RegisterInfoActivity, R.color.color_007efa))
                .setSubmitText("确定")
                .setCancelText("取消")
                .setCancelColor(ContextCompat.getColor(this@RegisterInfoActivity, R.color.white))
                .setSubmitColor(ContextCompat.getColor(this@RegisterInfoActivity, R.color.white))
                .setLineSpacingMultiplier(2f)
                .setContentTextSize(20).build()


        genderPicker?.setPicker(genderList)
    }

    private fun initBirthdayPicker() {
        // Dates are limited to the range from the lower bound in this call up to maxBirthday, so
        // future birthdays cannot be picked.
        birthdayPicker = DatePickerView(this@RegisterInfoActivity, object : DatePickerView.TimeSelectListener {
            override fun onTimeSelect(date: String) {
                // Keeps the picker's raw string for submit, while the view shows only the date
                // part produced by formatBirthday.
                birthday = date
                (findViewCached(ViewIds.input_birthday) as TextView).text = formatBirthday(date)
            }
        }, "1946-01-01 00:00", maxBirthday)
        // Wheels stop at their ends instead of wrapping around.
        birthdayPicker!!.setCyclic(false)
        birthdayPicker!!.setLabelVisible(false)
    }

    /**
     * No-op change listener; the gender picker has a single column, so there is nothing to link.
     */
    private object EmptyPickerListener : com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener {
        override fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {
            // 联动监听。
        }
    }

    /**
     * Accepts either a remote URL such as headimgurl or a local file path from the gallery; the
     * default avatar image is shown while loading and on failure.
     */
    private fun loadAvatar(url: String) {
        val requestOptions = RequestOptions()
                .placeholder(R.mipmap.img_def_avatar)
                .error(R.mipmap.img_def_avatar)
                .centerCrop()
        Glide.with(this@RegisterInfoActivity)
                .load(url)
                .apply(requestOptions)
                .into(findViewCached(ViewIds.avatar) as RoundImageView)
    }

    /**
     * Prefills from registerInfo. A sex of 1 shows "男", 2 shows "女", and anything else clears the
     * label; the gender field itself is left unset.
     */
    private fun fillRegisterInfo() {
        if (registerInfo != null) {
            if (!TextUtils.isEmpty(registerInfo!!.headimgurl)) {
                loadAvatar(registerInfo!!.headimgurl!!)
            }
            if (!TextUtils.isEmpty(registerInfo!!.nickname)) {
                (findViewCached(ViewIds.input_name) as NoEmojiEditText).setText(registerInfo!!.nickname.toString())
            }
            if (registerInfo!!.sex == 1) {
                setSexTextView("男")
            } else if (registerInfo!!.sex == 2) {
                setSexTextView("女")
            } else {
                setSexTextView("")
            }
        }
    }

    private fun getNickname(): String {
        return (findViewCached(ViewIds.input_name) as NoEmojiEditText).text.toString()
    }

    /**
     * 提交注册
     */
    private fun submitRegister() {
        // Checks run in this order: nickname, gender, birthday. The nickname check uses the
        // untrimmed text, so whitespace-only input passes here and is trimmed when sent.
        if (TextUtils.isEmpty(getNickname())) {
            showToast(this@RegisterInfoActivity, "请输入名称")
            return
        }
        if (TextUtils.isEmpty(gender)) {
            showToast(this@RegisterInfoActivity, "请选择性别")
            return
        }
        if (TextUtils.isEmpty(birthday)) {
            showToast(this@RegisterInfoActivity, "请设置生日")
            return
        }
        // There are four outcomes: isWxRegister with no pick sends headimgurl as the code, and
        // with a pick uploads it first. The phone flow with no pick shows a toast, and with a pick
        // registers.
        if (isWxRegister) {
            if (TextUtils.isEmpty(avatarPath)) {
                weChatRegister(registerInfo!!.headimgurl!!)
            } else {
                uploadAvatar(avatarPath)
            }
        } else {
            if (TextUtils.isEmpty(avatarPath)) {
                showToast(this@RegisterInfoActivity, "请设置头像")
            } else {
                registerByPhone()
            }
        }
    }

    /**
     * 手机号码注册
     */
    private fun registerByPhone() {

        // HttpRegisterResult is filled as the request body and serialized with Gson below.
        val registerBean = HttpRegisterResult()
        registerBean.setName(getNickname().trim())
        registerBean.setPassword(registerInfo!!.password)
        registerBean.setGender(Integer.parseInt(gender!!))
        // The birthday string is reformatted to the yyyy-MM-dd pattern before sending.
        registerBean.setBirthday(DateUtil.DateUtils.format(birthday, "yyyy-MM-dd"))
        registerBean.setZone(phoneZone)
        registerBean.setPhone(registerInfo!!.phone)
        registerBean.setMob(registerInfo!!.mob)
        // os and version are literal values, not read from the device or the package.
        registerBean.setOs("1")
        registerBean.setDevice(CommonUtils.getDeviceName())
        registerBean.setVersion("1.1.1")
        registerBean.setInviter(inviterUid.toInt())

        val params = Gson().toJson(registerBean)

        loadingDialog?.show()
        // The JSON is posted to user/register on Constant.siteUrl; loadingDialog was shown just
        // before and is cancelled in both callbacks.
        EasyHttp.post("user/register")
                .baseUrl(Constant.siteUrl)
                .upJson(params.toString())
                .removeAllParams()
                .accessToken(true)
                .execute(object : ProgressDialogCallBack<String>(null, false, true) {
                    // A success body is parsed as RegisterResult<RegisterBean>. With a message
                    // present, the phone is stripped of "+86-" (for example "+86-123" becomes
                    // "123") and used with the returned password to log in.
                    override fun onSuccess(result: String?) {
                        if (result != null) {
                            if (result!!.length > 0) {
                                var json: String? = result
                                val type = object : TypeToken<RegisterResult<RegisterBean>>() {}.type
                                try {
                                    val registerResult = Gson().fromJson<RegisterResult<RegisterBean>>(json, type)
                                    if (registerResult != null) {
                                        if (registerResult.message != null) {
                                            val phone = registerResult.message!!.phone.replace("+86-", "")
                                            val password = registerResult.message!!.password
                                            // The login continues asynchronously after the dialog
                                            // is cancelled below; doPhoneLogin cancels it again
                                            // when it finishes.
                                            connectToServer2(phone, phoneZone, password)
                                        } else {
                                            showToast(this@RegisterInfoActivity, registerResult.message.toString())
                                        }
                                    }
                                } catch (e: Exception) {
                                    // If the body does not parse as a RegisterResult, it is read
                                    // as HttpRegisterError; the message "auth" shows a
                                    // verification-code error, and any other message is shown as
                                    // is.
                                    val err = Gson().fromJson(json, HttpRegisterError::class.java)
                                    if (err != null) {
                                        if (err!!.message == "auth") {
                                            showToast(this@RegisterInfoActivity, "验证码错误")
                                        } else {
                                            showToast(this@RegisterInfoActivity, err!!.message.toString())
                                        }
                                    }
                                }

                            }
                        }
                        loadingDialog?.cancel()
                    }

                    override fun onError(e: ApiException?) {
                        super.onError(e)
                        showToast(this@RegisterInfoActivity, "error:" + e)
                        loadingDialog?.cancel()
                    }
                })
    }

    /**
     * Resets the presenter before connecting. The result is handled on the UI thread, where the
     * connect listener is cleared first, then it either logs in or resets again on failure.
     */
    private fun connectToServer2(phone: String, zone: String, password: String) {
        ChatPresenter.reset()
        ChatPresenter.getInstance().connectToServer(object : ResultCallback {
            override fun onResult(succeeded: Boolean) {
                runOnUiThread {
                    ChatPresenter.getInstance().clearConnectListener()
                    if (succeeded) {
                        doPhoneLogin(phone, zone, password)
                    } else {
                        showToast(this@RegisterInfoActivity, "网络连接失败，请稍后再试")
                        ChatPresenter.reset()
                    }
                }
            }
        })
    }

    private fun doPhoneLogin(phone: String, zone: String, password: String) {
        ChatPresenter.getInstance().doLoginByPhonePassword(phone, zone, password, object : ProtoSendCallback<Pbuser.LoginResponse>() {
            override fun onSucceeded(sequence: Long, result: Pbuser.LoginResponse?) {
                super.onSucceeded(sequence, result)
                // Only a response whose sequence equals Constant.sequenceA and whose result is
                // non-null is acted on; anything else shows a login failure and resets the
                // presenter.
                if (sequence == Constant.sequenceA && result != null) {
                    when (result.status) {
                        // On success, the user is stored in APP, in the user DAO, in the presenter
                        // uid and in AppPrefs before the avatar upload begins.
                        Pbct.Errors.None -> {
                            //登录服务器成功
                            APP.setUserInfo(result.user)
                            APP.getInstance()?.userDao?.insertOrReplace(DataConverter.toDBUser(result.user))
                            ChatPresenter.getInstance().setUid(result.user.uid)
                            AppPrefs.put(Constant.UID_NAME, result.user.uid)
                            AppPrefs.put(Constant.TOKEN_NAME, result.token)
                            AppPrefs.put(Constant.PHONE_NUMBER_NAME, phone)
                            AppPrefs.put(Constant.PHONE_ZONE, zone)
                            AppPrefs.put(Constant.FIRST_LOGIN, false)
                            uploadAvatar(avatarPath)
                            // Returning skips the cancel below, so the dialog stays up through the
                            // upload until goToMain cancels it.
                            return
                        }
                        Pbct.Errors.Internal -> {
                            showToast(this@RegisterInfoActivity, "服务器错误")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.Unknown -> {
                            showToast(this@RegisterInfoActivity, "未知错误")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.Param -> {
                            showToast(this@RegisterInfoActivity, "参数错误")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.Token -> {
                            showToast(this@RegisterInfoActivity, "Token错误")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.NotFound -> {
                            showToast(this@RegisterInfoActivity, "此账号未注册")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.NotAllow -> {
                            showToast(this@RegisterInfoActivity, "操作不允许")
                            ChatPresenter.reset()
                        }
                        else -> {
                            showToast(this@RegisterInfoActivity, "未知错误：" + result.status)
                            ChatPresenter.reset()
                        }
                    }
                } else {
                    showToast(this@RegisterInfoActivity, "登录失败")
                    ChatPresenter.reset()
                }
                loadingDialog?.cancel()
            }

            override fun onError(errorCode: Int, message: String?) {
                super.onError(errorCode, message)
                ChatPresenter.reset()
                showErrorMessage(this@RegisterInfoActivity, errorCode)
            }
        })
    }

    /**
     * Finishing this activity removes it from the back stack, so Back from MainActivity does not
     * return to registration.
     */
    private fun goToMain() {
        startActivity(Intent(this@RegisterInfoActivity, MainActivity::class.java))
        finish()
        loadingDialog?.cancel()
    }

    private fun openGalleryPicker() {
        // Request code 188 must match the branch in onActivityResult. One image is picked, cropped
        // to 1:1 and compressed.
        PictureSelector.create(this@RegisterInfoActivity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_QQ_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .compress(true)// 是否压缩 true or false
                .isGif(true)// 是否显示gif图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .setOutputCameraPath(MediaFileUtils.getPictureDir(this@RegisterInfoActivity))
                .enableCrop(true)// 是否裁剪 true or false
                .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .freeStyleCropEnabled(false)
                .compress(true)
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(false)// 是否显示gif图片
                .forResult(188)
    }

    /**
     * Only RESULT_OK with code 188 is handled; a cancelled pick leaves avatarPath unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                188 -> {
                    // Index 0 is read directly, relying on the single-select and minimum-one
                    // settings of the picker.
                    val selectList = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                    DebugLog.error("--->> take photo path:" + selectList[0].path)
                    var path: String
                    val media = selectList[0]
                    // Path choice: cropped but not compressed uses cutPath, any compressed result
                    // uses compressPath, and otherwise the original path is used. So an image that
                    // was both cropped and compressed yields compressPath.
                    if (media.isCut && !media.isCompressed) {
                        // 裁剪过
                        path = media.cutPath
                    } else if (media.isCompressed || media.isCut && media.isCompressed) {
                        // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                        path = media.compressPath
                    } else {
                        // 原图
                        path = media.path
                    }
                    loadAvatar(path)
                    // Setting avatarPath changes which branch submitRegister takes on the next
                    // submit.
                    avatarPath = path
                }
            }
        }
    }

    /**
     * The parse reads only the leading yyyy-MM-dd part of the picker's "yyyy-MM-dd HH:mm" string,
     * so formatting it again drops the time.
     */
    private fun formatBirthday(birthday: String): String {
        if (TextUtils.isEmpty(birthday)) {
            return ""
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val calendar = Calendar.getInstance()
        calendar.time = sdf.parse(birthday)
        return sdf.format(calendar.time)
    }

    private fun weChatRegister(wxCode: String) {
        loadingDialog?.show()
        // This local value shadows the field: the birthday string becomes a timestamp via the
        // yyyy-MM-dd pattern and is narrowed to Int for the request.
        val birthday = DateUtil.DateUtils.toTimestamp(birthday, "yyyy-MM-dd").toInt()
        val code = registerInfo!!.code
        val phone = registerInfo!!.phone
        val zone = phoneZone
        val mob = registerInfo!!.mob
        val password = registerInfo!!.password
        val sex = Integer.parseInt(gender!!)
        // wxCode is either registerInfo.headimgurl or, after uploadAvatar, the uploaded file id;
        // the other values come from registerInfo, the pickers and the nickname field.
        ChatPresenter.getInstance().weChatMobLogin(birthday, inviterUid, code, phone, zone, mob, password,
                sex, getNickname().trim(), wxCode, object : ProtoSendCallback<Pbuser.LoginResponse>() {
            override fun onSucceeded(sequence: Long, result: Pbuser.LoginResponse?) {
                super.onSucceeded(sequence, result)
                // Responses with another sequence or a null result produce no action here.
                if (sequence == Constant.sequenceA && result != null) {
                    when (result.status) {
                        // The stored state matches the phone-login success path, but this path
                        // goes straight to MainActivity without a separate avatar call.
                        Pbct.Errors.None -> {
                            APP.setUserInfo(result.user)
                            APP.getInstance()?.userDao?.insertOrReplace(DataConverter.toDBUser(result.user))
                            ChatPresenter.getInstance().setUid(result.user.uid)
                            AppPrefs.put(Constant.UID_NAME, result.user.uid)
                            AppPrefs.put(Constant.TOKEN_NAME, result.token)
                            AppPrefs.put(Constant.PHONE_NUMBER_NAME, phone)
                            AppPrefs.put(Constant.PHONE_ZONE, zone)
                            AppPrefs.put(Constant.FIRST_LOGIN, false)
                            goToMain()
                        }
                        else -> {
                            ChatPresenter.reset()
                            showToast(this@RegisterInfoActivity, "注册失败:" + result.status)
                            loadingDialog?.cancel()
                        }
                    }
                }
            }

            override fun onError(errorCode: Int, message: String?) {
                super.onError(errorCode, message)
                // The loading dialog is cancelled here, so the user can submit again.
                showErrorMessage(this@RegisterInfoActivity, errorCode)
                loadingDialog?.cancel()
            }
        })
    }

    /**
     * Computes the upload percent by multiplying before dividing to keep integer precision, for
     * example 512 of 2048 bytes gives 512*100/2048 = 25.
     */
    private class UploadProgressCallback : UIProgressResponseCallBack() {
        override fun onUIResponseProgress(currentSize: Long, totalSize: Long, progress: Boolean) {
            val percent = currentSize * 100 / totalSize
        }
    }

    /**
     * Posts the file as the multipart field "file". On success, the first returned fid is sent to
     * weChatRegister or setUserAvatar2 depending on the flow; an empty file list continues
     * nowhere.
     */
    private fun uploadAvatar(filePath: String) {
        val file = File(filePath)
        val callBack = UploadProgressCallback()
        EasyHttp.post(Constant.fileDirName)
                .params("file", file, file.getName(), callBack)
                .timeStamp(true)
                .accessToken(true)
                .execute(object : ProgressDialogCallBack<String>(null, true, true) {
                    override fun onSuccess(json: String?) {
                        val result = JSON.parseObject(json, UploadFileResult::class.java)
                        if (result.getFiles().size > 0) {
                            avatarFid = result.getFiles().get(0).fid
                            if (isWxRegister) {
                                weChatRegister(avatarFid)
                            } else {
                                setUserAvatar2(avatarFid)
                            }
                        }
                    }

                    override fun onError(e: ApiException?) {
                        super.onError(e)
                        showToast(this@RegisterInfoActivity, "上传头像失败:" + e)
                    }
                })
    }

    /**
     * Attaches the uploaded fid to the account logged in by doPhoneLogin; only a None status with
     * the expected sequence reaches MainActivity.
     */
    private fun setUserAvatar2(fid: String) {
        ChatPresenter.getInstance().setUserAvatar(fid, object : ProtoSendCallback<Pbuser.UserSetInfoResponse>() {
            override fun onSucceeded(sequence: Long, result: Pbuser.UserSetInfoResponse?) {
                super.onSucceeded(sequence, result)
                if (sequence == Constant.sequenceA && result != null) {
                    val status = result.status
                    if (status != null) {
                        when (status) {
                            Pbct.Errors.None -> {
                                goToMain()
                            }
                            else -> showToast(this@RegisterInfoActivity, "设置头像失败")
                        }
                    } else {
                        showToast(this@RegisterInfoActivity, "设置头像失败")
                    }
                }
            }

            override fun onError(errorCode: Int, message: String?) {
                super.onError(errorCode, message)
                showErrorMessage(this@RegisterInfoActivity, errorCode)
            }
        })
    }

    private fun hideSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when the input method is active and the focused view still
        // has a window token.
        if (imm.isActive && currentFocus != null) {
            if (currentFocus!!.windowToken != null) {
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any connect listener left by connectToServer2, so a late connection result is not
        // delivered to this activity.
        ChatPresenter.getInstance().clearConnectListener()
    }

    /**
     * Created lazily on the first lookup and kept for the activity's lifetime.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var v = viewCache!!.get(id)
        // A null result is cached too, but because null also means a cache miss, that id is looked
        // up again on every call.
        if (v == null) {
            v = findViewById(id)
            viewCache!!.put(id, v)
        }
        return v
    }
}
