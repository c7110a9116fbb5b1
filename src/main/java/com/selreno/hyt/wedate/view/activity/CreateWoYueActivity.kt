/*
 * Collects the fields of a new group-activity post (title, start time, sign-up deadline, place,
 * privacy type, people range, options, description and up to three images), checks them and sends
 * a create request. initData builds the dialogs and registers for EventBus, initViews reads the
 * category from the launching intent and builds the pickers, and initListeners wires each widget
 * to a field. The chosen place arrives separately through LocationResult. Publishing runs
 * publishPost, then uploadImage once per image, then uploadAndPublish, which on success sends
 * invites, opens PublishWoYueActivity, stores a time window in AppPrefs, adds a calendar event and
 * finishes. The publish button is disabled on click, and validation failures and reported errors
 * enable it again.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.CreateWyData
import com.selreno.hyt.wedate.bean.PickerViewPeople
import com.selreno.hyt.wedate.bean.UploadFileResult
import com.selreno.hyt.wedate.bean.WyDataResult
import com.selreno.hyt.wedate.bean.bus.ShareLocation
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.CalendarUtils
import com.selreno.hyt.wedate.tools.DateUtil
import com.selreno.hyt.wedate.tools.DebugLog
import com.selreno.hyt.wedate.tools.InputLengthFilter
import com.selreno.hyt.wedate.tools.KeyboardUtils
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.tools.sensitive.SensitiveWordChecker
import com.selreno.hyt.wedate.view.adapter.recycler.ImageListAdapter
import com.selreno.hyt.wedate.view.custom.NoEmojiEditText
import com.selreno.hyt.wedate.view.custom.dialog.DaySelectDialog
import com.selreno.hyt.wedate.view.custom.dialog.LoadingDialog
import com.selreno.hyt.wedate.view.custom.dialog.PrivacyTypeDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_create_wo_yue.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import www.dittor.chat.Pbct
import www.dittor.chat.Pbwy

/**
 * Acts as the click listener for its own views, and onClick dispatches on the view id.
 */
class CreateWoYueActivity : BaseActivity(), View.OnClickListener {

    /**
     * Tracks whether the advanced "setting" layout is shown; only the option click in onClick
     * flips it.
     */
    private var optionExpanded = false
    /**
     * Three-column picker: minimum count, a one-entry placeholder column, and maximum count.
     */
    private var peopleCountPicker: com.bigkoo.pickerview.view.OptionsPickerView<PickerViewPeople>? = null
    /** 时间选择器 */
    private var timePicker: com.bigkoo.pickerview.view.TimePickerView? = null
    /** true: 当前时间选择器选择的是约局开始时间 */
    private var dealTimeSelecting = false
    /** mode select deal time */
    private var timeSelectMode = false
    /**
     * Shown from publishPost until the request finishes or fails; its key listener consumes the
     * back key.
     */
    private var loadingDialog: LoadingDialog? = null
    /** 添加帖子的图片列表 */
    private var imageAdapter: ImageListAdapter? = null
    private var pickerDialog: DaySelectDialog? = null
    /** select dialog */
    private var typeDialog: PrivacyTypeDialog? = null

