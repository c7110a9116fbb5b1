/*
 * Runs the start-up screen: it stores deep-link parameters in AppPrefs, asks a UdpClient for a
 * server list, then chooses the next screen from stored login data. Control goes from onCreate or
 * onNewIntent through handleViewIntent or routeToMain to resetCacheAndRoute or discoverServer,
 * then checkLoginState, connectToServer and loginWithToken, which lead to MainActivity,
 * LoginActivity or GuideActivity. Shared state is held in AppPrefs (the browse keys, udp_server
 * and the login keys), in the ChatPresenter singleton and in the firstLogin field, which
 * checkLoginState sets before the login callbacks read it. The start helpers all end in
 * clearListenerAndHide, which clears the presenter's connect listener and moves the task to the
 * back instead of finishing.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import com.json.parser.JsonUtils
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constant
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.UdpServer
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.network.presenter.ResultCallback
import com.selreno.hyt.wedate.network.udp.UdpClient
import com.selreno.hyt.wedate.tools.ActivityStack
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.DebugLog
import com.selreno.hyt.wedate.tools.ui.StatusBarUtil
import org.json.JSONException
import org.json.JSONObject
import www.dittor.chat.Pbct
import www.dittor.chat.Pbuser
import java.util.regex.Pattern

/**
 * 启动页面,检查本地已经缓存的登录TOKEN,直接跳转主页
 * 否则跳转到登录页面
 **/
class SplashActivity: AppCompatActivity() {

    /**
     * Defaults to false and changes only in checkLoginState, and only when Constant.FIRST_LOGIN
     * exists; the failure paths read it to choose GuideActivity over LoginActivity.
     */
    private var firstLogin = false

