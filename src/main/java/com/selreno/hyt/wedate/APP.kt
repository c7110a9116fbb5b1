package com.selreno.hyt.wedate

import android.app.Application
import android.content.Context
import com.selreno.hyt.wedate.bean.UdpServer
import com.selreno.hyt.wedate.receiver.PushRegistrar
import com.selreno.hyt.wedate.tools.AppPrefs
import com.zhouyou.http.EasyHttp
import www.dittor.chat.Pbct

/**
 * The Application: holds the app context, the signed-in user and the chat servers found by UDP,
 * sets up the prefs and the HTTP client, and starts the push services.
 */
class APP : Application() {

    private val servers = ArrayList<UdpServer.DataBean>()
    private var serverIndex = 0

    override fun onCreate() {
        super.onCreate()
        app = this
        context = applicationContext
        AppPrefs.init(this)
        EasyHttp.init(this)
    }

    /** Replaces the server list; nextServer starts again from its first entry. */
    @Synchronized
    fun setServers(list: List<UdpServer.DataBean>) {
        servers.clear()
        servers.addAll(list)
        serverIndex = 0
    }

    /** The next server of the list, in turn, wrapping round; null while the list is empty. */
    @Synchronized
    fun nextServer(): UdpServer.DataBean? {
        if (servers.isEmpty()) {
            return null
        }
        val server = servers[serverIndex % servers.size]
        serverIndex = (serverIndex + 1) % servers.size
        return server
    }

    fun initPush() {
        PushRegistrar.getInstance().init(this)
    }

    /** Forgets the signed-in user. */
    fun logout() {
        setUserInfo(null)
    }

    companion object {
        private var app: APP? = null
        private var user: Pbct.UserInfo? = null

        var context: Context? = null

        fun getInstance(): APP? = app

        @get:JvmName("instanceValue")
        val instance: APP?
            get() = app

        fun getUserInfo(): Pbct.UserInfo? = user

        fun setUserInfo(userInfo: Pbct.UserInfo?) {
            user = userInfo
        }

        @get:JvmName("userInfoValue")
        @set:JvmName("userInfoValue")
        var userInfo: Pbct.UserInfo?
            get() = user
            set(value) {
                user = value
            }

        fun getVersionCode(): Int {
            val ctx = context ?: return 0
            return try {
                ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
            } catch (e: Exception) {
                0
            }
        }
    }
}
