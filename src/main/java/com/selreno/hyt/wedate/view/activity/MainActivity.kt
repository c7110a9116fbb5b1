/*
 * Hosts the main screen's four tabs (chat, contacts, discover, me) and switches between them by
 * hiding the current fragment and adding, showing or attaching the chosen one. Each tab fragment
 * is created on first selection and reused after that. Setup binds count badges to the chat and
 * contacts tabs and asks the user to open notification settings when notifications are off. It
 * also restarts push if it has stopped, seeds per-user sound and vibration preferences, and
 * restores the stored friend-request count. EventBus subscribers keep the badges current and send
 * the user to login after a remote-login event; browser redirects stored in preferences are
 * handled during setup and on every new intent.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.bus.BadgeNoticeBus
import com.selreno.hyt.wedate.bean.bus.FriendsApplyBus
import com.selreno.hyt.wedate.bean.bus.OfflineApplyBus
import com.selreno.hyt.wedate.bean.bus.UnReadMessageCount
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.receiver.PushRegistrar
import com.selreno.hyt.wedate.tools.ActivityStack
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.BadgeUtils
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.FriendListLoader
import com.selreno.hyt.wedate.tools.NotificationUtils
import com.selreno.hyt.wedate.view.fragment.main.ChatFragment
import com.selreno.hyt.wedate.view.fragment.main.ContactsFragment
import com.selreno.hyt.wedate.view.fragment.main.DiscoverFragment
import com.selreno.hyt.wedate.view.fragment.main.MeFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView
import www.dittor.chat.Pbct
import www.dittor.chat.Pbuser

/**
 * 主程序页面，带4个Tab切换按钮
 */
class MainActivity : BaseActivity() {

    /**
     * Fragment shown last, hidden before the next one is added or shown; null until the first
     * switchFragment call.
     */
    private var currentFragment: Fragment? = null
    /**
     * Each tab field is null until its tab is first selected, and the same instance is reused
     * after that, so a tab keeps its state across switches.
     */
    private var chatFragment: ChatFragment? = null
    private var contactsFragment: ContactsFragment? = null
    private var discoverFragment: DiscoverFragment? = null
    private var meFragment: MeFragment? = null

    /**
     * Both badges are null until initData binds them, which is why every use goes through a
     * null-safe call.
     */
    private var contactsBadge: Badge? = null
    private var chatBadge: Badge? = null

    // 存储加好友请求的信息
    private val pendingFriendUids = ArrayList<Long>()

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()

        // 初始化红点
        contactsBadge = QBadgeView(this).bindTarget(findViewCached(R.id.ll_contacts) as LinearLayout)
        contactsBadge?.setBadgeTextSize(12f, true)
        contactsBadge?.setBadgeGravity(Gravity.END or Gravity.TOP)
        // A fresh activity has no pending uids yet, so this starts the contacts badge at 0;
        // friend-request events and restoreFriendBadgeCount change it later.
        contactsBadge?.setBadgeNumber(pendingFriendUids.size)

        chatBadge = QBadgeView(this).bindTarget(findViewCached(R.id.ll_chat) as LinearLayout)
        chatBadge?.setBadgeTextSize(12f, true)
        chatBadge?.setBadgeGravity(Gravity.END or Gravity.TOP)
        chatBadge?.setBadgeNumber(0)

        // 默认为消息列表页面
        switchFragment(ChatFragment::class.java.name)

        // From here until onDestroy unregisters, the @Subscribe methods below receive events on
        // the main thread.
        EventBus.getDefault().register(this)

        // Closes every other activity in the stack so that this screen is left as the root.
        ActivityStack.getInstance().finishActivitiesExceptClass(MainActivity::class.java)