    /** 约局开始时间 */
    private var startTimestamp = 0
    /** 城市ID */
    private var cityId = 0
    /**
     * Set only by LocationResult and sent as Float in CreateWyData.
     */
    private var latitude = 0f
    private var longitude = 0f
    /** min people */
    private var minPeople = 0
    /** max people */
    private var maxPeople = 0
    /**
     * 1 when switch_friend is on, 0 otherwise; it starts at 0 to match an unchecked switch.
     */
    private var friendFlag = 0
    /** 报名结束时间(成团时间) */
    private var dealTimestamp = 0
    /** select theme */
    private val themeRequestCode = 22
    /** select invite friend */
    private val inviteRequestCode = 235
    /** 接收用户选择的主题名字 */
    private var theme = ""
    /** 接收主题大类 */
    private var groupName = ""
    /** 约谱详细地址 */
    private var address = ""
    /** 地点标题 */
    private var title = ""
    /** 帖子隐私类型 */
    private var postType = Pbwy.PostTypes.PT_None
    /** 帖子的性别类型 */
    private var genderType = Pbwy.GenderTypes.GT_All
    /** 费用支付情况 */
    private var payMode = "1"
    /** 是否允许分享 */
    private var allowFlag = "1"
    /** 是否接送 */
    private var shuttleFlag = "0"
    /** 约谱地址 */
    private var addressArea = ""
    /** 加入约谱类型 */
    private var joinType = Pbct.JoinTypes.JT_None
    /** 约谱的详细介绍 */
    private var description = ""
    /**
     * Local paths of the chosen images; addImage hides the add button at three entries, so the UI
     * stops at three.
     */
    private var imagePaths = ArrayList<String>()
    /**
     * Server file ids collected by uploadImage in the order the uploads finish, which need not
     * match the order of imagePaths.
     */
    private var uploadedFids = ArrayList<String>()
    /**
     * Both option lists hold counts 2 through 50, so index i holds the value i + 2 (49 entries
     * each).
     */
    private var minPeopleOptions = ArrayList<PickerViewPeople>()
    private var maxPeopleOptions = ArrayList<PickerViewPeople>()
    /** Default people number option. */
    private val defaultPeopleOption = arrayListOf(PickerViewPeople(0))
    /** Wo Yue Invite users. */
    private var inviteUids = ArrayList<Long>()

    /** 拼接后的沃约大类日期标题 */
    private var fullGroupName = ""
    /** 拼接后的日期前缀 */
    private var datePrefix = ""

