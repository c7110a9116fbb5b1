package com.selreno.hyt.wedate.view.custom.chat.list

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.protobuf.GeneratedMessageV3
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.bean.AddYuejuToList
import com.selreno.hyt.wedate.bean.ChatListBean
import com.selreno.hyt.wedate.bean.MessageContent
import com.selreno.hyt.wedate.bean.bus.CurrentChat
import com.selreno.hyt.wedate.bean.bus.DeleteUserOrGroup
import com.selreno.hyt.wedate.bean.bus.GroupChangedBus
import com.selreno.hyt.wedate.bean.bus.GroupInvitationBus
import com.selreno.hyt.wedate.bean.bus.NetworkState
import com.selreno.hyt.wedate.bean.bus.RtcEvent
import com.selreno.hyt.wedate.bean.bus.SettingTopBus
import com.selreno.hyt.wedate.bean.bus.UnReadMessageCount
import com.selreno.hyt.wedate.callback.ChatListLoadCallback
import com.selreno.hyt.wedate.callback.ChatMessageCallback
import com.selreno.hyt.wedate.callback.StateChangeCallback
import com.selreno.hyt.wedate.dao.DBConversation
import com.selreno.hyt.wedate.dao.GroupInfo
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.ChatNoticeFormatter
import com.selreno.hyt.wedate.tools.ConversationMarkManager
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.view.activity.ChatActivity
import com.selreno.hyt.wedate.view.activity.GroupMessageActivity
import com.selreno.hyt.wedate.view.activity.WoYueAideActivity
import com.selreno.hyt.wedate.view.adapter.recycler.ChatListAdapter
import com.selreno.hyt.wedate.view.model.ChatNetworkModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import www.dittor.chat.Pbcfg
import www.dittor.chat.Pbmsg
import www.dittor.chat.Pbuser

/**
 * The chat tab's list: one row per conversation kept in the settings store (one-to-one, group, and the
 * group-notice and meetup-assistant feeds as system rows). Pushed messages (33281) are stored and counted
 * here, events go through ChatMessageDispatcher, what arrived while offline through OfflineMessageSyncer,
 * and call queries through RtcQueryHandler. After every change the list is rebuilt from the store and the
 * unread total is posted as UnReadMessageCount.
 */
class ChatViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs), ChatMessageCallback, StateChangeCallback {

    var onNotificationListener: ChatListLoadCallback? = null

    var listEdit: Boolean = false
        set(value) {
            field = value
            adapter.setEditMode(value)
        }

    val listArray = ArrayList<ChatListBean>()

    private val tipView = TextView(context)
    private val recyclerView = RecyclerView(context)
    private val adapter = ChatListAdapter(context, listArray)
    private val networkModel = ChatNetworkModel()
    private val dispatcher = ChatMessageDispatcher(this)
    private val offlineSyncer = OfflineMessageSyncer(this, networkModel)
    private val rtcHandler = RtcQueryHandler()
    private var currentChat: CurrentChat? = null

