/*
 * Runs one of two verification flows, picked by a boolean intent extra: identity mode takes two
 * camera photos, and video mode records a short clip or shows one named by the intent. Camera and
 * recorder results come back through onActivityResult, where the picking flags decide which slot
 * the new file fills. On submit, each file is posted with EasyHttp, the fids in the responses are
 * collected, and ChatPresenter receives them. A successful reply sets a result code with a boolean
 * extra and finishes the activity. One loading dialog is shared by all of these steps and is
 * cancelled on each early return, on an empty upload result, on an upload error, or just before
 * the presenter call.
 */
package com.selreno.hyt.wedate.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.Constants

import com.selreno.hyt.wedate.bean.UploadFileResult
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.DebugLog
import com.selreno.hyt.wedate.view.custom.RoundImageView
import com.selreno.hyt.wedate.view.custom.dialog.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.body.UIProgressResponseCallBack
import com.zhouyou.http.callback.DownloadProgressCallBack
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import com.yanzhenjie.permission.AndPermission
import www.dittor.chat.Pbct
import www.dittor.chat.Pbwy
import java.io.File

class VerifiedActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_verified
    }

    /**
     * Read once in initViews and never changed; it picks the visible layout section in setupMode
     * and which upload path the submit button takes.
     */
    private var isIdentityCert = false

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        setStatusBarMode()

        // This dialog is the one every submit step shows and cancels; all uses go through ?. so
        // they do nothing until it exists.
        loadingDialog = LoadingDialog(this, R.style.Loading_DialogStyle)

        relaxStrictMode()
    }

    override fun initViews() {
        super.initViews()
        // A missing extra gives false, so the screen opens in video mode.
        isIdentityCert = intent.getBooleanExtra("intent_to_identity_cert",false)

        setupMode(isIdentityCert)
    }


    override fun initListeners() {
        super.initListeners()

        findViewById<TextView>(R.id.back)?.setOnClickListener { finish() }
        findViewById<ConstraintLayout>(R.id.frontPhoto)?.setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.documentPhoto)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.record)?.setOnClickListener(this)
        findViewById<Button>(R.id.submit)?.setOnClickListener(this)

        // These preview buttons read the stored path when clicked, and the show*Uploaded methods
        // make them visible only after that path has been set.
        findViewById<Button>(R.id.btn_look_front)?.setOnClickListener {PictureSelector.create(this).themeStyle(R.style.picture_QQ_style).openExternalPreview(0,arrayListOf(LocalMedia().apply { path = frontPhotoPath }))}
        findViewById<Button>(R.id.btn_document_front)?.setOnClickListener {PictureSelector.create(this).themeStyle(R.style.picture_QQ_style).openExternalPreview(0,arrayListOf(LocalMedia().apply { path = documentPhotoPath }))}
        findViewById<Button>(R.id.btn_look_video)?.setOnClickListener { PictureSelector.create(this).externalPictureVideo(videoPath) }

        // Asks at runtime only for the permissions among storage, audio and camera that are not
        // yet held; below M there are no runtime permissions, so it records at once. A denial only
        // shows a toast.
        findViewById<TextView>(R.id.btn_renew)?.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permissions = ArrayList<String>()
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.RECORD_AUDIO)
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.CAMERA)
                }
                if (!permissions.isEmpty()) {
                    AndPermission.with(this).runtime()
                            .permission(permissions.toTypedArray())
                            .onGranted { recordVideo() }
                            .onDenied { showToast(this, R.string.handle_need_permission) }
                            .start()
                } else {
                    recordVideo()
                }
            } else {
                recordVideo()
            }

            // Set after the request is made, but the recorder result can only arrive after this
            // handler returns, so onActivityResult sees the flag as true. A denied permission
            // leaves it true with no recording started.
            pickingVideo = true
        }

        // Plays the file named by the intent extra inside videoDirectory, the one setupMode found
        // or downloaded, not a new recording.
        findViewById<ConstraintLayout>(R.id.btn_play_video)?.setOnClickListener {
            PictureSelector.create(this).externalPictureVideo(videoDirectory + "/" + videoFileName)
        }
    }

    /**
     * These record which photo slot the next camera result fills; onClick sets exactly one of the
     * photo flags and clears the other, and onActivityResult clears it after use.
     */
    private var pickingFrontPhoto = false
    private var pickingDocumentPhoto = false
    private var pickingVideo = false

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.frontPhoto->{
                requestCameraPermission()
                pickingFrontPhoto = true
                pickingDocumentPhoto = false
            }
            R.id.documentPhoto->{
                requestCameraPermission()
                pickingDocumentPhoto = true
                pickingFrontPhoto = false
            }
            R.id.record->{
                // When a video came in through the intent, tapping the image plays it, and a new
                // recording has to go through btn_renew.
                if (videoFromIntent){
                    val videoPath = videoDirectory + "/" + videoFileName
                    PictureSelector.create(this).externalPictureVideo(videoPath)
                }
                else recordVideoHandle()
            }
            R.id.submit->{
                // Each early return below cancels the dialog. Otherwise submitIdentity or
                // submitVideo cancels it, or a failed upload does.
                loadingDialog?.show()

                // Identity mode needs both photos before anything is uploaded.
                if(isIdentityCert){
                    if (TextUtils.isEmpty(frontPhotoPath) || TextUtils.isEmpty(documentPhotoPath))
                    {
                        loadingDialog?.cancel()
                        showToast(this, "请拍摄证件照")
                        return
                    }

                    // 只有是实名认证才是两张图片
                    frontPhotoPaths.clear()
                    // Cleared together with frontPhotoPaths so that fids from an earlier submit
                    // never count toward the two that submitIdentity waits for.
                    uploadedFids.clear()
                    frontPhotoPaths.add(frontPhotoPath)
                    frontPhotoPaths.add(documentPhotoPath)

                    // Both uploads start together. Each success adds its fid and calls
                    // submitIdentity, which waits until it holds two.
                    frontPhotoPaths.forEach { filePath->
                        uploadFile(false,filePath)
                    }
                }else{
                    // videoPath is set only by a recording made in this activity, so a video that
                    // came only from the intent leaves it empty and shows this toast.
                    if (TextUtils.isEmpty(videoPath)){
                        loadingDialog?.cancel()
                        showToast(this, "请拍摄视频")
                        return
                    }

                    uploadFile(true,videoPath)
                }

            }
            else->{}
        }
    }

    private var frontPhotoPath = ""
    private var documentPhotoPath = ""
    private var frontPhotoPaths = ArrayList<String>()

    /**
     * Filled by the upload callbacks with the front photo's fid at index 0, and read by
     * submitIdentity once it holds two.
     */
    private var uploadedFids = ArrayList<String>()

    /**
     * Glide puts the add-up mipmap in as both placeholder and error image, so a bad path still
     * shows that image. The preview button and the ok marker are revealed whether or not the load
     * succeeds.
     */
    private fun showFrontPhoto(path: String){
        Glide.with(this)
                .load(path)
                .apply(
                        RequestOptions()
                        .placeholder(R.mipmap.btn_meid_addup)
                        .error(R.mipmap.btn_meid_addup)
                        .dontAnimate()
                )
                .into(findViewById<RoundImageView>(R.id.frontPhoto_image))

        showFrontUploaded()
    }

    private fun showDocumentPhoto(path: String) {
        Glide.with(this)
                .load(path)
                .apply(
                        RequestOptions()
                        .placeholder(R.mipmap.btn_meid2_addup)
                        .error(R.mipmap.btn_meid2_addup)
                        .dontAnimate()
                )
                .into(findViewById<RoundImageView>(R.id.documentPhoto_image))

        showDocumentUploaded()
    }

    private var loadingDialog: LoadingDialog? = null

    /**
     * true shows the Authentication section with identity texts; false shows the
     * video_certification section and then looks for a video named by the intent.
     */
    private fun setupMode(cert:Boolean){
        if (cert){
            findViewById<TextView>(R.id.mtitle)?.text = getString(R.string.string_me_credit_real_name)
            findViewById<TextView>(R.id.desp_content)?.text = getString(R.string.desp_authentication)
            findViewById<TextView>(R.id.privacy_title)?.text = getString(R.string.privacy_title)
            findViewById<TextView>(R.id.privacy_content)?.text = getString(R.string.privacy_content)

            findViewById<ConstraintLayout>(R.id.Authentication)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.video_certification)?.visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.mtitle)?.text = getString(R.string.video_authentication)
            findViewById<TextView>(R.id.desp_content)?.text = getString(R.string.video_desp_authentication)
            findViewById<TextView>(R.id.privacy_title)?.text = getString(R.string.privacy_title_video)
            findViewById<TextView>(R.id.privacy_content)?.text = getString(R.string.privacy_content_video)

            findViewById<ConstraintLayout>(R.id.Authentication)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.video_certification)?.visibility = View.VISIBLE


            val videoName = intent.getStringExtra("intent_to_identity_video")
            videoFileName = videoName
            // An empty name hides the renew and play buttons and leaves a tap on the record image
            // starting a new recording.
            if (!TextUtils.isEmpty(videoFileName)) {

                setVideoButtonsVisible(true)
                videoFromIntent = true

                // 是否存在
                val path = videoDirectory + "/" + videoFileName
                val file = File(path)
                // A file left from an earlier visit is used at once; otherwise it is fetched from
                // cdnUrl and the thumbnail is set when the download completes.
                if (file.isFile && file.exists()) {
                    setVideoThumbnail(path)
                } else {
                    downloadVideo(videoFileName)
                }

            } else {
                setVideoButtonsVisible(false)
                videoFromIntent = false
            }


        }
    }



    /*******************************************************************************************************/
    //      from PictureSelect
    /******************************************************************************************************/
    private var selectList = ArrayList<LocalMedia>()


    /*******************************************************************************************************/
    //      Take Photo
    /******************************************************************************************************/
    private fun requestCameraPermission() {
        // Asks only for the missing storage or camera permissions; openCamera3 runs once all are
        // held, and a denial only shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = ArrayList<String>()
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA)
            }
            if (!permissions.isEmpty()) {
                AndPermission.with(this).runtime()
                        .permission(permissions.toTypedArray())
                        .onGranted{ openCamera3()}
                        .onDenied { showToast(this, R.string.handle_need_permission) }
                        .start()
            } else {
                openCamera3()
            }
        } else {
            openCamera3()
        }

    }

    private fun openCamera3() {
        // 188 is the request code that onActivityResult matches to route the photo result.
        PictureSelector.create(this).openCamera(PictureMimeType.ofImage()).forResult(188)
    }

    /*******************************************************************************************************/
    //      Record Video
    /******************************************************************************************************/
    private fun recordVideo() {
        // The recorder writes into this file through EXTRA_OUTPUT. videoOutputPath keeps its path
        // as a fallback for a result Intent that carries no data Uri.
        val uri = Uri.fromFile(createVideoFile())
        videoOutputPath = uri.path!!
        val intent = Intent()
        intent.action = "android.media.action.VIDEO_CAPTURE"
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // MediaStore reads the duration in seconds and the size in bytes, so the limits are 15 s
        // and 31457280 = 30 × 1024 × 1024 bytes.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15)
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 31457280L)
        startActivityForResult(intent, videoRequestCode)
    }

    private var videoPath  = ""
    private var videoOutputPath = ""

    private val videoRequestCode = 11324
    /**
     * Builds videoDirectory/VID_<current millis>.mp4 and creates the folder if it is missing; the
     * file itself is not created here.
     */
    private fun createVideoFile(): File {
        val timeTamp = System.currentTimeMillis()
        val file = File(videoDirectory + File.separator + "VID_" + timeTamp + ".mp4")
        file.parentFile?.mkdirs()
        return file
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed result is ignored, so any picking flag stays set until the next
        // pick overwrites it.
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                188->{
                    // Only index 0 is read here.
                    selectList = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>

                    // Path choice, traced: with neither flag set, the original path is kept; with
                    // isCut true and isCompressed false, cutPath is used; with isCompressed true,
                    // compressPath wins whether or not it was cut.
                    var path = selectList[0].path
                    DebugLog.error("--->> take photo path:$path")

                    if (selectList[0].isCut && !selectList[0].isCompressed) {
                        // 裁剪过
                         path = selectList[0].cutPath
                    }

                    if (selectList[0].isCompressed || (selectList[0].isCut && selectList[0].isCompressed)) {
                        // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准

                        path = selectList[0].compressPath

                    }

                    // onClick never leaves both flags true, so one photo result fills at most one
                    // slot.
                    if (pickingFrontPhoto){
                        frontPhotoPath = path
                        showFrontPhoto(frontPhotoPath)
                        pickingFrontPhoto = false
                    }

                    if (pickingDocumentPhoto){
                        documentPhotoPath = path
                        showDocumentPhoto(documentPhotoPath)
                        pickingDocumentPhoto = false
                    }
                }

                videoRequestCode->{
                    if (pickingVideo){
                        // The returned Uri's path, or else the file the camera was asked to write, is
                        // used as the local file for both the thumbnail and the upload.
                        videoPath = data?.data?.path ?: videoOutputPath

                        // getFrameAtTime with no time argument returns a representative frame,
                        // which is then shown on the record image.
                        val retriever = MediaMetadataRetriever()
                        retriever.setDataSource(videoPath)
                        val bitmap =  retriever.frameAtTime
                        retriever.release()


                        findViewById<ImageView>(R.id.record)?.setImageBitmap(bitmap)

                        showVideoUploaded()
                        // btn_play_video plays the intent video, so it is hidden once a new
                        // recording takes its place on screen.
                        findViewById<ConstraintLayout>(R.id.btn_play_video).visibility = View.GONE

                        pickingVideo = false
                    }
                }
            }
        }
    }

    /*******************************************************************************************************/
    //      Internal Handler
    /******************************************************************************************************/
    class UploadProgressListener internal constructor(): UIProgressResponseCallBack()
    {
        override fun onUIResponseProgress(len: Long, count: Long, done: Boolean) {
            // Percentage of bytes sent, for example 512 of 2048 gives 25.
            val  progress = len * 100 / count
        }
    }

    /**
     * Posts the file as the multipart part "file" to Constants.fileDirName with the token and
     * timestamp options on. The video flag decides whether submitVideo or submitIdentity follows,
     * and filePath is compared with frontPhotoPath to order the identity fids.
     */
    private fun uploadFile(video:Boolean, filePath:String){
        val file = File(filePath)
        val progressListener = UploadProgressListener()
        EasyHttp.post(Constants.fileDirName)
                .params("file", file, file.name, progressListener)
                .accessToken(true)
                .timeStamp(true)
                .execute(object : ProgressDialogCallBack<String>(null, true, true) {
                    override fun onSuccess(t: String?) {
                        // fastjson turns the response text into UploadFileResult; only the first
                        // entry's fid is used.
                        val uploadFileResult = com.alibaba.fastjson.JSON.parseObject(t, UploadFileResult::class.java)
                        // An empty file list closes the dialog, and nothing is submitted.
                        if (uploadFileResult.files.size > 0) {

                            if (video){
                                // 上传视频
                                videoFid = uploadFileResult.files[0].fid
                                submitVideo()
                            }else{
                                // 上传实名认证: the front photo's fid goes first
                                if (filePath == frontPhotoPath) uploadedFids.add(0, uploadFileResult.files[0].fid)
                                else uploadedFids.add(uploadFileResult.files[0].fid)
                                submitIdentity()
                            }
                        } else loadingDialog?.cancel()
                    }

                    override fun onError(e: ApiException?) {
                        super.onError(e)
                        loadingDialog?.cancel()
                        showToast(this@VerifiedActivity, "上传失败")
                    }
                })
    }

    /**
     * The three show*Uploaded methods use non-null findViewById results, so the layout must hold
     * these ids; each one reveals a preview button and an ok marker.
     */
    private fun showFrontUploaded(){

        val btnFront = findViewById<Button>(R.id.btn_look_front)
        btnFront.visibility = View.VISIBLE

        val upload =  findViewById<ConstraintLayout>(R.id.front_upload_ok)
        upload.visibility = View.VISIBLE
    }

    private fun showDocumentUploaded(){

        val btnDocument = findViewById<Button>(R.id.btn_document_front)
        btnDocument.visibility = View.VISIBLE

        val upload = findViewById<ConstraintLayout>(R.id.document_upload_ok)
        upload.visibility = View.VISIBLE
    }

    private fun showVideoUploaded(){
        val button = findViewById<Button>(R.id.btn_look_video)
        button.visibility = View.VISIBLE

        val upload = findViewById<ConstraintLayout>(R.id.video_upload_ok)
        upload.visibility = View.VISIBLE
    }

    /**
     * The renew and play buttons are always shown or hidden together.
     */
    private fun setVideoButtonsVisible(visible: Boolean) {

        if (visible) {
            findViewById<TextView>(R.id.btn_renew).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.btn_play_video).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.btn_renew).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.btn_play_video).visibility = View.GONE
        }
    }



    /**
     * Runs after each photo upload succeeds. It sends the request only once the second fid has
     * arrived, so both photos go out in one call. The front photo's fid is put first, whichever
     * upload finishes first.
     */
    private fun submitIdentity() {


        // Example: the document upload finishes first, so the list is [docFid] and this returns,
        // leaving the dialog up. Then the front upload adds at 0, giving [frontFid, docFid], and
        // the request is sent.
        if (uploadedFids.size >= 2) {
            loadingDialog?.cancel()

            ChatPresenter.getInstance().verificationUserIdCard(uploadedFids[0], uploadedFids[1], object :
                    ProtoSendCallback<Pbwy.WyUserSetIdcardResponse>() {
                override fun onSucceeded(sequenceA: Long, response: Pbwy.WyUserSetIdcardResponse?) {
                    super.onSucceeded(sequenceA, response)
                    // Success needs both a matching sequenceA and status None. Any other outcome
                    // shows a toast with the status, or null when there is no response, and the
                    // screen stays open.
                    if (sequenceA == Constants.sequenceA
                            && response != null  && response!!.status == Pbct.Errors.None) {

                        val intent = Intent().putExtra("me_id_card", true)
                        // Returns 0xf5 (245) with "me_id_card" set to true to the caller.
                        setResult(identityResultCode, intent)
                        finish()

                    } else {

                        showToast(this@VerifiedActivity, "提交失败:${response?.status}")
                    }
                }

                override fun onError(sequenceA: Int, errorMsg: String?) {
                    super.onError(sequenceA, errorMsg)
                    showErrorMessage(this@VerifiedActivity, sequenceA)
                }
            })

        }

    }

    /**
     * These result codes are 245 and 254 in decimal; the caller tells the two flows apart by them.
     */
    private val identityResultCode = 0xf5
    private val videoResultCode = 0xfe

    /**
     * Set by the video upload callback just before submitVideo reads it.
     */
    private var videoFid = ""

    /**
     * Runs only from a successful video upload. It uses the same success rule as submitIdentity
     * and returns 0xfe with "me_video" set to true.
     */
    private fun submitVideo() {
        loadingDialog?.cancel()

        ChatPresenter.getInstance().recordingImageVideo(videoFid, object :
                ProtoSendCallback<Pbwy.WyUserSetVideoResponse>() {
            override fun onSucceeded(sequenceA: Long, response: Pbwy.WyUserSetVideoResponse?) {
                super.onSucceeded(sequenceA, response)
                if (sequenceA == Constants.sequenceA
                        && response != null && response!!.status == Pbct.Errors.None) {

                    val intent = Intent().putExtra("me_video", true)
                    setResult(videoResultCode, intent)
                    finish()

                } else {

                    showToast(this@VerifiedActivity, "提交失败:${response?.status}")
                }
            }

            override fun onError(sequenceA: Int, errorMsg: String?) {
                super.onError(sequenceA, errorMsg)
                showErrorMessage(this@VerifiedActivity, sequenceA)
            }
        })

    }

    /**
     * Same permission handling as the btn_renew handler, and pickingVideo is set for the same
     * reason.
     */
    private fun recordVideoHandle(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = ArrayList<String>()
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO)
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA)
            }
            if (!permissions.isEmpty()) {
                AndPermission.with(this).runtime()
                        .permission(permissions.toTypedArray())
                        .onGranted { recordVideo() }
                        .onDenied { showToast(this, R.string.handle_need_permission) }
                        .start()
            } else {
                recordVideo()
            }
        } else {
            recordVideo()
        }

        pickingVideo = true
    }

    /**
     * Evaluated when the activity is constructed; recordings, downloads and the lookup of the
     * intent video all use this one folder.
     */
    private val videoDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WoYue"
    private var videoFromIntent = false
    private var videoFileName = ""

    private fun downloadVideo(videoName:String){

        // The video is saved under its own name in videoDirectory, so the existence check in
        // setupMode finds it on the next visit.
        EasyHttp.downLoad(Constants.cdnUrl + videoName)
                .savePath(videoDirectory)
                .saveName(videoName)
                .execute(object :DownloadProgressCallBack<String>(){
                    override fun onStart() {

                    }

                    override fun update(progress: Long, total: Long, done: Boolean) {
                        // Logs a percentage only, for example 300 of 1200 gives "25% ".
                        com.zhouyou.http.utils.HttpLog.i((progress * 100 / total).toString() + "% ")
                    }

                    override fun onComplete(t: String?) {
                        // The string given to onComplete is used as the local file path for the
                        // thumbnail.
                        setVideoThumbnail(t!!)
                    }

                    override fun onError(e: ApiException?) {
                       showToast(this@VerifiedActivity,"下载视频失败")
                    }

                })

    }

    /**
     * Reads one frame from the file on disk and shows it on the record image; the retriever is
     * released before the bitmap is set.
     */
    private fun setVideoThumbnail(path:String){
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(path)
        val bitmap =  retriever.frameAtTime
        retriever.release()
        findViewById<ImageView>(R.id.record)?.setImageBitmap(bitmap)
    }



    /**
     * Called from initData, so it runs before recordVideo hands a file Uri to the recorder app.
     * setVmPolicy replaces the VM policy with one built from a fresh builder.
     */
    private fun relaxStrictMode(){
        /*7.0的手机上运行时处理:FileUriExposedException*/
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

}
