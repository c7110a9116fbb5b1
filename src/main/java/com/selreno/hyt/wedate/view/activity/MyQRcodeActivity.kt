/*
 * Shows a QR code for either a user or a group, chosen by intent extras, together with its name,
 * ID and avatar. It also offers saving/forwarding, WeChat sharing and copying the ID. initViews
 * resolves the profile: group info comes from ChatNetworkModel, and a user comes from the local
 * userDao or else from the server. createQrCode runs only after that data has loaded, so for
 * groups the groupType field is already set when the QR URL is built. Saving crops the on-screen
 * content_qr area into a bitmap, writes it to a file and hands it to ForwardingMessageActivity as
 * an image message. When write permission is missing, saving first asks for it and resumes from
 * onRequestPermissionsResult.
 */
package com.selreno.hyt.wedate.view.activity

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.ChatContent
import com.selreno.hyt.wedate.bean.MessageContent
import com.selreno.hyt.wedate.bean.ShareMessageBean
import com.selreno.hyt.wedate.bean.chatitem.ChatPicBean
import com.selreno.hyt.wedate.callback.GroupMembersLoadCallback
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.DebugLog
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.tools.QrCodeUtils
import com.selreno.hyt.wedate.tools.WxShareHelper
import com.selreno.hyt.wedate.view.custom.RoundImageView
import com.selreno.hyt.wedate.view.custom.avatar.AvatarLoader
import com.selreno.hyt.wedate.view.custom.dialog.LoadingDialog
import com.selreno.hyt.wedate.view.custom.dialog.QrCodeDialog
import com.selreno.hyt.wedate.view.model.ChatNetworkModel
import com.google.gson.Gson
import java.util.ArrayList
import java.util.Locale
import www.dittor.chat.Pbct
import www.dittor.chat.Pbgroup
import www.dittor.chat.Pbuser

class MyQRcodeActivity : BaseActivity(), View.OnClickListener {

    private var wxShare: WxShareHelper? = null
    private lateinit var loadingDialog: LoadingDialog

    private var shareDialog: QrCodeDialog? = null

    private var isGroup = false

    // 0: GT_None, 1: GT_Normal, 2: GT_Woyue
    private var groupType = 0

    /**
     * Holds a group id when isGroup is true, otherwise a user id. It is also the text copied by
     * the dialog's copy action.
     */
    private var uid = 0L
    private val networkModel = ChatNetworkModel()

    /**
     * Tags the storage permission request so onRequestPermissionsResult can recognise its own
     * result.
     */
    private val requestCode = 1
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        setStatusBarMode()

        wxShare = WxShareHelper(this)