    init {
        orientation = VERTICAL
        tipView.gravity = Gravity.CENTER
        tipView.setPadding(0, 16, 0, 16)
        tipView.visibility = View.GONE
        addView(tipView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        adapter.setOnViewClickedListener(object : ChatListAdapter.OnChatItemActionListener {
            override fun onItemTap(position: Int) {
                if (position in listArray.indices) openChat(listArray[position])
            }

            override fun onItemCheckedChanged(position: Int, checked: Boolean) {
                // after the row's menu handler is done: some rows store the pin after telling
                post { loadChats() }
            }

            override fun onItemDelete(position: Int) {
                if (position in listArray.indices) deleteChat(listArray[position])
            }
        })
        rtcHandler.attach(context, networkModel)
        if (ChatPresenter.getInstance().isConnected) {
            syncAfterSignIn()
        }
    }

    fun sendPushDeviceToken(token: String) {
        ChatPresenter.getInstance().setDeviceToken(token, object : ProtoSendCallback<Pbuser.UserSetDeviceTokenResponse>() {})
    }

    /** Rebuilds the rows from the settings store: pinned ones first, each part newest first. */
    fun loadChats() {
        val conversations = APP.getInstance()?.settingDao?.loadAll(DBConversation::class.java) ?: emptyList<DBConversation>()
        val marks = ConversationMarkManager.getInstance()
        listArray.clear()
        for (c in conversations) {
            val id = c.targetId ?: continue
            val bean = ChatListBean().setGroup(c.isLocked).setTimestamp(c.order).setLastMsg(c.avatar ?: "")
                    .setLastMid(c.seq).setNewSum(c.unread ?: 0).setTop(c.isMute)
                    .setShut(marks.containsKey(c.isLocked, id))
            when (id) {
                Constants.GROUP_NOTICE_UID -> bean.setSystem(true).setSystemId(Constants.groupSystemId).setUid(id)
                Constants.WY_NOTICE_UID -> bean.setSystem(true).setSystemId(Constants.yuejuSystemId).setUid(id)
                else -> if (c.isLocked) bean.setGid(id) else bean.setUid(id)
            }
            listArray.add(bean)
        }
        listArray.sort()
        listArray.sortBy { !it.isTop }
        adapter.notifyDataSetChanged()
        EventBus.getDefault().post(UnReadMessageCount(listArray.filter { !it.isShut }.sumBy { it.newSum }))
    }

    fun clearItems() {
        listArray.clear()
        adapter.notifyDataSetChanged()
        EventBus.getDefault().post(UnReadMessageCount(0))
    }

    fun clearCurrentChat() {
        currentChat = null
    }

    fun showConnectionTip() {
        onNetworkState(NetworkState(if (ChatPresenter.getInstance().isConnected) 2 else 0))
    }

    fun openLink(text: String) {
        ChatNoticeFormatter.handleScannedText(context, text)
    }

    /** Events reach the list while it is on screen (a hidden tab or a stopped activity included). */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterAndDispose()
    }

