/*
 * Shows the current user's avatar full screen and lets the user replace it from the camera or the
 * gallery, or save it to storage. The "more" button opens an ImageActionDialog. Both the camera
 * and the gallery return under request code 188, and onActivityResult picks the final file path
 * and uploads it over HTTP while a progress bar takes the image's place. The returned file id is
 * then sent through ChatPresenter, and on success the stored user row, APP.userInfo and an
 * EventBus event are updated and the image is reloaded. Leaving by the back button or the back key
 * sets RESULT_OK only when a MeInfoActivity is on ActivityStack.
 */
package com.selreno.hyt.wedate.view.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.UploadFileResult
import com.selreno.hyt.wedate.bean.bus.ModifyMyInfoBus
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.ActivityStack
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.DebugLog
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.view.custom.dialog.ImageActionDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import www.dittor.chat.Pbct
import www.dittor.chat.Pbuser

/**
 * 查看头像
 */
class AvatarDetailsActivity : BaseActivity() {

    /**
     * Created in initData and reused for every press of "more". initListeners attaches its
     * listener with a safe call, so if the dialog were still null at that point, no action would
     * ever be wired.
     */
    private var optionsDialog: ImageActionDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_avatar_details

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        optionsDialog = ImageActionDialog(this@AvatarDetailsActivity, R.style.dialog)
    }

    override fun initViews() {
        super.initViews()
        // Requires APP.userInfo to be set before this screen opens; a null value throws here.
        loadAvatar(CommonUtils.toDownloadUrl(APP.userInfo!!.avatar))
    }

    override fun initListeners() {
        super.initListeners()
        // Same rule as onKeyDown: RESULT_OK with the launching intent is set only when
        // ActivityStack holds a MeInfoActivity, otherwise finishing leaves the default result.
        findViewById<TextView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val ac = ActivityStack.getInstance().getActivity(MeInfoActivity::class.java)
                if (ac != null) {
                    setResult(RESULT_OK, intent)
                }
                finish()
            }
        })

        findViewById<TextView>(R.id.more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                optionsDialog!!.show()
            }
        })

        optionsDialog?.setListener(object : ImageActionDialog.ImageActionListener {
            override fun onTakePhoto() {
                // Below API 23 permissions are granted at install time, so the camera opens
                // directly. From M on, only the missing storage and camera permissions are
                // requested; the camera opens from onGranted, and a denial shows a toast instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val permissions = ArrayList<String>()
                    if (ActivityCompat.checkSelfPermission(this@AvatarDetailsActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                    if (ActivityCompat.checkSelfPermission(this@AvatarDetailsActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.CAMERA)
                    }
                    if (permissions.isNotEmpty()) {
                        com.yanzhenjie.permission.AndPermission.with(this@AvatarDetailsActivity).runtime().permission(*permissions.toTypedArray<String>()).onGranted(object : com.yanzhenjie.permission.Action<List<String>> {
                            override fun onAction(data: List<String>) {
                                openCamera2()
                            }
                        }).onDenied(object : com.yanzhenjie.permission.Action<List<String>> {
                            override fun onAction(data: List<String>) {
                                showToast(this@AvatarDetailsActivity, R.string.handle_need_permission)
                            }
                        }).start()
                    } else {
                        openCamera2()
                    }
                } else {
                    openCamera2()
                }
            }

            override fun onAlbum() {
                openGallery2()
            }

            // Writes the bitmap currently shown in the avatar view through MediaFileUtils under
            // the "WoYue" name, then shows a success toast.
            override fun onSave() {
                val imageView = findViewById<ImageView>(R.id.avatar)
                val bitmapDrawable = imageView.drawable as BitmapDrawable
                MediaFileUtils.saveBitmap("WoYue", bitmapDrawable.bitmap)
                Toast.makeText(this@AvatarDetailsActivity, "保存成功", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Placeholder and error both use the default avatar, so a failed download or a bad URL still
     * leaves an image in place; dontAnimate turns off Glide's transition when the image is
     * replaced after an upload.
     */
    private fun loadAvatar(url: String) {
        val options = RequestOptions()
                .placeholder(R.mipmap.img_def_avatar)
                .error(R.mipmap.img_def_avatar)
                .dontAnimate()
        Glide.with(this).load(url).apply(options).into(findViewById<ImageView>(R.id.avatar))
    }

    /**
     * Shares request code 188 with openGallery2, so both sources go through one branch in
     * onActivityResult; no crop or compression options are set here.
     */
    private fun openCamera2() {
        PictureSelector.create(this@AvatarDetailsActivity)
            .openCamera(PictureMimeType.ofImage())
            .forResult(188)
    }

    private fun openGallery2() {

        // Exactly one image can be chosen (min and max 1). It is cropped to a fixed 1:1 frame that
        // cannot be dragged and is then compressed; where a setter is called twice, the later call
        // is the one that stands, so GIFs end up disabled.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_QQ_style)
                .maxSelectNum(1)
                .minSelectNum(1) // 最小选择数量
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .compress(true)
                .isGif(true)
                .isCamera(true)
                .isZoomAnim(true)
                .setOutputCameraPath(MediaFileUtils.getPictureDir(this))
                .enableCrop(true)// 是否裁剪
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .compress(true)
                .glideOverride(160, 160)
                .isGif(false)
                .forResult(188)
    }

    @SuppressWarnings("unchecked")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks return here, so an upload starts only on RESULT_OK with code
        // 188.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == 188) {
            // Only the first entry is used, matching the single-image limit of the selector.
            val selectList = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
            DebugLog.error("--->> take photo path:" + selectList[0].path)
            val media = selectList[0]
            var path: String
            // Compression wins over cropping. For example, a gallery image that was cropped and
            // then compressed has both flags true and uploads compressPath; a cropped-only image
            // uploads cutPath; with neither flag set, the original path is used.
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
            uploadAvatar(path)
        }
    }

    /**
     * The avatar is hidden and the progress bar shown until the upload ends; the progress
     * callback's done branch restores both views on success, and onError restores them on failure.
     */
    private fun uploadAvatar(filePath: String) {
        val file = File(filePath)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        val avatarView = findViewById<ImageView>(R.id.avatar)
        avatarView.visibility = View.GONE
        val callback = object : com.zhouyou.http.body.UIProgressResponseCallBack() {
            override fun onUIResponseProgress(progress: Long, total: Long, done: Boolean) {
                // Multiplying before dividing keeps Long precision; for example, 512 of 2048 bytes
                // gives 100*512/2048 = 25, whereas dividing first would give 0 until the upload
                // finished.
                val pro = (100 * progress / total).toInt()
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.progress = pro
                if (done) {
                    progressBar.progress = 100
                    progressBar.visibility = View.GONE
                    val avatarView = findViewById<ImageView>(R.id.avatar)
                    avatarView.visibility = View.VISIBLE
                }
            }
        }

        // Posted as the multipart field "file" with an access token and a timestamp. The JSON
        // reply is parsed into UploadFileResult, and the first file id becomes the new avatar
        // name; an empty files list ends the flow with no toast.
        com.zhouyou.http.EasyHttp.post(Constants.fileDirName)
                .params("file", file, file.name, callback)
                .accessToken(true)
                .timeStamp(true)
                .execute(object : com.zhouyou.http.callback.ProgressDialogCallBack<String>(null, true, true) {
            override fun onSuccess(t: String?) {
                DebugLog.error("=====upload==onSuccess=>>t:" + t)
                val result = com.alibaba.fastjson.JSON.parseObject(t, UploadFileResult::class.java)
                if (result.files.size > 0) {
                    val fid = result.files[0].fid
                    updateAvatarRemote(fid)
                }
            }

            override fun onError(e: com.zhouyou.http.exception.ApiException?) {
                super.onError(e)
                // On the success path the progress callback's done branch resets these views, so
                // the error path must reset them itself.
                progressBar.visibility = View.GONE
                avatarView.visibility = View.VISIBLE
                showToast(this@AvatarDetailsActivity, e.toString())
            }
        })
    }

    /**
     * Sends the new file id to the chat server. The reply is inspected only when the code equals
     * Constants.sequenceA and the data is non-null, and only status Pbct.Errors.None updates the
     * local copy.
     */
    private fun updateAvatarRemote(avatarName: String) {
        ChatPresenter.getInstance().setUserAvatar(avatarName, object : ProtoSendCallback<Pbuser.UserSetInfoResponse>() {
            override fun onSucceeded(code: Long, data: Pbuser.UserSetInfoResponse?) {
                super.onSucceeded(code, data)
                DebugLog.error("======>>setUserAvatar onSucceeded code:" + code)
                if (code == Constants.sequenceA
                        && data != null) {
                    DebugLog.error("======>>setUserAvatar onSucceeded status:" + data.status)
                    if (data.status == Pbct.Errors.None) {
                        updateLocalUserAvatar(avatarName)
                        showToast(this@AvatarDetailsActivity, "修改成功")
                    } else {
                        showToast(this@AvatarDetailsActivity, "statu:" + data.status)
                    }
                }
            }

            override fun onError(errorCode: Int, errorData: String?) {
                super.onError(errorCode, errorData)
                showErrorMessage(this@AvatarDetailsActivity, errorCode)
                DebugLog.error("======>>setUserAvatar onErrorMessage errorCode:$errorCode")
            }
        })
    }

    /**
     * Loads the current user's row by uid. If the row exists, it writes the new avatar, replaces
     * APP.userInfo with a converted copy and posts ModifyMyInfoBus. The view reloads from the new
     * name whether or not the row was found.
     */
    private fun updateLocalUserAvatar(avatar: String) {
        val myInfo = APP.userInfo!!
        val app = APP.instance
        val dbUser = app?.userDao?.load(myInfo.uid)
        if (dbUser != null) {
            dbUser.avatar = avatar
            APP.instance?.userDao?.update(dbUser)
            val userInfo = DataConverter.toUserInfo(dbUser)
            APP.userInfo = userInfo
            org.greenrobot.eventbus.EventBus.getDefault().post(ModifyMyInfoBus("REQUEST_OK", Constants.sequenceA.toInt()))
        }
        loadAvatar(CommonUtils.toDownloadUrl(avatar))
    }

    /**
     * The hardware back key follows the back button's result rule, then defers to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val ac = ActivityStack.getInstance().getActivity(MeInfoActivity::class.java)
            if (ac != null) {
                setResult(RESULT_OK, intent)
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
