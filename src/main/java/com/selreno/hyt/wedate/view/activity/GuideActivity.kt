/*
 * Shows a three-page intro pager with dot indicators and offers phone or WeChat sign-in. After
 * WeChat authorizes, a WxLoginBus event arrives on the main thread. The activity then resets the
 * chat presenter, connects to the server and sends a WeChat login with the code. A successful
 * login saves the user in APP, the database and AppPrefs, then opens MainActivity and finishes. A
 * MoreInfo status hands off to RegisterActivity for phone binding, and the other listed statuses
 * show a message and reset the presenter. The EventBus registration made in initData is undone in
 * onDestroy.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.Toast
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constant
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.WcuserResult
import com.selreno.hyt.wedate.bean.bus.WxLoginBus
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.network.presenter.ResultCallback
import com.selreno.hyt.wedate.tools.ActivityStack
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.WxShareHelper
import com.selreno.hyt.wedate.tools.ui.StatusBarUtil
import com.selreno.hyt.wedate.view.adapter.pager.GuidePageAdapter
import com.selreno.hyt.wedate.view.fragment.guide.GuideBannerOneFragment
import com.selreno.hyt.wedate.view.fragment.guide.GuideBannerThreeFragment
import com.selreno.hyt.wedate.view.fragment.guide.GuideBannerTwoFragment
import kotlinx.android.synthetic.main.activity_guide.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import www.dittor.chat.Pbct
import www.dittor.chat.Pbuser

class GuideActivity : BaseActivity() {

    //设备微信分享
    private var wxShare: WxShareHelper? = null

    /**
     * wxShare is assigned at the end of this method, and the WeChat click handler dereferences it
     * with !!, so it needs this method to have run before any click.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        setStatusBarMode()

        setNavigationColor(R.color.colorWhite)
        StatusBarUtil.setStatusBarDark(this, true)

        //初始化中控
        EventBus.getDefault().register(this)

        //设置引导页Fragment适配器
        val fragments = arrayOf(
                GuideBannerOneFragment(),
                GuideBannerTwoFragment(),
                GuideBannerThreeFragment()
        ).toMutableList()
        // The adapter gets the three banner fragments in this order, so page positions 0 to 2 are
        // the indices that onPageSelected looks up among the children of points.
        val guidePageAdapter = GuidePageAdapter(supportFragmentManager, fragments)
        pager.adapter = guidePageAdapter

        //初始化微信
        wxShare = WxShareHelper(this)
    }

    override fun initListeners() {
        super.initListeners()

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            // Sets every dot to the plain icon, then marks only the selected one; selecting page 2
            // leaves dots 0 and 1 plain and dot 2 highlighted.
            override fun onPageSelected(position: Int) {
                for (index in 0 until points.childCount) {
                    (points.getChildAt(index) as ImageView)
                            .setImageResource(R.mipmap.icon_start_point)
                }
                (points.getChildAt(position) as ImageView).setImageResource(R.mipmap.icon_start_pointed)
            }

        })

        //手机登陆 点击事件
        for_phone.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }

        //微信登陆 点击事件
        for_wechat.setOnClickListener {
            // This only starts WeChat authorization; the login code comes back later through
            // onWxLoginBus, not from this call.
            if (wxShare!!.isWXAppInstall) {
                wxShare!!.requestWeChatLogin()
            } else {
                Toast.makeText(this, "未安装微信程序", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 微信登录成功后数据交互
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxLoginBus(bus: WxLoginBus) {
        // Only events whose statu is "WX_LOGIN" are handled. Even then, the method returns without
        // logging in while a LoginActivity is found on the ActivityStack.
        if (bus.statu == "WX_LOGIN") {
            //校验
            val loginActivity = ActivityStack.getInstance().getActivity(LoginActivity::class.java) as LoginActivity?
            if (loginActivity != null) return

            val code = bus.code
            this.connectAndLogin(code)
        }
    }

    /**
     * 连接服务器并登陆
     *
     */
    private fun connectAndLogin(loginCode: String) {
        ChatPresenter.reset()//清空状态
        // The result is handled on the UI thread, where the connect listener is cleared before
        // either branch runs.
        ChatPresenter.getInstance().connectToServer(object : ResultCallback {
            override fun onResult(ok: Boolean) {
                runOnUiThread {
                    ChatPresenter.getInstance().clearConnectListener()
                    if (ok) {
                        loginWithWeChat(loginCode)
                    }else {
                        // If the activity is finishing, the return leaves the lambda early, so
                        // both the toast and the presenter reset are skipped.
                        if (isFinishing) return@runOnUiThread
                        showToast(this@GuideActivity, "网络连接失败，请稍后再试")
                        ChatPresenter.reset()
                    }
                }
            }
        })
    }

    /**
     * 发送登录
     */
    private fun loginWithWeChat(wxLoginCode: String) {
        // Sends the login with a leading 0 argument and the WeChat code; the response goes to the
        // callback object below.
        ChatPresenter.getInstance().weChatLogin(
            0,
            wxLoginCode,
            object : ProtoSendCallback<Pbuser.LoginResponse>() {
                override fun onSucceeded(seq: Long, result: Pbuser.LoginResponse?) {
                    super.onSucceeded(seq, result)
                    // The response is inspected only when seq equals Constant.SUCCESS_CODE and the
                    // result is non-null. Any other case is treated as a network error and resets
                    // the presenter.
                    if (seq == Constant.SUCCESS_CODE && result != null) {
                        when (result.status) {
                            Pbct.Errors.None -> {
                                // On None the user is held in APP, written to userDao through
                                // DataConverter, and its uid is given to the presenter. Then uid,
                                // token, phone, the fixed zone "+86" and FIRST_LOGIN = false are
                                // stored before opening main.
                                val responseUser = result.user
                                APP.setUserInfo(result.user)
                                APP.getInstance()?.userDao?.insertOrReplace(DataConverter.toDBUser(result.user))
                                ChatPresenter.getInstance().setUid(result.user.uid)

                                AppPrefs.put(Constant.UID_NAME, responseUser.uid)
                                AppPrefs.put(Constant.TOKEN_NAME, result.token)
                                AppPrefs.put(Constant.PHONE_NUMBER_NAME, responseUser.phone)
                                AppPrefs.put(Constant.PHONE_ZONE, "+86")
                                AppPrefs.put(Constant.FIRST_LOGIN, false)

                                goToMain()
                            }
                            // MoreInfo packs the WeChat gender, name and avatar into a
                            // WcuserResult. That result goes to RegisterActivity with the token
                            // and a binding flag of true. The presenter is not reset here, and
                            // this activity stays open.
                            Pbct.Errors.MoreInfo -> {
                                val wcuserResult = WcuserResult(result.wcuser.gender,
                                        result.wcuser.name,
                                        result.wcuser.avatar)

                                val intent = Intent(this@GuideActivity, RegisterActivity::class.java)
                                intent.putExtra("intent_to_binding_phone_state", true)
                                intent.putExtra("intent_to_binding_phone_toke", result.token)
                                intent.putExtra("intent_to_binding_phone_wcuser", wcuserResult)
                                startActivity(intent)
                            }
                            // Each listed error status shows its own message and resets the
                            // presenter. A status not listed falls into the empty else branch and
                            // changes nothing.
                            Pbct.Errors.Internal -> {
                                showToast(this@GuideActivity, "服务器错误")
                                ChatPresenter.reset()
                            }
                            Pbct.Errors.Token -> {
                                showToast(this@GuideActivity, "Token错误")
                                ChatPresenter.reset()
                            }
                            Pbct.Errors.Param -> {
                                showToast(this@GuideActivity, "参数错误")
                                ChatPresenter.reset()
                            }
                            Pbct.Errors.NotAllow -> {
                                showToast(this@GuideActivity, "操作不允许")
                                ChatPresenter.reset()
                            }
                            Pbct.Errors.NotFound -> {
                                showToast(this@GuideActivity, "此账号未注册")
                                ChatPresenter.reset()
                            }
                            Pbct.Errors.Unknown -> {
                                showToast(this@GuideActivity, "未知错误")
                                ChatPresenter.reset()
                            }
                            Pbct.Errors.Bonded -> {
                                showToast(this@GuideActivity, "已绑定")
                                ChatPresenter.reset()
                            }
                            else -> { }
                        }
                    } else {
                        showToast(this@GuideActivity, "网络错误")
                        ChatPresenter.reset()
                    }
                }

                // Failures reported through onError reset the presenter and show only the numeric
                // error code.
                override fun onError(errorCode: Int, errorMessage: String) {
                    super.onError(errorCode, errorMessage)
                    ChatPresenter.reset()
                    Toast.makeText(this@GuideActivity, "errorCode:" + errorCode, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /**
     * 进入Main
     */
    private fun goToMain() {
        // Finishing after starting MainActivity removes the guide from the back stack, so Back
        // from main does not return here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    //消毁所有
    override fun onDestroy() {
        super.onDestroy()
        // The unregister is guarded by isRegistered, so it only runs when a registration is still
        // active.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        // Clears the presenter's connect listener here too, as the connect result handler does, in
        // case the activity is destroyed before that result arrives.
        ChatPresenter.getInstance().clearConnectListener()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

}