    fun unregisterAndDispose() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /** 0 no connection, 1 connecting, 2 signed in: then the mute marks and the offline messages load. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkState(state: NetworkState) {
        when (state.isState) {
            0 -> {
                tipView.text = "网络连接不可用"
                tipView.visibility = View.VISIBLE
            }
            1 -> {
                tipView.text = "连接中..."
                tipView.visibility = View.VISIBLE
            }
            else -> {
                tipView.visibility = View.GONE
                if (state.isState == 2) syncAfterSignIn()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: Pbmsg.MessageToEvent) {
        val msg = event.msg
        if (msg.sid > 0) {
            dispatcher.dispatchMessage(msg, currentChat)
            loadChats()
            return
        }
        val isGroup = msg.gid != 0L
        val id = if (isGroup) msg.gid else msg.fid
        ChatPresenter.getInstance().feedbackReceived(msg.gid, msg.fid, msg.mid,
                if (isGroup) GroupMessageSaveCallback(msg) else ChatMessageSaveCallback(msg))
        onChatListUpdated(id, DataConverter.toMessageContent(msg), isGroup)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCurrentChat(chat: CurrentChat) {
        currentChat = chat
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteUserOrGroup(bus: DeleteUserOrGroup) {
        loadChats()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupInvitation(bus: GroupInvitationBus) {
        loadChats()
    }

    /** The chat settings' pin switch: kept on the conversation as the row menu keeps it (and on the user, whose switch reads it). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSettingTop(bus: SettingTopBus) {
        val conversation = APP.getInstance()?.settingDao?.findById(bus.id) ?: return
        APP.getInstance()?.settingDao?.updateInTx(conversation.setMute(bus.isTop))
        if (!bus.isGroup) APP.getInstance()?.userDao?.load(bus.id)?.let { APP.getInstance()?.userDao?.updateInTx(it.setTop(bus.isTop)) }
        loadChats()
    }

    /** A meetup group the user created or joined gets its row at once. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddYueju(bus: AddYuejuToList) {
        addGroupRow(bus.gid)
    }

    /**
     * A group the user created: kept with its name for the contacts tab's group page, ahead of that page's
     * reload on the same event, and its row added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun onGroupCreated(bus: GroupChangedBus) {
        val gid = bus.gid ?: return
        if (!bus.isCreate) return
        val groups = APP.getInstance()?.followDao
        if (groups?.findById(gid) == null) {
            // a plain group (type 1); the row's query fills its members in from the server
            groups?.insertOrReplaceInTx(GroupInfo().setGid(gid).setName(bus.name).setType(1).setMembers(ArrayList()))
        }
        addGroupRow(gid)
    }

    private fun addGroupRow(gid: Long) {
        val dao = APP.getInstance()?.settingDao ?: return
        if (dao.findById(gid) == null) {
            dao.insertOrReplaceInTx(DBConversation().setGid(gid).setGroup(true).setUnread(0)
                    .setTime(System.currentTimeMillis() / 1000))
        }
        loadChats()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtcEvent(event: RtcEvent) {
        rtcHandler.onRtcEvent(event)
    }

    private fun syncAfterSignIn() {
        networkModel.queryConfigByName("mute") { success, errCode, rsp: GeneratedMessageV3? ->
            if (success && errCode == 0 && rsp is Pbcfg.ConfigUserReadResponse) {
                ConversationMarkManager.getInstance().parseKeys(rsp.cfg.toStringUtf8())
                loadChats()
            }
        }
        offlineSyncer.fetchOfflineCount()
    }

    /**
     * Stores the conversation row for a message of the conversation id: its preview, time and mid, one
     * more unread unless that chat is open; then the list is rebuilt and the listener told (sound or
     * notification).
     */
    private fun onChatListUpdated(id: Long, content: MessageContent, isGroup: Boolean) {
        val dao = APP.getInstance()?.settingDao ?: return
        val open = currentChat?.let { it.isGroup == isGroup && it.id == id } == true
        val mine = content.fid == APP.getUserInfo()?.uid
        val conversation = dao.findById(id) ?: DBConversation().setUid(id).setGroup(isGroup).setUnread(0)
        // a message the row holds already (fetched while it was also pushed) is not counted twice
        if (content.mid != 0L && conversation.seq >= content.mid) return
        val body = if (content.mt == 34 || content.data.isNullOrEmpty()) content.md else content.data
        conversation.setContent(ChatNoticeFormatter.formatChatPreview(content.mt, content.fid, body, content.md, isGroup))
                .setDigest(content.md).setTime(content.tm.toLong()).setMid(content.mid)
        if (!open && !mine) conversation.setUnread((conversation.unread ?: 0) + 1)
        dao.insertOrReplaceInTx(conversation)
        loadChats()
        if (!open && !mine) {
            listArray.firstOrNull { it.isGroup == isGroup && (if (isGroup) it.gid else it.uid) == id }?.let {
                onNotificationListener?.onChatListLoaded(isGroup, id, it)
            }
        }
    }

    private fun openChat(bean: ChatListBean) {
        val id = if (bean.isGroup) bean.gid else bean.uid
        val dao = APP.getInstance()?.settingDao
        dao?.findById(id)?.let { dao.updateInTx(it.setUnread(0)) }
        loadChats()
        val intent = when {
            bean.systemId == Constants.groupSystemId -> Intent(context, GroupMessageActivity::class.java)
            bean.systemId == Constants.yuejuSystemId -> Intent(context, WoYueAideActivity::class.java)
            bean.isGroup -> Intent(context, ChatActivity::class.java).putExtra("intent_to_chat_group", true)
                    .putExtra("intent_to_chat_user_info", bean.gid)
            else -> Intent(context, ChatActivity::class.java).putExtra("intent_to_chat_group", false)
                    .putExtra("intent_to_chat_user_info", bean.user ?: APP.getInstance()?.userDao?.load(bean.uid))
        }
        context.startActivity(intent)
    }

    private fun deleteChat(bean: ChatListBean) {
        APP.getInstance()?.settingDao?.deleteById(if (bean.isGroup) bean.gid else bean.uid)
        loadChats()
    }

