package com.selreno.hyt.wedate

import android.app.Application
import android.content.Context
import com.selreno.hyt.wedate.bean.UdpServer
import com.selreno.hyt.wedate.dao.ChatSession
import com.selreno.hyt.wedate.dao.Contact
import com.selreno.hyt.wedate.dao.DBChatHistory
import com.selreno.hyt.wedate.dao.DBContact
import com.selreno.hyt.wedate.dao.DBConversation
import com.selreno.hyt.wedate.dao.DBFriend
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.dao.DBWYAide
import com.selreno.hyt.wedate.dao.DaoSession
import com.selreno.hyt.wedate.dao.GroupInfo
import com.selreno.hyt.wedate.dao.GroupManagement
import com.selreno.hyt.wedate.dao.Profile
import com.selreno.hyt.wedate.dao.base.BaseStore
import com.selreno.hyt.wedate.dao.base.BlacklistDao
import com.selreno.hyt.wedate.dao.base.ChatDao
import com.selreno.hyt.wedate.dao.base.ChatHistoryStore
import com.selreno.hyt.wedate.dao.base.ContactStore
import com.selreno.hyt.wedate.dao.base.EntityDao
import com.selreno.hyt.wedate.dao.base.FriendApplyStore
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore
import com.selreno.hyt.wedate.dao.base.GroupManagerStore
import com.selreno.hyt.wedate.dao.base.GroupStore
import com.selreno.hyt.wedate.dao.base.UserDao
import com.selreno.hyt.wedate.dao.base.WyEvaluateDao
import com.selreno.hyt.wedate.receiver.PushRegistrar
import com.selreno.hyt.wedate.tools.AppPrefs
import com.zhouyou.http.EasyHttp
import www.dittor.chat.Pbct

/**
 * The Application: holds the app context, the signed-in user and the chat servers found by UDP,
 * sets up the prefs and the HTTP client, and starts the push services. The signed-in user's stores
 * (one database per uid) are built through [DaoSession] on first use and dropped when the user changes
 * or signs out.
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

    /** The signed-in user's stores; null while no user is set. */
    val userDao: UserDao<DBUser>? get() = store(UserDao::class.java)
    val followDao: GroupStore<GroupInfo>? get() = store(GroupStore::class.java)
    val messageDao: BlacklistDao<DBFriend>? get() = store(BlacklistDao::class.java)
    val settingDao: ChatDao<DBConversation>? get() = store(ChatDao::class.java)
    val relationDao: FriendApplyStore<ChatSession>? get() = store(FriendApplyStore::class.java)
    val momentDao: GroupChatHistoryStore<Contact>? get() = store(GroupChatHistoryStore::class.java)
    val chatDao: ChatHistoryStore<DBChatHistory>? get() = store(ChatHistoryStore::class.java)
    val noticeDao: GroupManagerStore<GroupManagement>? get() = store(GroupManagerStore::class.java)
    val visitorDao: ContactStore<DBContact>? get() = store(ContactStore::class.java)
    val aideDao: EntityDao<DBWYAide>? get() = store(EntityDao::class.java)
    val wyEvaluateDao: WyEvaluateDao<Profile>? get() = store(WyEvaluateDao::class.java)

    private fun <T : BaseStore<*>> store(cls: Class<*>): T? {
        synchronized(APP::class.java) {
            val uid = getUserInfo()?.uid ?: return null
            if (uid == 0L) {
                return null
            }
            val session = daoSession ?: DaoSession(applicationContext).also { daoSession = it }
            return session.getDao<T>(uid, cls)
        }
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
        private var daoSession: DaoSession? = null

        var context: Context? = null

        fun getInstance(): APP? = app

        @get:JvmName("instanceValue")
        val instance: APP?
            get() = app

        fun getUserInfo(): Pbct.UserInfo? = user

        fun setUserInfo(userInfo: Pbct.UserInfo?) {
            changeUser(userInfo)
        }

        /** Sets the user; another uid (or none) closes the stores of the previous one. */
        private fun changeUser(userInfo: Pbct.UserInfo?) {
            synchronized(APP::class.java) {
                if (userInfo?.uid != user?.uid) {
                    daoSession?.releaseAll()
                    daoSession = null
                }
                user = userInfo
            }
        }

        @get:JvmName("userInfoValue")
        @set:JvmName("userInfoValue")
        var userInfo: Pbct.UserInfo?
            get() = user
            set(value) {
                changeUser(value)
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
