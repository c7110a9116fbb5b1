/*
 * Runs the sign-in screen, with login either by phone number and password or through WeChat
 * authorization. The phone path checks the input fields first. The WeChat path asks WxShareHelper
 * for authorization and then waits for a WxLoginBus event that carries the authorization code.
 * Both paths go through connectAndLogin, which resets ChatPresenter, connects, and then calls
 * loginByPhonePassword or weChatLogin2 on the UI thread. On success the user is stored in APP, the
 * user DAO, ChatPresenter and AppPrefs, then MainActivity opens and this screen finishes. Most
 * failures show a toast and reset ChatPresenter, so the next attempt starts from a fresh
 * connection.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constant
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.WcuserResult
import com.selreno.hyt.wedate.bean.bus.WxLoginBus
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.dao.base.UserDao
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.network.presenter.ResultCallback
import com.selreno.hyt.wedate.tools.ActivityStack
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.DebugLog
import com.selreno.hyt.wedate.tools.Md5Utils
import com.selreno.hyt.wedate.tools.WxShareHelper
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.ui.StatusBarUtil
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import www.dittor.chat.Pbct
import www.dittor.chat.Pbuser

class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_login

    /**
     * wxShare is assigned here and is dereferenced with !! in the WeChat button handler, so that
     * handler relies on this method having run first.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        StatusBarUtil.setStatusBarDark(this, true)
        // Registration is needed for onWxJointLoginBus to receive the authorization result;
        // onDestroy undoes it.
        EventBus.getDefault().register(this)
        setNavigationColor(R.color.colorWhite)
        wxShare = WxShareHelper(this)
    }

    override fun initListeners() {
        super.initListeners()
        tv_register.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java).putExtra("intent_to_binding_phone_state", false))
        }

        // Checks run in order and stop at the first failure: null text, then phone format, then
        // password length.
        btn_login.setOnClickListener {
            // 先隐藏键盘
            hideSoftKeyboard()
            val mobile_text = til_mobile.text
            val pass_text = til_pass.text
            // Null field text returns silently, with no toast.
            if (mobile_text == null || pass_text == null) {
                return@setOnClickListener
            }

            if (!CommonUtils.isMobileNumber(mobile_text.toString())) {
                showToast(this, "手机号不正确")
                return@setOnClickListener
            }
            // Only a minimum length is checked here: "12345" (5 chars) shows the error toast,
            // while "123456" goes on to the network login.
            if (pass_text.toString().length < 6) {
                showToast(this, "密码错误")
                return@setOnClickListener
            }
            var phoneNumber = mobile_text.toString()
            var passwrod = pass_text.toString()
            if (phoneNumber.isNotEmpty()) {// 输入有效的电话号码
                // The phone path always sends zone "+86", an empty code and isWeChatLogin = false.
                connectAndLogin(phoneNumber,"+86",passwrod,"",false)
            }
        }

        back.setOnClickListener { finish() }

        /**
         * 微信联合登录
         */
        btn_wechat.setOnClickListener {
            // Without the app installed, no authorization is requested and only a toast is shown.
            val didInstall = wxShare!!.isWXAppInstall
            if (didInstall) {
                wxShare!!.requestWeChatLogin()
            } else {
                Toast.makeText(this, "未安装微信程序", Toast.LENGTH_SHORT).show()
            }
        }

        //用户协议
        tv_protocol.setOnClickListener {
            startActivity(Intent(this, WebPageActivity::class.java)
                    .putExtra("HTTP_CONNECT_URL", "http://www.appsite.example/protocol.html"))
        }

        //忘记密码
        btn_forget.setOnClickListener {
            // The same RegisterActivity serves register, bind-phone and change-password; the
            // boolean extras select which mode it opens in.
            startActivity(Intent(this, RegisterActivity::class.java)
                    .putExtra("intent_to_forget_password_state",false)
                    .putExtra("intent_to_binding_phone_state",false)
                    .putExtra("intent_to_mod_password",true))
        }

        //清除电话号码
        btn_clean.setOnClickListener {
            til_mobile.setText("")
        }
    }

    /**
     * Shared entry point for both login paths. The phone path ignores code, and the WeChat path
     * ignores phone, zone and password.
     */
    private fun connectAndLogin(phone: String,zone:String,password: String,code:String,isWeChatLogin: Boolean) {
        // Resetting before connecting discards any connection left by a previous attempt, so each
        // login starts from a new one.
        ChatPresenter.reset()
        ChatPresenter.getInstance().connectToServer(object : ResultCallback {
            override fun onResult(isSucceed: Boolean) {
                // The connect callback is moved to the UI thread because the following branches
                // show toasts and start activities.
                runOnUiThread {
                    // The listener is cleared before dispatching, so this one-shot callback is not
                    // kept or run again by the presenter.
                    ChatPresenter.getInstance().clearConnectListener()
                    if (isSucceed) {// 连接服务器成功, 发送登陆请求
                        if (isWeChatLogin) {//微信登录方式
                            weChatLogin2(code)
                        } else {
                            loginByPhonePassword(phone,zone,password)
                        }
                    } else {
                        showToast(this@LoginActivity, "网络连接失败，请稍后再试")
                        ChatPresenter.reset()
                    }
                }
            }
        })
    }

    /**
     * 电话号码登录
     */
    private fun loginByPhonePassword(phone: String, zone:String, password: String) {
        // The server receives the lower-cased MD5 digest of the password, never the typed text.
        // Lower-casing keeps the digest in one case whatever case Md5Utils returns.
        var password = Md5Utils.md5(password) //密码MD5，小写
        val tempPassword = password.toLowerCase()
        ChatPresenter.getInstance().doLoginByPhonePassword(phone, zone, tempPassword, object : ProtoSendCallback<Pbuser.LoginResponse>() {
            override fun onSucceeded(sequence: Long, data: Pbuser.LoginResponse?) {
                super.onSucceeded(sequence, data)
                DebugLog.error("login succeed:  " + sequence + "  data: status: " + data?.status + "  time: " + data?.time)
                // A reply is accepted only if its sequence equals Constant.sequenceA and data is
                // present; anything else falls through to the generic "登录失败" toast and a reset.
                if (sequence == Constant.sequenceA && data != null) {
                    when (data.status) {
                        Pbct.Errors.None -> {
                            // 登陆成功, 保存用户信息(直接保存到内存和数据库中), 设置登陆标识, 打开消息主界面
                            APP.setUserInfo(data.user)
                            // 同步数据库,这里只同步用户,若需要做其他功能直接替换类型就行
                            val daoSession: UserDao<DBUser>? = APP.getInstance()?.userDao
                            // This path uses insertOrReplace for the user row, while weChatLogin2
                            // calls update.
                            daoSession?.insertOrReplace(DataConverter.toDBUser(data.user))
                            ChatPresenter.getInstance().setUid(data.user.uid)
                            val user = data.user
                            // These keys hold the session. FIRST_LOGIN set to false marks that a
                            // login has already succeeded on this device.
                            AppPrefs.put(Constant.UID_NAME, user.uid)// 存储uid
                            AppPrefs.put(Constant.TOKEN_NAME, data.token)// 存储token
                            AppPrefs.put(Constant.PHONE_NUMBER_NAME, phone)// 存储手机号码
                            AppPrefs.put(Constant.PHONE_ZONE, zone)// 存储电话区域号码
                            AppPrefs.put(Constant.FIRST_LOGIN, false)// 设置不是第一次登陆的标识
                            startMainActivity()// 打开主界面
                        }
                        // Each error status gets its own toast and resets ChatPresenter, so the
                        // user can retry from a clean connection.
                        Pbct.Errors.NotAllow -> {
                            showToast(this@LoginActivity, "操作不允许")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.NotFound -> {
                            showToast(this@LoginActivity, "此账号未注册")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.Token -> {
                            showToast(this@LoginActivity, "密码错误")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.Param -> {
                            showToast(this@LoginActivity, "参数错误")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.Unknown -> {
                            showToast(this@LoginActivity, "未知错误")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.Internal -> {
                            showToast(this@LoginActivity, "服务器错误")
                            ChatPresenter.reset()
                        }
                        else -> {
                            showToast(this@LoginActivity, "未知错误：" + data.status)
                            ChatPresenter.reset()
                        }
                    }
                } else {
                    showToast(this@LoginActivity, "登录失败")
                    ChatPresenter.reset()
                }
            }

            // Transport-level failures go through showErrorMessage for the message and also reset
            // the presenter.
            override fun onError(errorCode: Int, errorMessage: String?) {
                super.onError(errorCode, errorMessage)
                showErrorMessage(this@LoginActivity, errorCode)
                ChatPresenter.reset()
                DebugLog.error("login failed:  $errorCode  message: $errorMessage")
            }
        })
    }


    /**
     * 微信登陆微信授权之后访问后台的登陆接口
     */
    private fun weChatLogin2(weChat_avatarcode: String) {
        // The authorization code from the WxLoginBus event is what the server uses to identify the
        // WeChat account.
        ChatPresenter.getInstance().weChatLogin(0, weChat_avatarcode, object : ProtoSendCallback<Pbuser.LoginResponse>() {
            override fun onSucceeded(sequence: Long, data: Pbuser.LoginResponse?) {
                super.onSucceeded(sequence, data)
                // Same acceptance rule as the phone path, but a rejected reply shows "网络错误"
                // instead.
                if (sequence == Constant.sequenceA && data != null) {
                    when (data.status) {
                        Pbct.Errors.None -> {
                            //成功后打开主界面
                            val wcuser = data.user
                            APP.setUserInfo(data.user)
                            // 同步数据库,这里只同步用户,若需要做其他功能直接替换类型就行
                            val daoSession: UserDao<DBUser>? = APP.getInstance()?.userDao
                            daoSession?.update(DataConverter.toDBUser(data.user))
                            ChatPresenter.getInstance().setUid(data.user.uid)
                            AppPrefs.put(Constant.UID_NAME, wcuser.uid)// 存储uid
                            AppPrefs.put(Constant.TOKEN_NAME, data.token)// 存储token
                            // The phone number comes from the server's user record, and the zone
                            // is always stored as "+86".
                            AppPrefs.put(Constant.PHONE_NUMBER_NAME, wcuser.phone)// 存储手机号码
                            AppPrefs.put(Constant.PHONE_ZONE, "+86")// 存储电话区域号码
                            AppPrefs.put(Constant.FIRST_LOGIN, false)// 设置不是第一次登陆的标识
                            startMainActivity()
                        }
                        Pbct.Errors.Bonded -> {
                            // 绑定已经绑定的手机号码
                            showToast(this@LoginActivity, "已绑定")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.NotAllow -> {
                            showToast(this@LoginActivity, "操作不允许")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.NotFound -> {
                            showToast(this@LoginActivity, "此账号未注册")
                            ChatPresenter.reset()
                        }
                        // The account still needs more information. Here the presenter is not
                        // reset, and this screen stays open while RegisterActivity is started in
                        // bind-phone mode. It receives the login token and the gender, name and
                        // avatar wrapped in WcuserResult.
                        Pbct.Errors.MoreInfo -> {
                            var user_result = WcuserResult(data.wcuser.gender, data.wcuser.name, data.wcuser.avatar)
                            startActivity(Intent(this@LoginActivity, RegisterActivity::class.java).
                                    putExtra("intent_to_binding_phone_state", true).
                                    putExtra("intent_to_binding_phone_toke", data.token).
                                    putExtra("intent_to_binding_phone_wcuser", user_result))
                        }
                        Pbct.Errors.Param -> {
                            showToast(this@LoginActivity, "参数错误")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.Unknown -> {
                            showToast(this@LoginActivity, "未知错误")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.Internal -> {
                            showToast(this@LoginActivity, "服务器错误")
                            ChatPresenter.reset()
                        }
                        Pbct.Errors.Token -> {
                            showToast(this@LoginActivity, "Token错误")
                            ChatPresenter.reset()
                        }
                        else -> { }
                    }
                } else {
                    showToast(this@LoginActivity, "网络错误")
                    ChatPresenter.reset()
                }
            }

            // Unlike the phone path, this shows the raw error code in a toast instead of calling
            // showErrorMessage.
            override fun onError(errorCode: Int, errorMessage: String) {
                super.onError(errorCode, errorMessage)
                ChatPresenter.reset()
                Toast.makeText(this@LoginActivity, "errorCode:$errorCode", Toast.LENGTH_SHORT).show()
            }
        })
    }

    //微信登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxJointLoginBus(bus: WxLoginBus) {
        // Only events whose statu is "WX_LOGIN" start a login; other WxLoginBus events are
        // ignored.
        if (bus.statu=="WX_LOGIN"){
            DebugLog.error("==== >> weChat Joint Login callback bus.code:${bus.code}")
            // The login starts only while ActivityStack still holds a LoginActivity; empty strings
            // fill the phone-path arguments.
            if (ActivityStack.getInstance().getActivity(LoginActivity::class.java) != null) {
                connectAndLogin("", "", "",bus.code,true)
            }
        }
    }


    /**
     * Finishing after starting MainActivity removes the login screen, so Back does not return to
     * it.
     */
    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun hideSoftKeyboard() {
        val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when the input method is active and a view holds focus with
        // a window token; otherwise nothing happens.
        if (inputMethodManager.isActive && currentFocus != null) {
            if (currentFocus.windowToken != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * Unregistering stops bus events from reaching a destroyed activity. Clearing the connect
     * listener drops a connect callback that still refers to this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        ChatPresenter.getInstance().clearConnectListener()
    }

    /**
     * Stays null until initData runs.
     */
    private var wxShare: WxShareHelper? = null
}
