/*
 * Hosts the main chat list screen and turns chat list events into alerts. ChatViewGroup calls back
 * into onChatListLoaded, which plays a sound or vibrates while the screen is resumed and visible,
 * and otherwise posts a system notification. The header buttons switch the list between normal and
 * edit mode; in edit mode the user can wipe all stored conversation data. The add button opens a
 * menu that leads to a theme picker, a QR scanner whose result returns through onActivityResult,
 * or other activities. All view access goes through findCachedView, so the cache must be cleared
 * when the view is destroyed.
 */
package com.selreno.hyt.wedate.view.fragment.main

import android.Manifest
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R

import com.selreno.hyt.wedate.bean.ChatListBean
import com.selreno.hyt.wedate.bean.bus.NetworkState
import com.selreno.hyt.wedate.callback.ChatListLoadCallback
import com.selreno.hyt.wedate.dao.Contact
import com.selreno.hyt.wedate.dao.DBChatHistory
import com.selreno.hyt.wedate.dao.DBConversation
import com.selreno.hyt.wedate.dao.DBWYAide
import com.selreno.hyt.wedate.dao.GroupManagement
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.receiver.PushRegistrar
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.ConversationMarkManager
import com.selreno.hyt.wedate.tools.NotificationUtils
import com.selreno.hyt.wedate.view.activity.AddFriendActivity
import com.selreno.hyt.wedate.view.activity.CreateGroupChatActivity
import com.selreno.hyt.wedate.view.activity.CreateWoYueActivity
import com.selreno.hyt.wedate.view.activity.CustomCaptureActivity
import com.selreno.hyt.wedate.view.activity.MainActivity
import com.selreno.hyt.wedate.view.custom.chat.list.ChatViewGroup
import com.selreno.hyt.wedate.view.custom.dialog.WyThemeDialog
import com.selreno.hyt.wedate.view.dialog.ChatMenuDialog
import com.selreno.hyt.wedate.view.fragment.BaseFragment
import com.google.zxing.integration.android.IntentIntegrator
import com.yanzhenjie.permission.AndPermission
import java.util.ArrayList
import java.util.HashMap

class ChatFragment : BaseFragment(), ChatListLoadCallback {

    /**
     * Created on the first tap of btn_add and reused on later taps.
     */
    private var menuDialog: ChatMenuDialog? = null

    /**
     * Built only once, by ensureThemeDialog.
     */
    private var themeDialog: WyThemeDialog? = null

    /**
     * Set true in onResume and false in onPause; with isVisible, it decides whether a new message
     * only sounds or vibrates, or posts a notification.
     */
    private var resumed = true

