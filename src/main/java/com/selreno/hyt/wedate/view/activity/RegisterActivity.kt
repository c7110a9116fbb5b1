/*
 * Collects a phone number, SMS verification code and password, then takes one of three paths
 * chosen by intent extras. Plain registration passes the hashed password to RegisterInfoActivity.
 * Binding mode asks UdpClient whether the number is already bound and otherwise forwards the
 * wcuserResult profile. Password mode changes the password through ChatPresenter or resets it over
 * HTTP. SMS codes are requested through SMSSDK, and a registered EventHandler either starts a
 * countdown on the code button or restores it. Password results go to loadingDialog, whose
 * listener finishes the screen on success and re-enables the submit button on failure.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.FrogetPasswordResult
import com.selreno.hyt.wedate.bean.RegisterInfo
import com.selreno.hyt.wedate.bean.StateResult
import com.selreno.hyt.wedate.bean.WcuserResult
import com.selreno.hyt.wedate.bean.WxBindPhoneResult
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.network.udp.UdpClient
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.Md5Utils
import com.selreno.hyt.wedate.tools.ui.StatusBarUtil
import com.selreno.hyt.wedate.view.custom.dialog.ModifyPasswordDialog
import com.google.gson.Gson

import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.io.Serializable
import java.util.concurrent.TimeUnit

import www.dittor.chat.Pbct
import www.dittor.chat.Pbuser

class RegisterActivity : BaseActivity() {

    //倒计时
    private var disposable: Disposable? = null
    /**
     * Read from the intent in initViews. When true, the submit button runs checkPhoneBound and the
     * back button opens GuideActivity before finishing.
     */
    private var bindingPhone = false
    /**
     * Read only when modPassword is true. True routes the submit through modifyPassword
     * (ChatPresenter); false routes it through resetPassword (HTTP).
     */
    private var forgetPasswordMode = false
    /**
     * Every later use dereferences this with !!, so it has to be created before the listeners and
     * password calls run.
     */
    private var loadingDialog: ModifyPasswordDialog? = null
    private var modPassword = false
    /**
     * Assigned only in binding mode, and read only by startWxRegisterInfo, which is reached only
     * when bindingPhone is true.
     */
    private var wcuserResult: WcuserResult? = null
    /**
     * Starting value for the countdown text, which runs from 60s down to 0s.
     */
    private var countdownSeconds: Int = 60 //倒计时秒数
    /**
     * Copied from the input when tv_timer is clicked. sendVerificationCode uses this copy, not the
     * field's current text.
     */
    private var phone = ""
    private var bindingToken = ""
    private var eventHandler: EventHandler? = null

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        setNavigationColor(R.color.colorWhite)
        StatusBarUtil.setStatusBarDark(this, true)

        // The listener is attached to this dialog in initListeners only if the dialog already
        // exists at that point.
        loadingDialog = ModifyPasswordDialog(this, R.style.dialog)
    }

    override fun getLayoutId(): Int =
        R.layout.activity_register

    override fun initViews() {
        super.initViews()
        // The two modes are read independently. If both extras are true, password mode runs second
        // and overwrites the button text and title set for binding.
        bindingPhone = intent.getBooleanExtra("intent_to_binding_phone_state", false)
        modPassword = intent.getBooleanExtra("intent_to_mod_password", false)
        when {
            bindingPhone -> {
                findViewById<Button>(R.id.btn_register).text = getString(R.string.Binding)
                val title = getString(R.string.string_bangding_tel)
                setPhoneTitle(title)
                bindingToken = intent.getStringExtra("intent_to_binding_phone_toke")
                wcuserResult = intent.getSerializableExtra("intent_to_binding_phone_wcuser") as WcuserResult
            }
        }
        if (modPassword) {//is modPassword
            // Only meaningful inside password mode, so it is read here and nowhere else.
            forgetPasswordMode = intent.getBooleanExtra("intent_to_forget_password_state", false)
            findViewById<Button>(R.id.btn_register).text = getString(R.string.del_frined_group_ok)
            val title = getString(R.string.string_modefiy_pw)
            setPhoneTitle(title)
        }
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<ImageView>(R.id.back).setOnClickListener {// 直接跳到首页
            if (bindingPhone) {
                startActivity(Intent(this@RegisterActivity, GuideActivity::class.java))
                finish()
            } else {
                finish()
            }


        }
        if (loadingDialog != null) {
            // b is the outcome passed to showCallback. True closes the screen; false re-enables
            // the submit button that was disabled before the request, so the user can retry.
            loadingDialog!!.setListener { b ->
                if (b) {
                    loadingDialog?.cancel()
                    this@RegisterActivity.finish()
                } else {
                    findViewById<Button>(R.id.btn_register).isEnabled = true
                    loadingDialog?.cancel()
                }
            }
        }
        findViewById<Button>(R.id.btn_register).setOnClickListener {
            // The checks stop at the first failure, so only one toast appears, and every mode has
            // to pass all of them. The password needs at least 8 characters: "abcd1234" passes and
            // "abcd123" is rejected.
            if (mobileInput.isEmpty()) {
                Toast.makeText(this@RegisterActivity, "手机号不能为空", Toast.LENGTH_SHORT).show()
            } else if (!CommonUtils.isMobileNumber(mobileInput)) {
                Toast.makeText(this@RegisterActivity, "手机号格式错误", Toast.LENGTH_SHORT).show()
            } else if (codeInput.isEmpty()) {
                Toast.makeText(this@RegisterActivity, "验证码不能为空", Toast.LENGTH_SHORT).show()
            } else if (getPassWord().isEmpty()) {
                Toast.makeText(this@RegisterActivity, "密码不能为空", Toast.LENGTH_SHORT).show()
            } else if (getPassWord().length < 8) {
                Toast.makeText(this@RegisterActivity, "密码位数不足", Toast.LENGTH_SHORT).show()
            } else if (bindingPhone) {
                checkPhoneBound()
            } else if (modPassword) {

                // Disabled so a second tap cannot send a duplicate request. Only the dialog
                // listener's failure branch turns it back on.
                findViewById<Button>(R.id.btn_register).isEnabled = false
                loadingDialog!!.show()
                val phone = mobileInput
                val code = codeInput
                // The lowercased Md5Utils hash is sent instead of the raw text, and the zone is
                // fixed to "+86".
                val password = Md5Utils.md5(getPassWord()).toLowerCase()
                if (forgetPasswordMode) {
                    modifyPassword(phone, "+86", code, password)
                } else {
                    resetPassword(phone, "+86", code, password)
                }
            } else {
                startRegisterInfo()
            }
        }
        //清空
        findViewById<Button>(R.id.btn_clean).setOnClickListener { findViewById<EditText>(R.id.til_mobile).setText("") }

        // 注册一个事件回调，用于处理获取验证码的结果
        eventHandler = object : EventHandler() {
            // Only events equal to 2 are handled, and any other event is ignored. A result of -1
            // starts the countdown; any other result restores the button.
            override fun afterEvent(event: Int, result: Int, data: Any) {
                if (event == 2) {
                    // intervalRange(0, 61, 0, 1 s) emits 0..60, one value per second, and the
                    // label shows countdownSeconds minus the value: 60s, 59s … 0s. On completion,
                    // the label text, the colour and the enabled state are restored. Updates are
                    // observed on the main thread.
                    if (result == -1) {
                        //倒计时
                        disposable = Flowable.intervalRange(0, 1 + countdownSeconds.toLong(), 0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(Consumer { aLong -> tv_timer //实现倒计时并处理UI的方法，处于UI线程。
                                        .text = String.format("%s%d%s", "倒计时", countdownSeconds - aLong!!, "s") }).doOnComplete(object : Action {
                                    override fun run() {
                                        tv_timer
                                                .text = "获取验证码"
                                        tv_timer
                                                .setTextColor(ContextCompat.getColor(this@RegisterActivity, R.color.blue_3C89F9))
                                        tv_timer
                                                .isEnabled = true
                                    }
                                }).subscribe()

                    } else {
                        // Posted with runOnUiThread because this callback is not routed through
                        // the main-thread scheduler that the countdown uses.
                        runOnUiThread {
                            Toast.makeText(this@RegisterActivity, "如果您已经连上\"" + getString(R.string.app_name) + "\"" +
                                    "Wifi,请先切换到移动网络或者其他可用Wifi", Toast.LENGTH_LONG).show()
                            tv_timer
                                    .text = "获取验证码"
                            tv_timer
                                    .setTextColor(ContextCompat.getColor(this@RegisterActivity, R.color.blue_3C89F9))
                            tv_timer
                                    .isEnabled = true
                        }
                    }
                }
            }
        }
        // Paired with unregisterEventHandler in onDestroy.
        SMSSDK.registerEventHandler(eventHandler)

        tv_timer
                .setOnClickListener {
                    // Empty and malformed numbers are rejected with different messages. Only a
                    // valid number is stored and sent.
                    val phone = mobileInput
                    if (phone.isEmpty()) {
                        Toast.makeText(this@RegisterActivity, "手机号不能为空", Toast.LENGTH_SHORT).show()
                    } else if (CommonUtils.isMobileNumber(phone)) {
                        this@RegisterActivity.phone = phone
                        sendVerificationCode()
                    } else {
                        Toast.makeText(this@RegisterActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                    }
                }

    }

    private fun setPhoneTitle(title: String) {
        val mhone_title = findViewById<TextView>(R.id.phone_title)
        mhone_title.text = title
    }

    private fun sendVerificationCode() {
        // Early return on an empty number. Otherwise the button is disabled and shows a sending
        // label until eventHandler reports back. The zone here is "86" without a plus.
        if (phone!!.isEmpty()) {
            return
        }
        tv_timer
                .isEnabled = false
        tv_timer
                .text = "发送中..."
        SMSSDK.getVerificationCode("86", phone!!)

    }

    //号码输入框
    private val mobileInput: String
        get() = findViewById<EditText>(R.id.til_mobile).text.toString()

    /**
     * Like the input properties, this calls findViewById on every access and caches nothing.
     */
    private val tv_timer: TextView
        get() = findViewById(R.id.get_mob)

    //验证码输入框
    private val codeInput: String
        get() = findViewById<EditText>(R.id.til_code).text.toString()

    //密码输入框
    private fun getPassWord(): String = findViewById<EditText>(R.id.til_pass).text.toString()

    /**
     * The code is not checked here. RegisterInfo carries the phone, the code in mob, and the
     * hashed password, and intent_to_register_wx is false.
     */
    private fun startRegisterInfo() {
        val register = RegisterInfo()
        register.phone = mobileInput
        register.mob = codeInput
        register.password = Md5Utils.md5(getPassWord()).toLowerCase()
        val intent = Intent(this@RegisterActivity, RegisterInfoActivity::class.java)
        intent.putExtra("intent_to_register", register as Serializable)
        intent.putExtra("intent_to_register_wx", false)
        startActivity(intent)
    }

    /**
     * Same as startRegisterInfo, plus the name, avatar and gender from wcuserResult and
     * bindingToken in code. intent_to_register_wx is true.
     */
    private fun startWxRegisterInfo() {
        val register = RegisterInfo()
        register.phone = mobileInput
        register.mob = codeInput
        register.password = Md5Utils.md5(getPassWord()).toLowerCase()
        register.nickname = wcuserResult!!.name
        register.headimgurl = wcuserResult!!.avatar
        register.sex = wcuserResult!!.gender
        register.code = bindingToken
        val intent = Intent(this@RegisterActivity, RegisterInfoActivity::class.java)
        intent.putExtra("intent_to_register", register as Serializable)
        intent.putExtra("intent_to_register_wx", true)
        startActivity(intent)
    }

    private fun checkPhoneBound() {

        //查询手机号是否被绑定
        val s = "+86-" + mobileInput
        // The query string is "+86-" followed by the input, e.g. "+86-13900000000". An empty reply
        // does nothing. Code 0 with isData true stops with a toast. Code 0 with isData false, and
        // any other code, continue to startWxRegisterInfo.
        UdpClient().bindPhone(s, object : UdpClient.ResultCallback {
            override fun onResult(udp: String) {
                if (!TextUtils.isEmpty(udp)) {
                    val result = Gson().fromJson(udp, WxBindPhoneResult::class.java)
                    if (result.code == 0) {
                        if (result.isData) {
                            showToast(this@RegisterActivity, "手机号已绑定")
                            return
                        } else {
                            startWxRegisterInfo()
                            return

                        }
                    } else {
                        startWxRegisterInfo()

                        return
                    }
                }

            }

        })


    }

    private fun modifyPassword(phone: String, zone: String, code: String, password: String) {
        //修改密码
        ChatPresenter.getInstance().setUserPassword(phone, zone, code, password, object : ProtoSendCallback<Pbuser.UserSetPasswordResponse>() {
            // Only a non-null response whose sequence equals Constants.sequenceA is handled;
            // anything else leaves the dialog as it is. Status None reports success; any other
            // status resets ChatPresenter and reports failure with the status appended.
            override fun onSucceeded(sequence: Long, response: Pbuser.UserSetPasswordResponse?) {
                super.onSucceeded(sequence, response)
                if (sequence == Constants.sequenceA && response != null) {
                    when (response.status) {
                        Pbct.Errors.None -> loadingDialog!!.showCallback(true, getString(R.string.string_mod_passwd_ok))
                        else -> {
                            ChatPresenter.reset()
                            loadingDialog!!.showCallback(false, getString(R.string.string_mod_passwd_error) + "statu:" + response.status)
                        }
                    }

                }
            }

            // Shows the mapped error, resets ChatPresenter and reports failure, which re-enables
            // the submit button through the dialog listener.
            override fun onError(error: Int, message: String?) {
                super.onError(error, message)
                showErrorMessage(this@RegisterActivity, error)
                ChatPresenter.reset()
                loadingDialog!!.showCallback(false, getString(R.string.string_mod_passwd_error) + "statu:" + error)
            }
        })
    }

    //重置密码接口
    private fun resetPassword(phone: String, zone: String, code: String, password: String) {
        //重置密码
        val forgetPassword = FrogetPasswordResult(zone, phone, code, password)
        // The body is FrogetPasswordResult serialised to JSON, built with the argument order zone,
        // phone, code, password. It is posted to user/resetpasswd on Constants.siteUrl with all
        // other params removed and the access token attached.
        val param = Gson().toJson(forgetPassword)
        EasyHttp.post("user/resetpasswd")
                .baseUrl(Constants.siteUrl)
                .upJson(param)
                .removeAllParams().accessToken(true)
                .execute(object : ProgressDialogCallBack<String>(null, false, true) {
                    // A null or empty body triggers no dialog callback. Otherwise status 0 reports
                    // success and any other status reports failure.
                    override fun onSuccess(t: String?) {
                        if (t != null && !TextUtils.isEmpty(t)) {
                            val result = Gson().fromJson(t, StateResult::class.java)
                            if (result!!.status == 0) {
                                loadingDialog!!.showCallback(true, getString(R.string.string_mod_passwd_ok))
                            } else {
                                loadingDialog!!.showCallback(false, getString(R.string.string_mod_passwd_error))
                            }
                        }
                    }

                    override fun onError(exception: ApiException?) {
                        super.onError(exception)
                        // The exception's string form is appended to the failure message.
                        loadingDialog!!.showCallback(false, getString(R.string.string_mod_passwd_error) + "statu:" + exception)
                    }
                })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running countdown so it no longer updates the views.
        if (disposable != null) disposable!!.dispose()
        // Removes the handler registered in initListeners.
        if (eventHandler != null) SMSSDK.unregisterEventHandler(eventHandler)
    }
}