    /**
     * Sets a full-screen window with a white navigation bar on Lollipop and later, then calls
     * handleViewIntent, and every path through that method ends in discoverServer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        //设置NavigationBar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.navigationBarColor = ContextCompat.getColor(this, R.color.colorWhite)
        }
        StatusBarUtil.setFullScreen(this, true)
        handleViewIntent()
    }
    /**
     * 处理 view 的 intent 数据
     * */
    private fun handleViewIntent(){
        // For a link with query=g and uid=7, both values are stored and discovery starts with any
        // earlier inviter kept. For a link with inviter=5 alone, the inviter is stored and the old
        // group and uid are removed. A view intent with no data, or with none of these values,
        // falls through to resetCacheAndRoute, which clears all three keys.
        if(intent.action == Intent.ACTION_VIEW){
            val data = intent.data
            if(null != data){
                val query   = data.getQueryParameter("query")
                val uid     = data.getQueryParameter("uid")
                val inviter = data.getQueryParameter("inviter")
                if(!TextUtils.isEmpty(inviter)){
                    AppPrefs.put("sp_browse_inviter", inviter)
                }
                // The group and uid are kept only if both query and uid are non-empty; otherwise
                // they are cleared again, and the inviter is cleared too unless the link carries one.
                if(!query.isNullOrEmpty() && !uid.isNullOrEmpty()){
                    AppPrefs.put("sp_browse_group",query)
                    AppPrefs.put("sp_browse_uid",uid)
                    discoverServer()
                    return
                }
                if(!TextUtils.isEmpty(inviter)){
                    AppPrefs.remove("sp_browse_group")
                    AppPrefs.remove("sp_browse_uid")
                    discoverServer()
                    return
                }
            }
            resetCacheAndRoute()
        }else {
            resetCacheAndRoute()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent so later getIntent calls see this link rather than
        // the one that first created the activity.
        setIntent(intent)
        DebugLog.error("---->>> on new intent... intent be null? ${intent == null}")

        if(null != intent){
            val data = intent.data
            // Unlike handleViewIntent, a link with only an inviter stores it but does not clear
            // group and uid, then goes to routeToMain; if MainActivity is not alive,
            // resetCacheAndRoute removes that inviter again.
            if(intent.action == Intent.ACTION_VIEW && null != data){
                val query   = data.getQueryParameter("query")
                val uid     = data.getQueryParameter("uid")
                val inviter = data.getQueryParameter("inviter")
                if(!TextUtils.isEmpty(inviter)){
                    AppPrefs.put("sp_browse_inviter", inviter)
                }
                if(!query.isNullOrEmpty() && !uid.isNullOrEmpty()){
                    AppPrefs.put("sp_browse_group",query)
                    AppPrefs.put("sp_browse_uid",uid)
                    // If MainActivity is not alive, start-up runs without resetCacheAndRoute so
                    // the stored group and uid are kept.
                    if (null != ActivityStack.getInstance().getActivity(MainActivity::class.java)) routeToMain() else discoverServer()
                    return
                }
            }
            routeToMain()
        }else {
            routeToMain()
        }
    }

    /**
     * When ActivityStack still holds a MainActivity, it is brought forward with a new intent and
     * this task is sent back, without clearing the connect listener; otherwise all browse keys are
     * cleared and discovery runs as on a cold start.
     */
    private fun routeToMain(){
        val mainActivity = ActivityStack.getInstance().getActivity(MainActivity::class.java)
        if (null != mainActivity) {
            startActivity(Intent(this, MainActivity::class.java))
            moveTaskToBack(true)
        } else {
            resetCacheAndRoute()
        }
    }

    private fun resetCacheAndRoute(){
        AppPrefs.remove("sp_browse_group")
        AppPrefs.remove("sp_browse_uid")
        AppPrefs.remove("sp_browse_inviter")
        discoverServer()
    }
    /**
     * 获取并缓存 UDP 服务器列表,没有返回时使用本地缓存,然后检查登录状态
     * */
    private fun discoverServer(){
        // Only a JSON reply with code 0 is cached under udp_server and has its server list passed
        // to APP; an empty reply falls back to the cached body. checkLoginState runs after either
        // branch, except when fromJson returns null for the cached body, where the early return
        // skips it.
        UdpClient().requestLocation(0.0, 0.0, 10, object : UdpClient.ResultCallback {
            override fun onResult(udp: String) {
                if (!TextUtils.isEmpty(udp)) {
                    DebugLog.error("---->>  udp success: $udp")
                    // A non-empty reply that is not valid JSON is treated like a failing code.
                    val jsonUdp = try { JSONObject(udp) } catch (e: JSONException) { null }
                    // For example, {"code":3} gives 3, a body without code gives -1 from optInt,
                    // and unparsable text gives -1 through the null jsonUdp; only 0 updates the
                    // cache.
                    val code = jsonUdp?.optInt("code", -1) ?: -1
                    if (code == 0) {
                        AppPrefs.put("udp_server", udp)
                        val server = JsonUtils.fromJson(udp, UdpServer::class.java)
                        val servers = server.data
                        // An empty or null data list leaves the servers already set on APP
                        // untouched, while the raw reply is still cached above.
                        if (!servers.isNullOrEmpty()) {
                            APP.getInstance()?.setServers(servers)
                        }
                    }
                } else {
                    // Reached only for an empty reply; the stored body is always the last one that
                    // had code 0.
                    val udpServer = AppPrefs.get("udp_server", "") as String
                    if (!TextUtils.isEmpty(udpServer)) {
                        val server = JsonUtils.fromJson(udpServer, UdpServer::class.java) ?: return
                        val servers = server.data
                        if (!servers.isNullOrEmpty()) {
                            APP.getInstance()?.setServers(servers)
                        }
                    }
                }

                checkLoginState()
            }
        })
    }

    /**
     * Clipboard invites are read first, so INVITE_REGISTER_UID is stored before this method opens
     * any screen. A token login is tried only when the phone number, zone and token keys all exist
     * and the stored uid is non-zero with a non-empty zone and token. If the keys exist but a
     * value is blank, the choice goes by firstLogin; if any of the three keys is missing,
     * GuideActivity opens.
     */
    private fun checkLoginState(){
        readInviteFromClipboard()

        if(AppPrefs.contains(Constant.FIRST_LOGIN)){
            firstLogin = AppPrefs.get(Constant.FIRST_LOGIN, false) as Boolean
        }
        if (AppPrefs.contains(Constant.PHONE_NUMBER_NAME)) {
            if (AppPrefs.contains(Constant.PHONE_ZONE)) {
                if(AppPrefs.contains(Constant.TOKEN_NAME)){
                    val uid    = AppPrefs.get(Constant.UID_NAME, 0L) as Long
                    val token  = AppPrefs.get(Constant.TOKEN_NAME, "") as String
                    val zone   = AppPrefs.get(Constant.PHONE_ZONE, "") as String
                    if (uid != 0L && zone.isNotEmpty() && token.isNotEmpty()) {
                        ChatPresenter.getInstance().connectToServer(object : ResultCallback{
                            override fun onResult(connected: Boolean) {
                                // The UI work is posted with runOnUiThread so it runs on the main
                                // thread whichever thread delivers the connect result.
                                runOnUiThread {
                                    DebugLog.error("--->> connected server callback: $connected")
                                    if(connected){
                                        loginWithToken(uid, zone, token)
                                    }else {
                                        // Skips the toast and navigation when the activity is
                                        // already finishing; a failed connection does not consult
                                        // firstLogin, so this branch always targets LoginActivity.
                                        if (!isFinishing) {
                                            CommonUtils.showToast(this@SplashActivity, "服务器连接失败！", Toast.LENGTH_SHORT)
                                            startActivityAndHide(Intent(this@SplashActivity, LoginActivity::class.java))
                                            resetChat()
                                        }
                                    }
                                }
                            }
                        })
                        return
                    }else {
                        if(firstLogin){
                            startActivityAndHide(Intent(this, GuideActivity::class.java))
                        }else {
                            startPageAndHide(Intent(this, LoginActivity::class.java))
                        }
                        resetChat()
                        return
                    }
                }
            }
        }
        startPageAndHide(Intent(this, GuideActivity::class.java))
    }

    private fun resetChat() {
        ChatPresenter.reset()
    }

    /**
     * The first parameter receives the stored uid from checkLoginState and is sent as the uid to
     * doLoginByUidToken. Success needs the reply sequence to equal Constant.LOGIN_SEQUENCE,
     * non-null data and status Pbct.Errors.None. Any other reply, and onError, route by firstLogin
     * and reset the presenter.
     */
    private fun loginWithToken(phoneNumber: Long, phoneZone: String, token: String){
        ChatPresenter.getInstance().doLoginByUidToken(phoneNumber, token, object : ProtoSendCallback<Pbuser.LoginResponse>(){
            override fun onSucceeded(sequence: Long, data: Pbuser.LoginResponse?) {
                super.onSucceeded(sequence, data)
                DebugLog.error("login succeed:  $sequence  data: status: ${data?.status}  time: ${data?.time}  token: ${data?.token}")

                if(sequence == Constant.LOGIN_SEQUENCE && null != data && data.status == Pbct.Errors.None){
                    APP.setUserInfo(data.user)
                    APP.getInstance()?.userDao?.insertOrReplace(DataConverter.toDBUser(data.user))
                    ChatPresenter.getInstance().setUid(data.user.uid)

                    // Stores the uid and phone the server returned, together with the token and
                    // zone that were used, and sets FIRST_LOGIN false so later failed logins route
                    // to LoginActivity rather than GuideActivity.
                    AppPrefs.put(Constant.UID_NAME, data.user.uid)
                    AppPrefs.put(Constant.TOKEN_NAME, token)
                    AppPrefs.put(Constant.PHONE_NUMBER_NAME, data.user.phone)
                    AppPrefs.put(Constant.PHONE_ZONE, phoneZone)
                    AppPrefs.put(Constant.FIRST_LOGIN, false)
                    openMainAndHide()
                }else {
                    if (firstLogin) {
                        startActivityAndHide(Intent(this@SplashActivity, GuideActivity::class.java))
                    } else {
                        startPageAndHide(Intent(this@SplashActivity, LoginActivity::class.java))
                    }
                    resetChat()
                }
            }
            override fun onError(status: Int, msg: String?) {
                super.onError(status, msg)
                DebugLog.error("login failed:  $status  message: $msg")
                if (firstLogin) {
                    startActivityAndHide(Intent(this@SplashActivity, GuideActivity::class.java))
                } else {
                    startPageAndHide(Intent(this@SplashActivity, LoginActivity::class.java))
                }
                resetChat()
            }
        })
    }

    private fun openMainAndHide(){
        startActivity(Intent(this, MainActivity::class.java))
        clearListenerAndHide()
    }

    /**
     * Starts the target and then calls clearListenerAndHide; startPageAndHide below runs the same
     * two steps.
     */
    private fun startActivityAndHide(intent: Intent){
        startActivity(intent)
        clearListenerAndHide()
    }

    private fun startPageAndHide(intent: Intent){
        startActivity(intent)
        clearListenerAndHide()
    }

    /**
     * Uses moveTaskToBack(true) rather than finish, so these helpers do not destroy this activity.
     */
    private fun clearListenerAndHide(){
        ChatPresenter.getInstance().clearConnectListener()
        moveTaskToBack(true)
    }

    private fun readInviteFromClipboard(){
        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if(cmb.hasPrimaryClip()){
            val cbData = cmb.primaryClip
            if (cbData != null && cbData.itemCount > 0) {
                val item = cbData.getItemAt(0) ?: return
                val content = item.text?.toString() ?: return
                // matches requires the whole clip text to fit the pattern: {"woyueuserid":"42"}
                // stores "42", while added spaces or surrounding text give no match. Because \d*
                // also accepts empty quotes, an empty id can be stored.
                val pattern = Pattern.compile("\\{\"woyueuserid\":\"(\\d*)\"\\}")
                val matcher = pattern.matcher(content)
                if (matcher.matches()) {
                    val userId = matcher.group(1)
                    AppPrefs.put("INVITE_REGISTER_UID", userId)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also clears the connect listener when the activity is destroyed before any
        // clearListenerAndHide call has run.
        ChatPresenter.getInstance().clearConnectListener()
    }
}