    /**
     * Registers this activity with EventBus so LocationResult can receive ShareLocation events;
     * onDestroy unregisters it.
     */
    override fun initData(intent: Bundle?) {
        super.initData(intent)
        setStatusBarMode()

        // register event bus
        EventBus.getDefault().register(this)

        // 初始化单选按钮
        val sex_select: RadioButton = all_sex
        // The checked radio buttons match the field defaults genderType GT_All and payMode "1", so
        // the UI and the data agree before the user touches them.
        sex_select.isChecked = true
        val pay_select: RadioButton = my_pay
        pay_select.isChecked = true

        // 备注编辑框清除焦点
        val edit_note :EditText = note
        edit_note.clearFocus()
        typeDialog = PrivacyTypeDialog(this, R.style.dialog)
        pickerDialog = DaySelectDialog(this, R.style.dialog)
        loadingDialog = LoadingDialog(this, R.style.Loading_DialogStyle)
        loadingDialog?.setCanceledOnTouchOutside(false)
        // 加载中屏蔽返回键
        loadingDialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                event!!.repeatCount == 0
            } else {
                false
            }
        }
        InputLengthFilter.setMaxLength(24, current_theme)
    }

    /**
     * The category from the launching intent is required: when it is empty, the method returns
     * before the city, pickers, image list and time picker are built, so those fields stay null
     * and their ?. calls do nothing.
     */
    override fun initViews() {
        super.initViews()

        groupName = intent.getStringExtra("intent_to_create_wy_post_theme")
        if (TextUtils.isEmpty(groupName)) return

        val title: TextView = tv_title
        // For a category G, the header reads "创建G局".
        title.text = "创建$groupName" + "局"

        // 加载城市ID
        loadCityId()

        // 成团人数选择器
        initPeopleCountPicker()

        // 图片列表
        initImageList()

        // 时间选择器
        initTimePicker()
    }

    /**
     * Each listener only writes into a field or opens a picker. Nothing is sent until publishPost
     * reads those fields.
     */
    override fun initListeners() {
        super.initListeners()

        val clickListener = this
        tv_back.setOnClickListener(clickListener)
        woyue_theme.setOnClickListener(clickListener)
        time.setOnClickListener(clickListener)
        location.setOnClickListener(clickListener)
        btn_type.setOnClickListener(clickListener)
        btn_invite.setOnClickListener(clickListener)
        peoples.setOnClickListener(clickListener)
        option.setOnClickListener(clickListener)
        btn_publish.setOnClickListener(clickListener)
        // Maps the checked gender radio id to genderType; unknown ids leave the previous value.
        object_select.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.all_sex -> genderType = Pbwy.GenderTypes.GT_All
                R.id.man -> genderType = Pbwy.GenderTypes.GT_Male
                R.id.woman -> genderType = Pbwy.GenderTypes.GT_Female
            }
        }

        // "0" for the AA radio and "1" for self-pay. The string goes into WyDataResult.pay.
        radio_pay.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.aa_pay -> payMode = "0"
                R.id.my_pay -> payMode = "1"
            }
        }

        switch_friend.setOnCheckedChangeListener { compoundButton, b ->
            friendFlag = if (b) 1 else 0
        }

        // String flags "1"/"0" are used here and for allowFlag, unlike the Int friendFlag; they
        // feed WyDataResult.
        switch_transfer.setOnCheckedChangeListener { compoundButton, b ->
            shuttleFlag = if (b) "1" else "0"
        }

        // Puts the time picker into deadline mode. Clearing dealTimeSelecting skips the start-time
        // branch of the select callback, and the callback reads timeSelectMode only when the user
        // confirms, so setting it after show() is enough.
        regtime.setOnClickListener {
            dealTimeSelecting = false
            timePicker?.show()
            timeSelectMode = true
        }

        switch_allow.setOnCheckedChangeListener { compoundButton, b ->
            allowFlag = if (b) "1" else "0"
        }

        // Checked means join by application (JT_Apply); unchecked goes back to JT_None.
        switch_apply.setOnCheckedChangeListener { compoundButton, b ->
            joinType = if (b) Pbct.JoinTypes.JT_Apply else Pbct.JoinTypes.JT_None
        }

        // 隐私等级选择框
        typeDialog?.setListener(object : PrivacyTypeDialog.OnPrivacyTypeListener {
            // Dialog indices 0 to 3 set both the label and postType. Any other value changes
            // nothing, so postType stays PT_None and publishPost refuses the post.
            override fun onTypeSelected(type: Int) {
                when (type) {
                    0 -> {
                        current_type.text = "私密局"
                        postType = Pbwy.PostTypes.PT_NoOne
                    }
                    1 -> {
                        current_type.text = "好友局"
                        postType = Pbwy.PostTypes.PT_Friends
                    }
                    2 -> {
                        current_type.text = "公开局"
                        postType = Pbwy.PostTypes.PT_All
                    }
                    3 -> {
                        current_type.text = "陌生局"
                        postType = Pbwy.PostTypes.PT_NonFriends
                    }
                }
            }
        })

        // Opens a single-image gallery pick; the result comes back in onActivityResult under
        // request code 188.
        image_add.setOnClickListener { openGalleryPicker() }

        note.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            // Keeps description equal to the whole current note text and shows its character count
            // in edit_length.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                if (charSequence != null) {
                    description = charSequence.toString()
                }
                edit_length.text = charSequence.toString().length.toString()
            }
        })

        // 标题
        val nessEdit: NoEmojiEditText = current_theme
        // The title field drives theme: a flagged title is cleared instead of stored, so theme
        // holds only text that passed the checker, or "".
        nessEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Clearing a flagged title fires this listener again with empty text, and that
                // second call empties theme as well.
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    val isSensitive = SensitiveWordChecker.getInstance().hasSensitiveWord(charSequence.toString(), 1)
                    if (isSensitive) {
                        showToast(this@CreateWoYueActivity, "标题含有敏感词")
                        val edit: NoEmojiEditText = current_theme
                        edit.setText("")
                    } else {
                        // theme is updated only for non-empty text that passed the sensitive-word
                        // check.
                        theme = charSequence.toString()
                    }
                } else {
                    theme = ""
                }
            }
        })
    }

    /**
     * A null view or an unlisted id does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_back -> finish()
            R.id.woyue_theme -> {
                startActivityForResult(Intent(this, CustomThemeActivity::class.java), themeRequestCode)
            }
            // Puts the time picker into start-time mode. If timeSelectMode is still true after a
            // rejected deadline pick, the next confirmed date runs through both branches: it
            // becomes the start and then also the deadline, because a deadline equal to the start
            // is accepted.
            R.id.time -> {
                /** 选择时间 */
                dealTimeSelecting = true
                timePicker?.show()
                KeyboardUtils().hideKeyboard(this)
            }
            R.id.location -> {
                /** 地址快捷选择 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and up, only the permissions not yet granted are requested; when
                    // all are granted, LocationActivity opens at once. Below API 23, permissions
                    // are granted at install, so it opens directly.
                    val permissions = ArrayList<String>()
                    // run time permission
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    }
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    }
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(android.Manifest.permission.READ_PHONE_STATE)
                    }
                    if (permissions.isNotEmpty()) {
                        // request permission.
                        AndPermission.with(this)
                                .runtime()
                                .permission(permissions.toTypedArray())
                                .onGranted {
                                    // Opened with startActivity, not for a result, so nothing
                                    // returns through onActivityResult; the location fields change
                                    // only in LocationResult.
                                    startActivity(Intent(this, LocationActivity::class.java))
                                }
                                .onDenied {
                                    showToast(this, R.string.handle_need_permission)
                                }
                                .start()
                    } else {
                        // start activity directly
                        startActivity(Intent(this, LocationActivity::class.java))
                    }
                } else {
                    startActivity(Intent(this, LocationActivity::class.java))
                }
                KeyboardUtils().hideKeyboard(this)
            }
            R.id.btn_type -> {
                typeDialog?.show()
                KeyboardUtils().hideKeyboard(this)
            }
            // The chosen user ids come back in onActivityResult and replace inviteUids.
            R.id.btn_invite -> {
                startActivityForResult(Intent(this, SelectUserActivity::class.java), inviteRequestCode)
            }
            R.id.peoples -> {
                // select people number
                peopleCountPicker?.show()
            }
            R.id.option -> {
                // toggle option layout
                if (!optionExpanded) {
                    // Expanding shows the setting layout and swaps the arrow to "up"; collapsing
                    // hides it with GONE, so it takes no space, and swaps back.
                    val linearLayout: ConstraintLayout = setting
                    linearLayout.visibility = View.VISIBLE
                    val btn_up: ImageView = option_down
                    btn_up.background = getDrawable(R.mipmap.btn_mainbar_up)
                    optionExpanded = true
                } else {
                    val linearLayout: ConstraintLayout = setting
                    linearLayout.visibility = View.GONE
                    val btn_up: ImageView = option_down
                    btn_up.background = getDrawable(R.mipmap.btn_mainbar_down)
                    optionExpanded = false
                }
            }
            // The button is disabled before publishPost runs so repeated taps do not start a
            // second request; the failure paths in publishPost, uploadImage and uploadAndPublish
            // enable it again.
            R.id.btn_publish -> {
                /** 发布沃约 */
                btn_publish.isEnabled = false
                publishPost()
            }
        }
    }

    /**
     * Builds the people picker. Its initial selection (2, 0, 2) points at index 2, showing 4 in
     * both columns. minPeople and maxPeople are written only when the user confirms, so they stay
     * 0 until then.
     */
    private fun initPeopleCountPicker() {
        for (i in 2..50) {
            minPeopleOptions.add(PickerViewPeople(i))
        }
        for (i in 2..50) maxPeopleOptions.add(PickerViewPeople(i))
        peopleCountPicker = com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, com.bigkoo.pickerview.listener.OnOptionsSelectListener { options1, options2, options3, v ->
            people.text = minPeopleOptions[options1].num.toString() + "人成局，最多" + maxPeopleOptions[options3].num + "人"
            minPeople = minPeopleOptions[options1].num
            maxPeople = maxPeopleOptions[options3].num
        }).setOptionsSelectChangeListener(com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener { option1, option2, option3 ->
            if (minPeopleOptions[option1].num > maxPeopleOptions[option3].num) {
                var maxIndex = 0
                for (i in 0 until maxPeopleOptions.size) {
                    if (minPeopleOptions[option1].num == maxPeopleOptions[i].num) {
                        maxIndex = i
                    }
                }
                peopleCountPicker?.setSelectOptions(option1, option2, maxIndex)
            }
        }).setTitleBgColor(ContextCompat.getColor(this, R.color.color_007efa)).setTitleText("选择人数")
                .setTitleColor(ContextCompat.getColor(this, R.color.white)).setCancelText("取消")
                .setCancelColor(ContextCompat.getColor(this, R.color.white)).setSubmitText("确定")
                .setSubmitColor(ContextCompat.getColor(this, R.color.white)).setSelectOptions(2, 0, 2).build()
        // The three lists are given as separate, unlinked columns; the middle one only holds
        // defaultPeopleOption.
        peopleCountPicker?.setNPicker(minPeopleOptions, defaultPeopleOption, maxPeopleOptions)
    }

    /** 初始化帖子图片列表 */
    private fun initImageList() {
        imageAdapter = ImageListAdapter(this, imagePaths)
        image_recy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        image_recy.adapter = imageAdapter
        // Nested scrolling is turned off so this horizontal list does not take part in the
        // parent's nested scrolling.
        image_recy.isNestedScrollingEnabled = false

        imageAdapter?.setListener(object : ImageListAdapter.ImageActionListener {
            override fun onImageRemove(position: Int) {
                removeImage(position)
            }
        })
    }

    /** Gallery picker */
    private fun openGalleryPicker() {
        PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .theme(R.style.picture_QQ_style)
                .maxSelectNum(1)
                .minSelectNum(1) // 最小选择数量
                .imageSpanCount(4) // 每行显示个数
                .selectionMode(1). // 多选 or 单选
                previewImage(true).// 是否可预览图片
                compress(true).// 是否压缩
                isGif(true).isCamera(true).// 是否显示拍照按钮
                isZoomAnim(true).// 图片选择缩放效果
                setOutputCameraPath(MediaFileUtils.getPictureDir(this)).//自定义拍照保存路径
                enableCrop(false).// 是否裁剪
                withAspectRatio(1, 1).// 裁剪比例 例如 16:9 3:2 3:4 1:1 可自定义
                freeStyleCropEnabled(false).// 裁剪框是否可拖拽
                compress(true).// 是否压缩 true or false
                glideOverride(160, 160).// glide 加载宽高
                isGif(false).// 是否显示gif图片
                forResult(188)
    }

    /** publish woyue post */
    private fun publishPost() {
        if(TextUtils.isEmpty(theme)) {
            showToast(this, "请输入标题")
            btn_publish.isEnabled = true
            return
        }
        // Rejects a title made only of spaces, such as "   ", which passes the plain empty check
        // above.
        if (TextUtils.isEmpty(theme.trim())) {
            showToast(this, "请输入标题")
            btn_publish.isEnabled = true
            return
        }
        if (startTimestamp == 0) {
            showToast(this, "请设置时间")
            btn_publish.isEnabled = true
            return
        }
        if (TextUtils.isEmpty(address)) {
            showToast(this, "请选择地点")
            btn_publish.isEnabled = true
            return
        }
        if (postType == Pbwy.PostTypes.PT_None) {
            showToast(this, "请选择约局类型")
            btn_publish.isEnabled = true
            return
        }
        // The picker's lowest value is 2, so a count below 2 means the picker was never confirmed
        // (both start at 0).
        if (minPeople < 2 || maxPeople < 2) {
            showToast(this, "请设置人数")
            btn_publish.isEnabled = true
            return
        }
        // The start-time pick also sets dealTimestamp to the same value, so the deadline is
        // non-zero whenever a start time exists.
        if (dealTimestamp == 0) {
            showToast(this, "请设置报名截止时间")
            btn_publish.isEnabled = true
            return
        }
        // Compares the new start with the two bounds stored after this user's previous successful
        // publish. If the stored bounds are 1000 and 2000, a start of 1500 is refused and 2001
        // passes. If either key is missing or either value is 0, the check is skipped.
        if (AppPrefs.contains("up_wy_registered_post_first_half_" + APP.getUserInfo()?.uid)) {
            if (AppPrefs.contains("up_wy_registered_post_after_half_" + APP.getUserInfo()?.uid)) {
                val firstHalfTime = AppPrefs.get("up_wy_registered_post_first_half_" + APP.getUserInfo()?.uid, 0L) as Long
                val afterHalfTime = AppPrefs.get("up_wy_registered_post_after_half_" + APP.getUserInfo()?.uid, 0L) as Long
                if (firstHalfTime != 0L && afterHalfTime != 0L) {
                    if (firstHalfTime <= startTimestamp && afterHalfTime >= startTimestamp) {
                        showToast(this, "您已有该时间段约局！")
                        btn_publish.isEnabled = true
                        return
                    }
                }
            }
        }
        // From here the loading dialog stays up until the create request succeeds or fails.
        loadingDialog?.show()
        if (imagePaths.size > 0) {
            // Clears ids from an earlier attempt so the completion count in uploadImage starts
            // from zero.
            uploadedFids.clear()
            for (i in 0 until imagePaths.size) {
                // Starts one upload per image at the same time; the last successful upload to
                // finish calls uploadAndPublish.
                uploadImage(imagePaths[i])
            }
        } else {
            // With no images, the post is created at once with an empty file id list.
            uploadAndPublish(ArrayList())
        }
    }

    /** create the post with the uploaded file ids */
    private fun uploadAndPublish(fileFids: ArrayList<String>) {
        val dataResult = WyDataResult()
        dataResult.pay = payMode
        dataResult.relay = allowFlag
        dataResult.shuttle = shuttleFlag
        dataResult.addrArea = addressArea
        fullGroupName = datePrefix + groupName
        val createWyData = CreateWyData(theme, groupName, startTimestamp, dealTimestamp, address, cityId,
                title, latitude, longitude, fullGroupName, postType, genderType, joinType, friendFlag,
                minPeople, maxPeople, description, fileFids, dataResult)
        ChatPresenter.getInstance().createWoYuePost(createWyData, object : ProtoSendCallback<Pbwy.WyCreatePostResponse>() {
            override fun onSucceeded(sequence: Long, data: Pbwy.WyCreatePostResponse?) {
                super.onSucceeded(sequence, data)
                // Only a response whose sequence equals Constants.sequenceA is handled; anything
                // else, or a null body, leaves the dialog and button as they are.
                if (sequence == Constants.sequenceA) {
                    if (data != null) {
                        if (data.status == Pbct.Errors.None) {
                            // fill gid to invite
                            inviteUsers(data.gid)
                            startActivity(Intent(this@CreateWoYueActivity, PublishWoYueActivity::class.java)
                                    .putExtra("intent_to_publish_woyue", data.gid)
                                    .putExtra("intent_to_publish_woyue_group_name", fullGroupName))
                            // Stores the lower and upper bounds derived from startTimestamp with
                            // 30 minutes, under keys per user; publishPost reads these keys for
                            // its clash check.
                            AppPrefs.put("up_wy_registered_post_first_half_" + APP.getUserInfo()!!.uid, DateUtil.DateUtils.subtractMinutes(startTimestamp, 30).toLong())
                            AppPrefs.put("up_wy_registered_post_after_half_" + APP.getUserInfo()!!.uid, DateUtil.DateUtils.addMinutes(startTimestamp, 30).toLong())
                            // Adds a calendar event once calendar permissions are granted,
                            // converting both stored second values to milliseconds, for example
                            // 1700000000 becomes 1700000000000. A denial only logs.
                            val permissions = arrayOf(Permission.WRITE_CALENDAR, Permission.READ_CALENDAR)
                            AndPermission.with(this@CreateWoYueActivity)
                                    .runtime()
                                    .permission(permissions)
                                    .onGranted {
                                        // permission granted.
                                        CalendarUtils.addEvent(this@CreateWoYueActivity, fullGroupName,
                                                description, address, startTimestamp.toLong() * 1000, 1000L * dealTimestamp)
                                    }
                                    .onDenied {
                                        DebugLog.error("--->> calendar: permissions failed.")
                                    }
                                    .start()
                            // finish runs right after the permission request starts, without
                            // waiting for its answer.
                            finish()
                        } else {
                            // A status other than None closes the loading dialog and shows the raw
                            // status value so the user can try again.
                            loadingDialog?.cancel()
                            showToast(this@CreateWoYueActivity, "status:" + data.status)
                            btn_publish.isEnabled = true
                        }
                    }
                }
            }

            // Transport or server errors close the dialog and enable the button again; the form
            // fields keep their values.
            override fun onError(errorCode: Int, errorMessage: String?) {
                super.onError(errorCode, errorMessage)
                showErrorMessage(this@CreateWoYueActivity, errorCode)
                loadingDialog?.cancel()
                btn_publish.isEnabled = true
            }
        })
    }

    /** upload photos */
    private fun uploadImage(filePath: String) {
        val file = File(filePath)
        com.zhouyou.http.EasyHttp.post(Constants.fileDirName)
                .params("file", file, file.name, null)
                .accessToken(true)
                .timeStamp(true)
                .execute(object : com.zhouyou.http.callback.ProgressDialogCallBack<String>(null, false, true) {
                    override fun onSuccess(s: String?) {
                        val result = com.alibaba.fastjson.JSON.parseObject(s, UploadFileResult::class.java)
                        if (result.files.size > 0) {
                            val fid = result.files[0].fid
                            uploadedFids.add(fid)
                            if (uploadedFids.size >= imagePaths.size) {
                                // uploading completed.
                                uploadAndPublish(uploadedFids)
                            }
                        }
                    }

                    // One failed upload closes the dialog and enables the button; the next publish
                    // clears uploadedFids and uploads every image again.
                    override fun onError(e: com.zhouyou.http.exception.ApiException?) {
                        super.onError(e)
                        loadingDialog?.cancel()
                        showToast(this@CreateWoYueActivity, e.toString())
                        btn_publish.isEnabled = true
                    }
                })
    }

    /**
     * Only gallery results with RESULT_OK and request code 188 add an image. The theme and invite
     * branches test resultCode against the request code constants.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == RESULT_OK) {
            if (requestCode == 188) {
                val selectList = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                DebugLog.error("--->> take photo path:" + selectList[0].path)
                val localMedia = selectList[0]

                // Picks the best path: cut but not compressed gives cutPath; any compressed result
                // gives compressPath; otherwise the original path.
                var path =
                /**
                 * 如果裁剪后并压缩了
                 * 以最终压缩结果为准
                 */
                if (localMedia.isCut && !localMedia.isCompressed) {
                    // 裁剪过
                    localMedia.cutPath
                } else if (localMedia.isCompressed || localMedia.isCut && localMedia.isCompressed) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    localMedia.compressPath
                } else {
                    // 原图
                    localMedia.path
                }
                addImage(path)
            }
        } else if (resultCode == themeRequestCode) {
            // theme selected.
            if (data != null) {
                theme = data.getStringExtra("theme_sub")
                groupName = data.getStringExtra("theme_cat")
            }
        } else if (resultCode == inviteRequestCode) {
            if (data != null) {
                // Each returned selection replaces earlier invitees. Every id string is parsed
                // with toLong, which throws on text that is not a number.
                inviteUids.clear()
                val inviteIds = data.getStringArrayListExtra("wy_invite_uid")
                inviteIds.forEach {
                    inviteUids.add(it.toLong())
                }
                invite_num.text = "已邀约" + inviteIds.size + "人"
            }
        }
    }

    /** add image path */
    private fun addImage(imagePath: String) {
        if (TextUtils.isEmpty(imagePath)) return
        imagePaths.add(imagePath)
        if (imagePaths.size >= 3) {
            image_add.visibility = View.GONE
        }
        image_recy.visibility = View.VISIBLE
        imageAdapter?.notifyDataSetChanged()
        image_num.text = "让别人发现你的美(" + imagePaths.size + "/3)"
    }

    /** remove image path */
    private fun removeImage(position: Int) {
        imagePaths.remove(imagePaths[position])
        imageAdapter?.notifyDataSetChanged()
        // Falling below three images brings the add button back; an empty list hides the image
        // row.
        if (imagePaths.size < 3) {
            image_add.visibility = View.VISIBLE
        }
        if (imagePaths.isEmpty()) {
            // gone
            image_recy.visibility = View.GONE
        }
        image_num.text = "让别人发现你的美(" + imagePaths.size + "/3)"
    }

    /** 初始化约局时间选择器 */
    private fun initTimePicker() {
        val defaultTime = Calendar.getInstance()
        defaultTime.add(Calendar.MINUTE, 10)
        val startTime = Calendar.getInstance()
        val endTime = Calendar.getInstance()
        endTime.add(Calendar.MONTH, 1)
        // 时间选择器
        val formatter = SimpleDateFormat("MM月dd日 HH:mm")
        val clockTime = SimpleDateFormat("yyyy-MM-dd HH:mm")
        timePicker = com.bigkoo.pickerview.builder.TimePickerBuilder(this, com.bigkoo.pickerview.listener.OnTimeSelectListener { date, _ ->
            if (dealTimeSelecting) {
                val time = formatter.format(date)
                val dayTime = SimpleDateFormat("MM月dd日")
                val dateString = dayTime.format(date)
                val weekDay = DateUtil.DateUtils.getWeekDay(date)
                // For example "05月20日" + "(" + weekday + ")"; uploadAndPublish later puts this in
                // front of the category name.
                datePrefix = dateString + "(" + weekDay + ")"
                // Start-time mode is cleared before validation, so after a rejected pick the user
                // must tap the time row again.
                dealTimeSelecting = false
                val selectTime = clockTime.format(date)
                val selectTimestamp = DateUtil.DateUtils.dateToTimestamp(selectTime, "yyyy-MM-dd HH:mm").toInt()
                // A start at or before the current second is rejected, and no field changes.
                if (selectTimestamp <= System.currentTimeMillis() / 1000) {
                    showToast(this@CreateWoYueActivity, "请选择正确的时间")
                    return@OnTimeSelectListener
                } else {
                    start_time.text = time + "(" + weekDay + ")"
                    startTimestamp = DateUtil.DateUtils.dateToTimestamp(selectTime, "yyyy-MM-dd HH:mm").toInt()
                    // Setting a new start also resets the deadline to it, so an earlier deadline
                    // can never end up after a later-moved start.
                    dealTimestamp = startTimestamp
                }
            }
            if (timeSelectMode) {
                // deal
                val dealTime = formatter.format(date)
                val weekDay = DateUtil.DateUtils.getWeekDay(date)
                val selectDealTime = clockTime.format(date)
                val selectDealTimestamp = DateUtil.DateUtils.dateToTimestamp(selectDealTime, "yyyy-MM-dd HH:mm").toInt()
                // The deadline may equal the start but not pass it. With start 1000, a deadline of
                // 1200 is rejected and timeSelectMode stays true; 1000 is accepted and clears the
                // mode.
                if (selectDealTimestamp > startTimestamp) {
                    showToast(this@CreateWoYueActivity, "请选择正确的时间")
                } else {
                    deal_time.text = dealTime + "(" + weekDay + ")"
                    dealTimestamp = DateUtil.DateUtils.dateToTimestamp(selectDealTime, "yyyy-MM-dd HH:mm").toInt()
                    timeSelectMode = false
                }
            }
        }).setDate(defaultTime).setRangDate(startTime, endTime).setType(booleanArrayOf(false, true, true, true, true, false))
                .setLabel("年", "月", "日", "时", "分", "秒").setTextXOffset(0, 0, 0, 0, 0, 0).isCyclic(false).build()
    }

    /** LocationEvent, 定位的事件 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LocationResult(data: ShareLocation) {
        val poiItem = data.item
        latitude = poiItem.latitude.toFloat()
        longitude = poiItem.longitude.toFloat()
        address = poiItem.detailAddress
        val code = poiItem.code
        cityId = (code.substring(0, 4) + "00").toInt()
        title = poiItem.title
        // Shown in the post as "city·district", for example "A·B".
        addressArea = poiItem.city + "·" + poiItem.district
        current_location.text = title
        MediaFileUtils.deleteFile(data.imgPath)
    }

    /**
     * Does nothing when no users were chosen. A success toast appears only for a sequenceA
     * response with status None; errors go through showErrorMessage.
     */
    private fun inviteUsers(gid: Long) {
        if (inviteUids.size > 0) {
            ChatPresenter.getInstance().wyPostInvite(gid, fullGroupName, inviteUids, object : ProtoSendCallback<Pbwy.WyInviteResponse>() {
                override fun onSucceeded(sequence: Long, data: Pbwy.WyInviteResponse?) {
                    super.onSucceeded(sequence, data)
                    if (sequence == Constants.sequenceA && data != null) {
                        if (data.status == Pbct.Errors.None) {
                            showToast(this@CreateWoYueActivity, "邀请成功")
                        }
                    }
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    super.onError(errorCode, errorMessage)
                    showErrorMessage(this@CreateWoYueActivity, errorCode)
                }
            })
        }
    }

    /** load city info */
    private fun loadCityId() {
        if (AppPrefs.contains("amp_locaion_city_id_" + APP.getUserInfo()?.uid)) {
            cityId = AppPrefs.get("amp_locaion_city_id_" + APP.getUserInfo()?.uid, 0) as Int
        }
    }

    /**
     * Unregisters from EventBus to match initData. The loading dialog is dismissed and released so
     * it does not outlive the activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_wo_yue
    }
}