    override fun onMessageAdded(id: Long, content: MessageContent) = onNotice(content)

    override fun onMessageSentTo(id: Long, state: String, content: MessageContent) = onNotice(content)

    override fun onMessageRemoved(id: Long, index: Long, content: MessageContent) = onNotice(content)

    override fun onMessageRevoked(id: Long, content: MessageContent) = onNotice(content)

    override fun onMessageRead(id: Long, content: MessageContent) = onNotice(content)

    override fun onMessageDelivered(id: Long, content: MessageContent) = onNotice(content)

    override fun onMessageCountdown(id: Long, content: MessageContent) = onNotice(content)

    override fun onMessageExpired(id: Long, content: MessageContent) = onNotice(content)

    override fun onChatListUpdated(id: Long, content: ChatListBean) = loadChats()

    override fun onMessageStatus(id: Long, status: Int, msg: String) = onFeed(Constants.GROUP_NOTICE_UID, msg, status)

    override fun onMessageReceived(id: Long, index: Long, content: MessageContent) = onNotice(content)

    override fun onMessageReceivedWithFlag(id: Long, index: Long, content: MessageContent?, flag: Boolean) {
        if (content != null) onNotice(content) else loadChats()
    }

    override fun onFileUploaded(first: String, second: String, third: String, fourth: Long) =
            onFeed(Constants.WY_NOTICE_UID, second, (fourth / 1000).toInt())

    override fun onSendFailed(id: Int, send: Long, fail: String) = onFeed(Constants.WY_NOTICE_UID, fail, id)

    override fun onGroupNotice(id: Long, mid: Int, gid: Int, notice: String) = onFeed(Constants.GROUP_NOTICE_UID, notice, mid)

    /** A notice the dispatcher stored for a conversation: a group's notice, else the user's. */
    private fun onNotice(content: MessageContent) {
        if (content.gid != 0L) onChatListUpdated(content.gid, content, true) else onChatListUpdated(content.fid, content, false)
    }

    /** A line for one of the two system feeds (group notices, meetup assistant). */
    private fun onFeed(feed: Long, text: String, tm: Int) {
        val dao = APP.getInstance()?.settingDao ?: return
        val conversation = dao.findById(feed) ?: DBConversation().setUid(feed).setUnread(0)
        conversation.setContent(text).setTime(tm.toLong()).setUnread((conversation.unread ?: 0) + 1)
        dao.insertOrReplaceInTx(conversation)
        loadChats()
    }

    /**
     * The offline syncer finished one conversation: count is what the server held for it. The row shows
     * the newest stored message (or feed entry) and count more unread.
     */
    override fun onStateChanged(online: Boolean, socket: Boolean, uid: Long, device: Int, available: Boolean, time: Long) {
        val app = APP.getInstance() ?: return
        val dao = app.settingDao ?: return
        val me = APP.getUserInfo()?.uid ?: return
        val conversation = dao.findById(uid) ?: DBConversation().setUid(uid).setGroup(socket).setUnread(0)
        if (online) {
            if (uid == Constants.GROUP_NOTICE_UID) {
                app.noticeDao?.findLatest()?.let {
                    conversation.setContent(ChatNoticeFormatter.formatEventMessage(it)).setTime(it.time.toLong())
                }
            }
        } else {
            val latest = if (socket) DataConverter.toMessageContent(app.momentDao?.findLatest(uid))
            else DataConverter.toMessageContent(app.chatDao?.findLatestConversation(me, uid))
            if (latest != null) {
                val body = if (latest.mt == 34 || latest.data.isNullOrEmpty()) latest.md else latest.data
                conversation.setContent(ChatNoticeFormatter.formatChatPreview(latest.mt, latest.fid, body, latest.md, socket))
                        .setDigest(latest.md).setTime(latest.tm.toLong()).setMid(latest.mid)
            }
        }
        conversation.setUnread((conversation.unread ?: 0) + device)
        dao.insertOrReplaceInTx(conversation)
        loadChats()
    }
}