        loadingDialog = LoadingDialog(this, R.style.dialog)
        // 二维码分享弹窗
        shareDialog = QrCodeDialog(this, R.style.dialog)
    }


    override fun initViews() {
        super.initViews()

        isGroup = intent.getBooleanExtra("intent_to_my_qr_code_group", false)
        uid = intent.getLongExtra("intent_to_my_qr_code", 0L)

        // With no id extra, nothing is loaded and no QR code is drawn, but the buttons stay wired.
        if (uid == 0L) {
            return
        }

        if (isGroup) {
            networkModel.queryGroupAvatarName(uid, object : GroupMembersLoadCallback {
                override fun onGroupMembersLoaded(status: Boolean, groupInfo: Pbgroup.GroupQueryInfoResponse?, avatars: ArrayList<String>?, names: String?) {

                    if (status) {
                        // When status is true, groupInfo and avatars are used without null checks.
                        findViewById<TextView>(R.id.note_name).text = groupInfo!!.group.name
                        findViewById<TextView>(R.id.id).text = "ID:$uid"
                        // Any other enum value leaves groupType at its previous value, which is 0
                        // unless set earlier.
                        when (groupInfo.group.gt) {

                            Pbgroup.GroupTypes.GT_Normal -> groupType = 1
                            Pbgroup.GroupTypes.GT_Woyue -> groupType = 2
                            Pbgroup.GroupTypes.GT_None -> groupType = 0
                            else -> {
                            }
                        }

                        // createQrCode is called after groupType is assigned, so the URL gets the
                        // matching group parameter.
                        loadAvatars(avatars!!.toTypedArray())
                        createQrCode(uid)
                    }
                }
            })



        } else {

            val dbUser = DBUser().setUid(uid)
            // The local user table is tried first; the network query runs only on a cache miss.
            val userInfo = APP.getInstance()?.userDao?.load(dbUser.uid)

            if (userInfo != null) {
                showUserInfo(DataConverter.toUserInfo(userInfo))
                createQrCode(uid)
            } else {
                ChatPresenter.getInstance().queryUserInfo(dbUser.uid, object : ProtoSendCallback<Pbuser.UserQueryInfoResponse>() {
                    override fun onSucceeded(seq: Long, data: Pbuser.UserQueryInfoResponse?) {
                        super.onSucceeded(seq, data)

                        // As elsewhere, only responses carrying Constants.sequenceA with non-null
                        // data and a None status update the screen.
                        if (seq == Constants.sequenceA && data != null) {

                            if (data.status == Pbct.Errors.None) {
                                showUserInfo(data.user)
                                createQrCode(uid)
                            }
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        showErrorMessage(this@MyQRcodeActivity, errorCode)
                    }
                })
            }
        }
    }

    private fun loadAvatars(avatars: Array<String>) {
        // Passes the member avatar URLs to AvatarLoader, along with the group id and followDao.
        AvatarLoader.with(this)
                .size(resources.getDimension(R.dimen.item_chat_avatar_width).toInt())
                .gap(3)
                .placeholder(R.mipmap.img_def_avatar)
                .gapColor(Color.parseColor("#E8E8E8"))
                .urls(*avatars)
                .groupId(uid)
                .store(APP.getInstance()?.followDao)
                .into(findViewById<RoundImageView>(R.id.avatar))
                .load()
    }


    private fun showUserInfo(userInfo: Pbct.UserInfo) {

        findViewById<TextView>(R.id.note_name).text = userInfo.name
        // Formats the ID with the default locale, e.g. uid 123 shows "ID:123".
        findViewById<TextView>(R.id.id).text = String.format(Locale.getDefault(), "ID:%d", userInfo.uid)

        // The default avatar image serves both as the placeholder while loading and as the
        // fallback on error.
        Glide.with(this)
                .load(MediaFileUtils.resolveUrl(userInfo.avatar))
                .apply(RequestOptions()
                        .placeholder(R.mipmap.img_def_avatar)
                        .error(R.mipmap.img_def_avatar)
                        .centerCrop())
                .into(findViewById<RoundImageView>(R.id.avatar)!!)
    }

    override fun initListeners() {
        super.initListeners()

        findViewById<TextView>(R.id.back).setOnClickListener(this)
        findViewById<Button>(R.id.save).setOnClickListener(this)
        findViewById<Button>(R.id.share).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.more).setOnClickListener(this)


        // Dialog actions: onAssign does nothing, onAllObjects copies the id to the clipboard, and
        // onAll saves the QR code.
        shareDialog?.setListener(object : QrCodeDialog.OnAssignListener {

            override fun onAssign() {
            }

            // 复制id
            override fun onAllObjects() {
                /**
                 * 复制成功后弹出成功通知
                 */
                //获取剪贴板管理器：
                val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

                // 创建普通字符型ClipData
                val mClipData = ClipData.newPlainText("uid", uid.toString())
                // 将ClipData内容放到系统剪贴板里。
                cm.primaryClip = mClipData

                showToast(this@MyQRcodeActivity, "复制成功")
            }

            // 保存
            override fun onAll() {
                // Goes through the same permission-checked path as the save button.
                checkStoragePermissionAndSave(this@MyQRcodeActivity)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> this.finish()

            R.id.save -> {
                checkStoragePermissionAndSave(this)
            }

            R.id.share -> {
                // Sharing captures the same content_qr area that saving uses. If WeChat is not
                // installed, only a toast is shown.
                if (wxShare!!.isWXAppInstall) {
                    val contentQr = findViewById<View>(R.id.content_qr)
                    val bitmap = captureView(contentQr)
                    wxShare!!.shareBitmap(0, 0, bitmap)
                } else {
                    showToast(this, "未安装微信程序")
                }
            }


            R.id.more -> {
                shareDialog?.show()
            }
        }
    }

    private fun checkStoragePermissionAndSave(activity: Activity) {
        // Only the write permission is checked, but both read and write are requested when it is
        // missing.
        val pl = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (pl != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        } else {
            forwardQrCode()
        }
    }

    private fun forwardQrCode() {

        val contentQr = findViewById<View>(R.id.content_qr)
        val bitmap = captureView(contentQr)
        // The returned file name, plus the bitmap's width and height, go into the picture bean
        // below.
        val fileName = MediaFileUtils.saveBitmap("QrShare", bitmap)

        val pic = ChatPicBean()
                .setFile(fileName)
                .setPw(bitmap.width)
                .setPh(bitmap.height)
                .setIsFire(false)
        // Builds a chat message of type 2 whose md field is the picture bean serialised to JSON.
        val message = MessageContent()
                .setMt(2)
                .setMd(Gson().toJson(pic))
                .setData("")
        val chatContent = ChatContent()
                .setContent(message)

        // Marks the forwarded content as a QR share from outside a chat, not a Woyue one.
        val shareMessageBean = ShareMessageBean()
                .setQR(true)
                .setWoYue(false)
                .setOutside(true)
                .setContent(chatContent)

        val intent = Intent(this, ForwardingMessageActivity::class.java)
        intent.putExtra("intent_to_share_message", shareMessageBean)
        startActivity(intent)
    }


    /**
     * Renders the whole window's decor view into its drawing cache, then crops out the target
     * view's rectangle using its on-screen location. For example, a 600x800 view at screen
     * position (40, 300) is cut from x=40, y=300 at 600 by 800. The cache is destroyed and
     * disabled afterwards, so each call renders anew.
     */
    private fun captureView(view: View): Bitmap {
        val w = window
        val dView = w.decorView
        dView.isDrawingCacheEnabled = true
        dView.buildDrawingCache()
        var bmp = dView.drawingCache
        if (bmp != null) {
            val width = view.width
            val height = view.height
            val loc = IntArray(2)
            view.getLocationOnScreen(loc)
            bmp = Bitmap.createBitmap(bmp,
                    loc[0].toInt(), loc[1].toInt(), width, height)
        }
        dView.destroyDrawingCache()
        dView.isDrawingCacheEnabled = false
        return bmp
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            this.requestCode -> {
                // Only grantResults[0] is checked. Its order follows the requested permissions
                // array, whose first entry is the read permission.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.error("==== >> onRequestPermissionsResult ok")
                    forwardQrCode()
                } else Toast.makeText(this, "截图失败,请开启权限！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun createQrCode(uid: Long) {
        if (uid == 0L) {
            return
        }

        val mScheme = getString(R.string.app_scheme)
        val mHost = getString(R.string.app_host)

        // This local shadows the field. Group type 1 gives "OpenJoinGroup", type 2 gives
        // "OpenWyGroup", any other group type gives "", and a user gives "OpenUserInfo".
        var groupType = ""

        if (isGroup) {
            if (this.groupType == 1) {
                groupType = "OpenJoinGroup"
            } else if (this.groupType == 2) {
                groupType = "OpenWyGroup"
            }
        } else {
            groupType = "OpenUserInfo"
        }

        // The query values are concatenated without encoding. For example, user 123 yields
        // "...&groupType=OpenUserInfo&uid=123". The encoded size argument is 400.
        val qrCode = QrCodeUtils.createQrCode("https://www.qrshare.example/share.html?scheme=" + mScheme +
                "&host=" + mHost +
                "&groupType=" + groupType +
                "&uid=" + uid, 400)

        findViewById<ImageView>(R.id.qrcode).setImageBitmap(qrCode)
    }


    override fun getLayoutId() = R.layout.activtity_my_qrcode
}