        // 弹出通知打开提示
        val notificationEnable = NotificationManagerCompat.from(this).areNotificationsEnabled()
        // The dialog appears only when notifications are disabled; because it is not cancelable,
        // the user must tap one of the two buttons to dismiss it.
        if (!notificationEnable) {
            val builder = AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(getString(R.string.not_open_notification_tips))
                    .setPositiveButton(getString(R.string.string_open_hw), { _, _ ->
                        openNotificationSettingsPage()
                    })
                    .setNegativeButton(getString(R.string.string_cancel_hw), null)
                    .setCancelable(false).create()
            builder.window!!.setWindowAnimations(R.style.dialog_anim)
            builder.show()
            // Button colors are set after show() because an AlertDialog creates its buttons only
            // once it has been shown.
            builder.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.color_007EFA))
            builder.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.color_007EFA))
        }
    }

    override fun initViews() {
        super.initViews()
        val pr = PushRegistrar.getInstance()
        // Push is started again only when the registrar reports itself stopped, so an active
        // registration is not restarted.
        if (pr.isStopped) {
            APP.getInstance()?.initPush()
        }

        // 默认开启响铃
        val userInfo = APP.getUserInfo()
        // The key carries the uid, so each account has its own setting, and true is written only
        // when no value exists, so a user's saved choice is kept. A null user turns the suffix
        // into the text "null".
        if (!AppPrefs.contains("notice_voice_" + userInfo?.uid)) {
            AppPrefs.put("notice_voice_" + APP.getUserInfo()?.uid, true)
        }

        // 设置震动
        if (!AppPrefs.contains("notice_vibrate_" + APP.getUserInfo()?.uid)) {
            AppPrefs.put("notice_vibrate_" + APP.getUserInfo()?.uid, true)
        }

        // 从本地加载新的好友申请数
        restoreFriendBadgeCount()
        // restoreFriendBadgeCount shows the stored count first; refreshFriendBadge can then
        // replace it with stored plus pending plus newly loaded requests.
        refreshFriendBadge()

        // 如果是从浏览器中唤起的App 则跳转到相应页面
        handleBrowseRedirect()
    }

    override fun initListeners() {
        (findViewCached(R.id.navigation_chat) as RelativeLayout).setOnClickListener {
            switchFragment(ChatFragment::class.java.name)
        }

        (findViewCached(R.id.navigation_contacts) as RelativeLayout).setOnClickListener {
            switchFragment(ContactsFragment::class.java.name)
        }

        (findViewCached(R.id.navigation_discover) as RelativeLayout).setOnClickListener {
            switchFragment(DiscoverFragment::class.java.name)
        }

        (findViewCached(R.id.navigation_me) as RelativeLayout).setOnClickListener {
            switchFragment(MeFragment::class.java.name)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the intent returned by getIntent with the new one; the redirect itself reads
        // preferences, not the intent.
        setIntent(intent)
        handleBrowseRedirect()
    }

    /**
     * Acts only when both the group and uid preferences are non-empty. The group value picks the
     * target screen, and an unrecognized value starts nothing but still clears the keys. The
     * inviter value is read here but only ever removed.
     */
    private fun handleBrowseRedirect() {
        val bGroup = AppPrefs.get("sp_browse_group", "") as String
        val bUid = AppPrefs.get("sp_browse_uid", "") as String
        val bInviter = AppPrefs.get("sp_browse_inviter", "") as String

        if (!TextUtils.isEmpty(bGroup) && !TextUtils.isEmpty(bUid)) {
            try {
                // For example "12345" becomes 12345L. A non-numeric value throws
                // NumberFormatException, which is caught below; the removals are then skipped, so
                // the same values are tried again on the next call.
                val id = bUid.toLong()
                when (bGroup) {
                    "OpenJoinGroup" -> {
                        startActivity(Intent(this, GroupInviteActivity::class.java).putExtra("intent_group_invite_gid", id))
                    }

                    "OpenWyGroup" -> {
                        startActivity(Intent(this, WoYueDetailActivity::class.java).putExtra("intent_to_wy_detail_gid", id))
                    }

                    "OpenUserInfo" -> {
                        startActivity(Intent(this, UserDetailActivity::class.java).putExtra("intent_to_user_info_ui", id))
                    }
                }
                // The keys are cleared after the activity starts so that one stored redirect opens
                // only once.
                AppPrefs.remove("sp_browse_group")
                AppPrefs.remove("sp_browse_uid")
                AppPrefs.remove("sp_browse_inviter")
            } catch (e: ClassCastException) {
                e.printStackTrace()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each tab has three cases: never created (create and add), created and added (show or
     * attach), or created but no longer added (add again). Chat reloads its chats on every path,
     * while contacts refreshes its list only when an existing added fragment is shown again.
     */
    private fun switchFragment(name: String) {
        if (name == ChatFragment::class.java.name) {
            if (chatFragment == null) {
                chatFragment = ChatFragment()
                addOrReplaceFragment(chatFragment!!)
                chatFragment?.reloadChats()
            } else {
                if (chatFragment!!.isAdded) {
                    showOrAttachFragment(chatFragment!!)
                    chatFragment?.reloadChats()
                } else {
                    addOrReplaceFragment(chatFragment!!)
                    chatFragment?.reloadChats()
                }
            }
        } else if (name == ContactsFragment::class.java.name) {
            if (contactsFragment == null) {
                contactsFragment = ContactsFragment()
                addOrReplaceFragment(contactsFragment!!)
            } else {
                if (contactsFragment!!.isAdded) {
                    showOrAttachFragment(contactsFragment!!)
                    contactsFragment?.refreshFriendList()
                } else {
                    addOrReplaceFragment(contactsFragment!!)
                }
            }
        } else if (name == DiscoverFragment::class.java.name) {
            if (discoverFragment == null) {
                discoverFragment = DiscoverFragment()
                addOrReplaceFragment(discoverFragment!!)
            } else {
                if (discoverFragment!!.isAdded) {
                    showOrAttachFragment(discoverFragment!!)
                } else {
                    addOrReplaceFragment(discoverFragment!!)
                }
            }
        } else if (name == MeFragment::class.java.name) {
            if (meFragment == null) {
                meFragment = MeFragment()
                addOrReplaceFragment(meFragment!!)
            } else {
                if (meFragment!!.isAdded) {
                    showOrAttachFragment(meFragment!!)
                } else {
                    addOrReplaceFragment(meFragment!!)
                }
            }
        }
        // Runs after the fragment change so the tab icons and labels match the tab just selected.
        updateNavigationTabs(name)

        // Every tab switch clears all notifications, including the first switch made during
        // initData.
        NotificationUtils.cancelAllNotifications()
    }

    /**
     * Resets all four tabs to the unselected icon and grey text, then highlights the one matching
     * the full class name; an unknown name leaves every tab unselected.
     */
    private fun updateNavigationTabs(name: String) {
        // 先全部重置为未选中状态
        (findViewCached(R.id.img_chat) as ImageView).setImageResource(R.mipmap.btn_home_comm)
        (findViewCached(R.id.img_contacts) as ImageView).setImageResource(R.mipmap.btn_home_contact)
        (findViewCached(R.id.img_discover) as ImageView).setImageResource(R.mipmap.btn_home_engag)
        (findViewCached(R.id.img_me) as ImageView).setImageResource(R.mipmap.btn_home_me)

        // 字体颜色重置为8a8a90
        (findViewCached(R.id.tv_chat) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_8a8a90))
        (findViewCached(R.id.tv_contacts) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_8a8a90))
        (findViewCached(R.id.tv_discover) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_8a8a90))
        (findViewCached(R.id.tv_me) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_8a8a90))

        if (name == ChatFragment::class.java.name) {
            (findViewCached(R.id.img_chat) as ImageView).setImageResource(R.mipmap.btn_home_commed)
            (findViewCached(R.id.tv_chat) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_f8ad2f))
        } else if (name == ContactsFragment::class.java.name) {
            (findViewCached(R.id.img_contacts) as ImageView).setImageResource(R.mipmap.btn_home_contacted)
            (findViewCached(R.id.tv_contacts) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_f8ad2f))
        } else if (name == DiscoverFragment::class.java.name) {
            (findViewCached(R.id.img_discover) as ImageView).setImageResource(R.mipmap.btn_home_engaged)
            (findViewCached(R.id.tv_discover) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_f8ad2f))
        } else if (name == MeFragment::class.java.name) {
            (findViewCached(R.id.img_me) as ImageView).setImageResource(R.mipmap.btn_home_meed)
            (findViewCached(R.id.tv_me) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_f8ad2f))
        }
    }

    // Fragment切换，1.第一次添加 2.第一次已经添加过的
    private fun addOrReplaceFragment(fragment: Fragment) {
        // Hides the outgoing fragment first so that only the new one is visible.
        if (currentFragment != null) {
            supportFragmentManager.beginTransaction().hide(currentFragment!!).commitAllowingStateLoss()
        }
        // Each tab's tag is its class name, so this finds a fragment already registered for the
        // same tab, for example one restored by the fragment manager.
        val findFrag = supportFragmentManager.findFragmentByTag(fragment.javaClass.name)
        if (findFrag != null) {
            // replace removes every fragment in R.id.frame, including those of other tabs; their
            // isAdded then turns false, and switchFragment adds them back on their next selection.
            supportFragmentManager.beginTransaction().replace(R.id.frame, fragment, fragment.javaClass.name).commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction().add(R.id.frame, fragment, fragment.javaClass.name).commitAllowingStateLoss()
        }
        // Recorded so the next switch knows which fragment to hide.
        currentFragment = fragment
    }

    private fun showOrAttachFragment(fragment: Fragment) {
        if (currentFragment != null) {
            supportFragmentManager.beginTransaction().hide(currentFragment!!).commitAllowingStateLoss()
        }
        // A detached fragment must be attached to rebuild its view; show() only reverses an
        // earlier hide().
        if (fragment.isDetached) {
            supportFragmentManager.beginTransaction().attach(fragment).commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss()
        }
        currentFragment = fragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to every tab created so far, so each fragment has to ignore request
        // codes that are not its own.
        chatFragment?.onActivityResult(requestCode, resultCode, data)
        contactsFragment?.onActivityResult(requestCode, resultCode, data)
        discoverFragment?.onActivityResult(requestCode, resultCode, data)
        meFragment?.onActivityResult(requestCode, resultCode, data)
    }

    // 按返回键时将应用退到后台
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back sends the whole task to the background instead of finishing this screen; returning
        // true consumes the key. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true)
            return true
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFriendsApply(bus: FriendsApplyBus) {
        // Only the friend-apply code counts, and uids are de-duplicated: requests from uids 5, 7
        // and 5 leave 2 in the list and a badge of 2. That number overwrites whatever the badge
        // showed before.
        if (bus.code == Constants.friendApplyCode) {
            // 收到别人加好友请求
            if (!pendingFriendUids.contains(bus.uid)) {
                pendingFriendUids.add(bus.uid)
            }
            contactsBadge?.setBadgeNumber(pendingFriendUids.size)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgeNotice(bus: BadgeNoticeBus) {
        // On the clear code, both the in-memory uid list and the contacts badge go to zero.
        if (bus.code == Constants.clearBadgeCode) {
            pendingFriendUids.clear()
            contactsBadge?.setBadgeNumber(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotifyMessageCount(bus: UnReadMessageCount) {
        // Any count of zero or less, such as -1, sets both the tab badge and the launcher badge to
        // 0; a positive count goes to both unchanged.
        if (bus.count <= 0) {
            chatBadge?.setBadgeNumber(0)
            BadgeUtils.updateBadgeCount(this, 0)
        } else {
            chatBadge?.setBadgeNumber(bus.count)
            BadgeUtils.updateBadgeCount(this, bus.count)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoteLoginEvent(event: Pbuser.LoginRemoteEvent) {
        // Opens login first, then shows a toast only when an application context is available.
        startActivity(Intent(this, LoginActivity::class.java))
        val context = APP.context
        if (context != null) {
            CommonUtils.showToast(context, getString(R.string.account_login_on_other_device), Toast.LENGTH_SHORT)
        }

        // 重置聊天状态并退出登录
        ChatPresenter.reset()
        APP.getInstance()?.logout()
        // Closes all other activities, this one included, leaving only LoginActivity.
        ActivityStack.getInstance().finishActivitiesExceptClass(LoginActivity::class.java)
    }

    private fun openNotificationSettingsPage() {
        val ai = applicationInfo
        val context = applicationContext
        val pkgName = context.packageName
        val uid = ai.uid
        try {
            // On API 21 and above, opens the app's notification settings, passing the package and
            // uid under both extra-key spellings. Below 21 nothing is opened.
            if (Build.VERSION.SDK_INT >= 21) {
                val intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", pkgName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", uid)
                intent.putExtra("app_package", pkgName)
                intent.putExtra("app_uid", uid)
                startActivity(intent)
            }
        } catch (e: Exception) {
            // If the settings intent cannot be started, the general settings screen opens instead.
            val intent = Intent(Settings.ACTION_SETTINGS)
            startActivity(intent)
        }
    }

    private fun restoreFriendBadgeCount() {
        val userInfo = APP.getUserInfo()
        // The badge changes only when a count has been stored for this uid; otherwise it keeps its
        // current value.
        if (AppPrefs.contains("up_newfriend_" + userInfo?.uid)) {
            val uInfo = APP.getUserInfo()
            val count = AppPrefs.get("up_newfriend_" + uInfo?.uid, 0) as Int
            contactsBadge?.setBadgeNumber(count)
        }
    }

    /**
     * Public, so other code can trigger a reload. The callback acts only when the source type
     * equals a new loader's default and the list is non-empty; a null or empty list leaves the
     * badge and the stored count as they were.
     */
    fun refreshFriendBadge() {
        val loader = FriendListLoader()
        loader.setListener(object : FriendListLoader.LoadCallback {
            override fun onLoaded(sourceType: Int, list: ArrayList<Long>?) {
                if (sourceType == FriendListLoader().sourceType) {
                    if (list != null && list.size > 0) {
                        // 之前累计的请求数 + 待处理的请求数 + 本次加载到的数量
                        val userInfo = APP.getUserInfo()
                        val count = if (AppPrefs.contains("up_newfriend_" + userInfo?.uid)) {
                            AppPrefs.get("up_newfriend_" + APP.getUserInfo()?.uid, 0) as Int
                        } else 0

                        // For example, a stored count of 2, one pending uid and 3 loaded uids
                        // gives 2 + (1 + 3) = 6. That total is shown, written back as the new
                        // stored count, and the loaded list is posted as an OfflineApplyBus.
                        val pendingCount = pendingFriendUids.size + list.size
                        val finalCount = count + pendingCount
                        contactsBadge?.setBadgeNumber(finalCount)
                        AppPrefs.put("up_newfriend_" + APP.getUserInfo()?.uid, finalCount)
                        EventBus.getDefault().post(OfflineApplyBus(Constants.requestCodeA, list))
                    }
                }
            }
        })
        loader.startLoading()
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller affect later badge counts.
     */
    fun getPendingFriendUids(): ArrayList<Long> = pendingFriendUids

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when registered, matching the registration made in initData.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    // 根据类名查找对应的Fragment
    fun findFragmentByName(name: String): Fragment? {
        // Matches the simple class name (for example "ChatFragment"), unlike switchFragment, which
        // uses the full name. It returns null for a tab not created yet or for any other name.
        return if (name == ChatFragment::class.java.simpleName)
            chatFragment
        else if (name == ContactsFragment::class.java.simpleName)
            contactsFragment
        else if (name == DiscoverFragment::class.java.simpleName)
            discoverFragment
        else if (name == MeFragment::class.java.simpleName)
            meFragment
        else null
    }
}
