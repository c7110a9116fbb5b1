/*
 * Reads QR codes either live through an embedded ZXing barcode view or from one image picked from
 * the gallery. CaptureManager is created and told to decode in initData. Resume, pause,
 * save-state, permission and destroy callbacks are all passed on to it, so the scanner follows the
 * activity's lifecycle. A gallery pick returns to onActivityResult under request code 188, where
 * it is turned into a bitmap and decoded. handleScanResult then routes the decoded text by its
 * query parameters to a user, group-detail or group-invite screen, or otherwise to a web page.
 */
package com.selreno.hyt.wedate.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R
import android.graphics.BitmapFactory
import com.selreno.hyt.wedate.tools.DebugLog
import android.net.Uri
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.tools.QrCodeUtils
import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.NotFoundException
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_custom_zxing_capture.*

/**
 * 自定义布局的扫码页面
 */
class CustomCaptureActivity : BaseActivity() {

    // Stays null until initData runs, which is why every forwarded call uses ?.
    private var scanHelper : CaptureManager?=null
    private var barcodeView : DecoratedBarcodeView?=null
    private val scanSize = 600

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        barcodeView = zxing_barcode_scanner
        scanHelper = CaptureManager(this,barcodeView)
        // Takes scan options from the launching intent and restores any state saved in
        // onSaveInstanceState.
        scanHelper?.initializeFromIntent(intent,savedInstanceState)
        scanHelper?.decode()
    }

    override fun initViews() {
        super.initViews()
    }

    override fun initListeners() {
        super.initListeners()
        tv_ablum.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openGallery5()
            }
        })
        tv_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes false for the group extra and the current uid; the !! throws if no user
                // info is loaded.
                startActivity(Intent(this@CustomCaptureActivity, MyQRcodeActivity::class.java).putExtra("intent_to_my_qr_code_group", false).putExtra("intent_to_my_qr_code", APP.getUserInfo()!!.uid))
            }
        })

        tv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun getLayoutId()= R.layout.activity_custom_zxing_capture

    /**
     *  图片选择器
     */
    private fun openGallery5() {
        // Single-image picker; its result arrives in onActivityResult under request code 188,
        // which must match the check there.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_QQ_style) //主题样式(不设置为默认样式)
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .compress(true)// 是否压缩
                .isGif(true)// 是否显示gif图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .setOutputCameraPath(MediaFileUtils.getPictureDir(this))// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪
                .withAspectRatio(1,1)//除圆形以外的裁剪比例
                .freeStyleCropEnabled(false) // 裁剪框是否可拖拽
                .compress(true)// 是否压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(false)// 是否显示gif图片
                .forResult(188)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            var  pathFile: String
            // 图片、视频、音频选择结果回调
            val  selectList = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
            // 例如 LocalMedia 里面返回三种path
            // 1.media.getPath(); 为原图path
            // 2.media.getCutPath();为裁剪后path，需判断media.isCut();切勿直接使用
            // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();切勿直接使用
            // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
            DebugLog.error("--->> take photo path:" + selectList[0].path)

            // A cut but uncompressed image uses cutPath, any compressed image uses compressPath,
            // and otherwise the original path is used. For example, isCut true with isCompressed
            // true reaches the second branch and gives compressPath.
            pathFile = when{
                selectList[0].isCut && !selectList[0].isCompressed -> selectList[0].cutPath
                selectList[0].isCompressed || selectList[0].isCut && selectList[0].isCompressed -> selectList[0].compressPath
                else -> selectList[0].path
            }
            //从图片中识别二维码
            val bitmap = BitmapFactory.decodeFile(pathFile)
            // Format, checksum and not-found failures only print a stack trace, leaving the user
            // on the scanner with no message.
            try {
                val decodeResult = QrCodeUtils.decodeQrCode(bitmap)
                // A null decode result is ignored in the same way.
                if (decodeResult != null) {
                    handleScanResult(decodeResult.text)
                }
            } catch (e: FormatException) {
                e.printStackTrace()
            } catch (e: ChecksumException) {
                e.printStackTrace()
            } catch (e: NotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 处理扫描之后的结果
     */
    private fun handleScanResult(scanResult: String) {
        val scheme = Uri.parse(scanResult).getQueryParameter("scheme") //获取scheme协议头
        val host = Uri.parse(scanResult).getQueryParameter("host")   //获取host
        val groupType = Uri.parse(scanResult).getQueryParameter("groupType")
        // A uid that is missing or not a number becomes null, which sends the text to the web page
        // instead.
        val uid = Uri.parse(scanResult).getQueryParameter("uid")?.toLongOrNull()
        // A known groupType opens its screen with uid as the id, finishes the scanner and returns.
        // Unknown types fall through to opening the raw text as a web page. For example,
        // ?groupType=OpenWyGroup&uid=42 opens WoYueDetailActivity with id 42.
        if (groupType != null && uid != null) {
            when(groupType){
                "OpenUserInfo" ->{
                    startActivity(Intent(this@CustomCaptureActivity, UserDetailActivity::class.java).putExtra("intent_to_user_info_ui", uid.toLong()))
                    finish()
                    return
                }
                "OpenWyGroup"->{
                    startActivity(Intent(this@CustomCaptureActivity, WoYueDetailActivity::class.java).putExtra("intent_to_wy_detail_gid", uid.toLong()))
                    finish()
                    return
                }
                "OpenJoinGroup"->{
                    startActivity(Intent(this@CustomCaptureActivity, GroupInviteActivity::class.java).putExtra("intent_group_invite_gid", uid.toLong()))
                    finish()
                    return
                }
            }
        }
        //都不是则打开网页
        startActivity(Intent(this@CustomCaptureActivity, WebPageActivity::class.java).putExtra("HTTP_CONNECT_URL", scanResult))
    }

    override fun onResume() {
        super.onResume()
        // Resumes the barcode view, so the camera preview runs only while the activity is in the
        // foreground.
        scanHelper?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the barcode view so the camera is released while the activity is in the
        // background.
        scanHelper?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Stores scanner state that initializeFromIntent reads back on recreation.
        scanHelper?.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets CaptureManager react to the camera permission result it requested.
        scanHelper?.onRequestPermissionsResult(requestCode,permissions,grantResults)
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The barcode view sees each key first; only keys it does not consume reach the default
        // handling.
        return barcodeView!!.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets CaptureManager release its resources once the activity is destroyed.
        scanHelper?.onDestroy()
    }
}