    // Views looked up by id, kept until the fragment's view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutResId(): Int = R.layout.fragment_main_chat

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Registers this fragment so ChatViewGroup reports loaded chat items to onChatListLoaded.
        val viewGroup = findCachedView(R.id.viewGroup) as? ChatViewGroup
        viewGroup?.apply {
            onNotificationListener = this@ChatFragment
        }
    }

    override fun initData() {
        super.initData()
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE)
        try {
            // A denial only shows a toast, and only while a context exists and the fragment is
            // attached; any exception is printed and swallowed so the push token step below still
            // runs.
            AndPermission.with(this).runtime().permission(*permissions).onDenied { denied ->
                if (null != context && !isDetached) {
                    showToastRes(context!!, R.string.handle_need_permission)
                }
            }.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        val pushReg = PushRegistrar.getInstance()
        val pushToken = pushReg.pushToken
        // A null or empty token is not sent.
        if (!TextUtils.isEmpty(pushToken)) {
            (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.sendPushDeviceToken(pushToken)
        }
    }

    override fun initListeners() {
        // tv_name enters edit mode and tv_finish leaves it; each swaps which pair of header views
        // is visible (name and add, or delete and finish) and sets listEdit to match.
        super.initListeners()
        (findCachedView(R.id.tv_name) as? TextView)?.setOnClickListener {
            (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.listEdit = true
            (findCachedView(R.id.tv_name) as? TextView)?.visibility = View.GONE
            (findCachedView(R.id.btn_add) as? Button)?.visibility = View.GONE
            (findCachedView(R.id.tv_delete) as? TextView)?.visibility = View.VISIBLE
            (findCachedView(R.id.tv_finish) as? TextView)?.visibility = View.VISIBLE
        }
        (findCachedView(R.id.tv_delete) as? TextView)?.setOnClickListener {
            // Not cancelable, so the user must choose; confirming clears five stored tables, each
            // in its own transaction, then returns the header to normal mode and empties the list
            // on screen.
            val dialog = AlertDialog.Builder(activity!!)
                    .setTitle("")
                    .setMessage(getString(R.string.chat_delete_all_tips))
                    .setNegativeButton(getString(R.string.string_cancel_hw), null)
                    .setPositiveButton(getString(R.string.string_conform_hw)
                    ) { dialog, which ->
                        APP.getInstance()?.settingDao?.deleteAllInTx(DBConversation::class.java)
                        APP.getInstance()?.chatDao?.deleteAllInTx(DBChatHistory::class.java)
                        APP.getInstance()?.momentDao?.deleteAllInTx(Contact::class.java)
                        APP.getInstance()?.aideDao?.deleteAllInTx(DBWYAide::class.java)
                        APP.getInstance()?.noticeDao?.deleteAllInTx(GroupManagement::class.java)
                        (findCachedView(R.id.tv_name) as? TextView)?.visibility = View.VISIBLE
                        (findCachedView(R.id.btn_add) as? Button)?.visibility = View.VISIBLE
                        (findCachedView(R.id.tv_delete) as? TextView)?.visibility = View.GONE
                        (findCachedView(R.id.tv_finish) as? TextView)?.visibility = View.GONE
                        (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.listEdit = false
                        (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.clearItems()
                    }.setCancelable(false)
                    .create()
            // The animation is set before show(), and the button colors after it, once show() has
            // built the buttons.
            val window = dialog.window!!
            window.setWindowAnimations(R.style.dialog_anim)
            dialog.show()
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context!!, R.color.color_007EFA))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context!!, R.color.color_007EFA))
        }
        (findCachedView(R.id.tv_finish) as? TextView)?.setOnClickListener {
            (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.listEdit = false
            (findCachedView(R.id.tv_name) as? TextView)?.visibility = View.VISIBLE
            (findCachedView(R.id.btn_add) as? Button)?.visibility = View.VISIBLE
            (findCachedView(R.id.tv_delete) as? TextView)?.visibility = View.GONE
            (findCachedView(R.id.tv_finish) as? TextView)?.visibility = View.GONE
        }
        (findCachedView(R.id.btn_add) as? Button)?.setOnClickListener {
            // Needs a context; later taps reuse the same instance.
            if (menuDialog == null) {
                menuDialog = ChatMenuDialog(context!!)
            }
            if (null != menuDialog) {
                menuDialog?.showMenu { item ->
                    if (item == null) return@showMenu

                    // A null item returns early; each of the four menu items has its own branch.
                    when(item) {
                        // Picking a theme in this dialog opens CreateWoYueActivity with that theme
                        // and closes the dialog.
                        ChatMenuDialog.MenuItem.YUEJU -> {
                            ensureThemeDialog()
                            themeDialog?.show()
                        }
                        ChatMenuDialog.MenuItem.SCAN -> {
                            IntentIntegrator.ALL_CODE_TYPES
                            // Accepts every barcode format, uses camera id 0 and beeps; the scan
                            // result comes back through onActivityResult.
                            val intentIntegrator = IntentIntegrator(activity!!)
                            intentIntegrator.setCaptureActivity(CustomCaptureActivity::class.java)
                                    .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                                    .setPrompt("请对准需要识别的二维码")
                                    .setCameraId(0)
                                    .setBeepEnabled(true)
                                    .initiateScan()
                        }
                        ChatMenuDialog.MenuItem.ADDFRIEND -> startActivity(Intent(activity, AddFriendActivity::class.java))
                        ChatMenuDialog.MenuItem.CREATEGROUP -> startActivity(Intent(activity, CreateGroupChatActivity::class.java))
                    }
                }
            }
        }
    }

    /**
     * Chooses one of three outcomes. A marked conversation gets nothing. If the screen is resumed
     * and visible, it plays sound and vibration according to preferences. Otherwise it posts a
     * notification. Example: a private message arrives while another activity covers this screen;
     * resumed is false, so a notification goes out with the contact's note or name.
     */
    override fun onChatListLoaded(isGroup: Boolean, targetId: Long, item: ChatListBean) {
        if (context?.let { null != it && !isDetached } == true) {
            // Conversations registered in ConversationMarkManager for this group flag and id get
            // no alert at all.
            if (ConversationMarkManager.getInstance().containsKey(isGroup, targetId)) {
                return
            }
            if (isActiveForeground()) {
                // Both preference keys include the current user's uid, and both default to false,
                // so nothing plays until the user turns it on.
                val flag = AppPrefs.getValue("notice_voice_${APP.getUserInfo()?.uid}", false) as Boolean
                if (flag) {
                    CommonUtils.playNoticeSound()
                }
                val flag1 = AppPrefs.getValue("notice_vibrate_${APP.getUserInfo()?.uid}", false) as Boolean
                if (flag1) {
                    CommonUtils.vibrate2(context!!)
                }
                return
            }
            if (!isGroup) {
                val intent = Intent(context, MainActivity::class.java)
                // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so they all
                // share one PendingIntent that only opens MainActivity.
                val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                val childEntry = APP.getInstance()?.userDao?.load(targetId)
                // The title uses the contact's note if it is non-empty, then the contact's name,
                // then an empty string when the contact is missing.
                val name = if (null != childEntry) {
                    if (!TextUtils.isEmpty(childEntry.note)) {
                        childEntry.note ?: ""
                    } else {
                        childEntry.name ?: ""
                    }
                } else {
                    ""
                }
                NotificationUtils.showNotification(pendingIntent, targetId, name, item.lastMsg)
            } else {
                val intent = Intent(context, MainActivity::class.java)
                val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                // The group title falls back to an empty string when the group or its name is
                // missing.
                val groupInfo = APP.getInstance()?.followDao?.findById(targetId)
                val groupName = if (null == groupInfo) {
                    ""
                } else {
                    groupInfo.name ?: ""
                }
                NotificationUtils.showNotification(pendingIntent, targetId, groupName, item.lastMsg)
            }
        }
    }

    /**
     * Returns null before the view exists or after it is destroyed.
     */
    fun getChatList(): ArrayList<ChatListBean>? {
        return (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.listArray
    }

    /**
     * True only between onResume and onPause while the fragment is shown.
     */
    private fun isActiveForeground(): Boolean = resumed && isVisible

    /**
     * Creates and wires the dialog once; the listener stays attached for later shows.
     */
    private fun ensureThemeDialog() {
        if (themeDialog == null) {
            themeDialog = WyThemeDialog(activity!!)
            themeDialog?.let {
                it.setListener(object : WyThemeDialog.ThemeListener {
                    override fun onThemeSelected(theme: String) {
                        startActivity(Intent(activity, CreateWoYueActivity::class.java)
                                .putExtra("intent_to_create_wy_post_theme", theme))
                        themeDialog?.dismiss()
                    }
                })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The user can now see the list, so pending chat notifications are cleared.
        NotificationUtils.cancelAllNotifications()

        resumed = true
        (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.loadChats()
        (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.clearCurrentChat()
        // When ChatPresenter is not connected, the list is told so at once instead of waiting for
        // a network event.
        if (!ChatPresenter.getInstance().isConnected) {
            (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.onNetworkState(NetworkState(0))
        }
    }

    /**
     * Only shows the connection tip; loading happens in onResume.
     */
    fun reloadChats() {
        (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.showConnectionTip()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns null for requests that did not come from the scanner, and those go on to super.
        // A scan with null contents, such as a cancelled one, is ignored.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents != null) {
               (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.openLink(result.contents)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.unregisterAndDispose()
    }

    /**
     * Builds the map lazily. On a miss it searches the fragment's root view and stores whatever it
     * finds. A null result is stored too, but because get returns null, the next call searches
     * again. It returns null when the fragment has no view, for example before onCreateView or
     * after onDestroyView.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache?.get(id)
        if (cachedView == null) {
            val root = view ?: return null
            cachedView = root.findViewById(id)
            viewCache?.put(id, cachedView)
        }
        return cachedView
    }

    override fun clearViewCache() {
        // Drops all cached views so they are not held after the view is gone.
        viewCache?.clear()
    }

    /**
     * The list is disposed before super and before the cache is cleared, while the view and its
     * cached entry are still reachable; clearing the cache afterwards makes a recreated view get
     * fresh lookups.
     */
    override fun onDestroyView() {
        (findCachedView(R.id.viewGroup) as? ChatViewGroup)?.unregisterAndDispose()
        super.onDestroyView()
        clearViewCache()
    }
}
