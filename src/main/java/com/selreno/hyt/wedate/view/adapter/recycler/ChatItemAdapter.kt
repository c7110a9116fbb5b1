/*
 * Turns a list of chat messages into RecyclerView rows, picking one of fifteen row layouts per
 * message. getItemViewType derives a numeric code from the message's system flag, its
 * isMe/isFriends direction and its content type mt. onCreateViewHolder inflates the matching
 * layout and wraps it in a field-less holder class that serves only as a type tag.
 * onBindViewHolder first pushes shared chat state, status and listeners into send or receive item
 * views, then fills the type-specific payload by holder class. Chat state set through the setters
 * is copied into views only during binding, so existing rows pick up changes on their next bind.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.ChatContent
import com.selreno.hyt.wedate.bean.chatitem.ChatPicBean
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.tools.DateHelper
import com.selreno.hyt.wedate.view.custom.chat.item.ItemView
import com.selreno.hyt.wedate.view.custom.chat.item.SystemItem
import com.selreno.hyt.wedate.view.custom.chat.item.receive.ItemReceiveCard
import com.selreno.hyt.wedate.view.custom.chat.item.receive.ItemReceiveImage
import com.selreno.hyt.wedate.view.custom.chat.item.receive.ItemReceiveMap
import com.selreno.hyt.wedate.view.custom.chat.item.receive.ItemReceiveText
import com.selreno.hyt.wedate.view.custom.chat.item.receive.ItemReceiveVideo
import com.selreno.hyt.wedate.view.custom.chat.item.receive.ItemReceiveView
import com.selreno.hyt.wedate.view.custom.chat.item.receive.ItemReceiveVoice
import com.selreno.hyt.wedate.view.custom.chat.item.receive.ItemReceiveWoYue
import com.selreno.hyt.wedate.view.custom.chat.item.send.ItemSendCard
import com.selreno.hyt.wedate.view.custom.chat.item.send.ItemSendImage
import com.selreno.hyt.wedate.view.custom.chat.item.send.ItemSendMap
import com.selreno.hyt.wedate.view.custom.chat.item.send.ItemSendText
import com.selreno.hyt.wedate.view.custom.chat.item.send.ItemSendVideo
import com.selreno.hyt.wedate.view.custom.chat.item.send.ItemSendView
import com.selreno.hyt.wedate.view.custom.chat.item.send.ItemSendVoice
import com.selreno.hyt.wedate.view.custom.chat.item.send.ItemSendWoYue

/**
 * 说明：聊天内容 RecyclerView 适配器
 */
class ChatItemAdapter(private val context: Context, private val contents: ArrayList<ChatContent>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Code 0 is also what RecyclerView.Adapter.getItemViewType returns by default, so every
     * fallback in getItemViewType lands on this code and renders the system notice layout.
     */
    private var systemViewType = 0
    private var isGroupChat: Boolean = false
    private var groupId: Long = 0
    private var uid: Long = 0
    private var ownerId: Long = 0
    private var clickListener: OnItemEventListener? = null
    /**
     * Receive codes run 101 to 107 and send codes 201 to 207; they are not the message's mt value,
     * e.g. mt 3 maps to the video code 104 and mt 4 to the voice code 103.
     */
    private val receiveTextType = 101
    private val receiveImageType = 102
    private val receiveVoiceType = 103
    private val receiveVideoType = 104
    private val receiveCardType = 105
    private val receiveMapType = 106

    private val receiveWoYueType = 107
    private val sendTextType = 201
    private val sendImageType = 202
    private val sendVoiceType = 203
    private val sendVideoType = 204
    private val sendCardType = 205
    private val sendMapType = 206
    private val sendWoYueType = 207
    /**
     * Starts at 1 and is replaced by setChatState; it is passed to every send and receive view on
     * bind.
     */
    private var displayMode = 1
    /**
     * Resolved once from the construction context and handed to each system row so user names
     * there share one colour.
     */
    private val userNameColor = ContextCompat.getColor(context, R.color.color_007efa)

    /**
     * Entering a group chat resets uid to 0, so call setUid after setChatState if a uid is needed;
     * e.g. setUid(42) then setChatState(true, 7, 1) leaves uid at 0.
     */
    fun setChatState(isGroupChat: Boolean, groupId: Long, displayMode: Int) {
        this.isGroupChat = isGroupChat
        this.groupId = groupId
        this.displayMode = displayMode
        if (isGroupChat) {
            this.uid = 0
        }
    }

    fun setOwnerId(ownerId: Long) {
        this.ownerId = ownerId
    }

    fun setUid(uid: Long) {
        this.uid = uid
    }

    /**
     * Maps each code from getItemViewType to its own layout and tag holder; the holder class later
     * selects the payload branch in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == systemViewType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_system_notice_layout, parent, false)
            holder = SystemHolder(view)
        } else if (viewType == receiveTextType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_receive_text_layout, parent, false)
            holder = ReceiveTextHolder(view)
        } else if (viewType == receiveImageType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_receive_image_layout, parent, false)
            holder = ReceiveImageHolder(view)
        } else if (viewType == receiveVoiceType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_receive_voice_layout, parent, false)
            holder = ReceiveVoiceHolder(view)
        } else if (viewType == receiveVideoType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_receive_video_layout, parent, false)
            holder = ReceiveVideoHolder(view)
        } else if (viewType == receiveCardType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_receive_card_layout, parent, false)
            holder = ReceiveCardHolder(view)
        } else if (viewType == receiveMapType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_receive_map_layout, parent, false)
            holder = ReceiveMapHolder(view)
        } else if (viewType == receiveWoYueType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_receive_woyue_layout, parent, false)
            holder = ReceiveWoYueHolder(view)
        } else if (viewType == sendTextType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_send_text_layout, parent, false)
            holder = SendTextHolder(view)
        } else if (viewType == sendImageType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_send_image_layout, parent, false)
            holder = SendImageHolder(view)
        } else if (viewType == sendVoiceType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_send_voice_layout, parent, false)
            holder = SendVoiceHolder(view)
        } else if (viewType == sendVideoType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_send_video_layout, parent, false)
            holder = SendVideoHolder(view)
        } else if (viewType == sendCardType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_send_card_layout, parent, false)
            holder = SendCardHolder(view)
        } else if (viewType == sendMapType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_send_map_layout, parent, false)
            holder = SendMapHolder(view)
        } else if (viewType == sendWoYueType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_send_woyue_layout, parent, false)
            holder = SendWoYueHolder(view)
        } else {
            // getItemViewType only yields the codes handled above (or 0), so this throw is reached
            // only when viewType comes from elsewhere.
            throw NullPointerException()
        }
        return holder
    }


    override fun getItemCount() = contents.size

    /**
     * Binding runs in two passes: the first checks the item view's class (ItemSendView or
     * ItemReceiveView) for shared setup, and the second checks the holder class for payload.
     * System rows match neither view class and skip the first pass.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chat = contents[position]
        val content = chat.content
        if (holder.itemView is ItemSendView) {
            val itemSendView = (holder.itemView as ItemSendView)
            // Recycled views may have been hidden elsewhere, so each bind makes the row visible
            // again.
            itemSendView.visibility = View.VISIBLE
            itemSendView.setOwnerInfo(isGroupChat, groupId, displayMode)
            itemSendView.setOwnerId(ownerId)
            itemSendView.setUid(uid)
            itemSendView.setAvatar(contents[position].user?.avatar)
            itemSendView.setContent(contents[position])
            // Only messages flagged isVisibleTime show a timestamp, formatted from content.tm as a
            // string; otherwise the label is cleared with an empty text.
            if (contents[position].isVisibleTime) {
                itemSendView.setTimeText(true, DateHelper.helper.formatChatTime(content.tm.toString()))
            } else {
                itemSendView.setTimeText(false, "")
            }
            // Status is chosen from two flags: neither set shows sent, isUpload alone shows
            // uploading, and isFailed shows failed whatever isUpload is.
            if (!chat.isUpload && !chat.isFailed) {
                itemSendView.showSent()
            } else if (chat.isUpload && !chat.isFailed) {
                itemSendView.showUploading()
            } else if (chat.isFailed) {
                itemSendView.showFailed()
            }
            itemSendView.updateCountdown()
            // checkNeedSend is triggered only for messages flagged isNeedSend; other rows skip it
            // on every bind.
            if (chat.isNeedSend) {
                itemSendView.checkNeedSend()
            }
            itemSendView.setReadNumber(chat.readCount)
            // Each listener reads holder.adapterPosition when the event fires, not the bound
            // position, so it addresses the row's current index if items moved after binding.
            // Events are forwarded with the sender's uid only when the message has a user; with no
            // listener set, nothing happens.
            itemSendView.setOnItemClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val position = holder.adapterPosition
                    val c = contents[position].content
                    if (c.mt == 1) {
                        contents[position].user?.let {
                            clickListener?.onItemClick3(position, contents[position], it.uid)
                        }
                    } else {
                        contents[position].user?.let {
                            clickListener?.onItemClick3(position, contents[position],it.uid)
                        }
                    }
                }

            })
            // Returns true so the long press is consumed even when no user or listener exists.
            itemSendView.setOnItemLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    val position = holder.adapterPosition
                    contents[position].user?.let {
                        val c = contents[position].content
                        if (c.mt == 1) {
                            clickListener?.onItemLongClick(v, position, contents[position], it.uid)
                        } else {
                            clickListener?.onItemLongClick(v, position, contents[position], it.uid)
                        }
                    }

                    return true
                }
            })
            // A tap on the avatar reports the sender uid with the tapped view; a long press
            // reports the whole user object through onNameClick.
            itemSendView.setAvatarClickListener(object : ItemView.AvatarClickListener {
                override fun onAvatarClick(v: View) {
                    val position = holder.adapterPosition
                    contents[position].user?.let {
                        clickListener?.onAvatarClick(it.uid, v)
                    }
                }

                override fun onAvatarLongClick(v: View) {
                    val position = holder.adapterPosition
                    contents[position].user?.let {
                        clickListener?.onNameClick(it)
                    }
                }
            })
        } else if (holder.itemView is ItemReceiveView) {
            val irv = (holder.itemView as ItemReceiveView)
            irv.visibility = View.VISIBLE
            irv.setMessageInfo(isGroupChat, groupId, displayMode)
            irv.setOwnerId(ownerId)
            irv.setUid(uid)
            irv.setContent(contents[position])
            irv.updateCountdown()
            // Nicknames are set only in group chats: a non-empty note wins over name, and a null
            // name becomes an empty string, e.g. note "" with name "Li" shows "Li".
            if (isGroupChat) {
                contents[position].user?.let {
                    irv.setNickname(
                            if (it.note.isNullOrEmpty()) {
                                it.name ?: ""
                            } else {
                                it.note
                            }
                    )
                }
            }
            irv.setAvatar(contents[position].user?.avatar)
            if (chat.isVisibleTime) {
                irv.setTime(true, DateHelper.helper.formatChatTime(content.tm.toString()))
            } else {
                irv.setTime(false, "")
            }
            // Received messages with mt 4, which getItemViewType maps to voice rows, produce no
            // item-click event; all other types forward to onItemClick3.
            irv.setOnItemClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val position = holder.adapterPosition
                    val c = contents[position].content
                    if (c.mt != 4) {
                        contents[position].user?.let { clickListener?.onItemClick3(position, contents[position], it.uid) }
                    }
                }
            })
            // Consumes every long press by returning true, forwarding it with the sender uid when
            // a user is present.
            irv.setOnItemLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    val position = holder.adapterPosition
                    val c = contents[position].content
                    if (c.mt == 1) {
                        contents[position].user?.let { clickListener?.onItemLongClick(v, position, contents[position], it.uid) }
                    } else {
                        contents[position].user?.let { clickListener?.onItemLongClick(v, position, contents[position], it.uid) }
                    }
                    return true
                }
            })
            irv.setAvatarClickListener(object : ItemView.AvatarClickListener {
                override fun onAvatarClick(v: View) {
                    val position = holder.adapterPosition
                    contents[position].user?.let {
                        clickListener?.onAvatarClick(it.uid, v)
                    }
                }

                override fun onAvatarLongClick(v: View) {
                    val position = holder.adapterPosition
                    contents[position].user?.let {
                        clickListener?.onNameClick(it)
                    }
                }
            })
        }
        // Second pass: the holder class chosen in onCreateViewHolder decides which payload setter
        // runs; text rows read content.data while media, card and map rows read content.md.
        if (holder is SystemHolder) {
            val item = holder.itemView as SystemItem
            item.setUserNameColor(userNameColor)
            // The listener current at bind time is handed over here, so a listener set later
            // reaches system rows only after they are rebound.
            item.setNameClickListener(clickListener)
            item.setMessageContent(content)   // 绘制系统消息
        } else if (holder is SendTextHolder) {

            val view = holder.itemView as ItemSendText
            view.setTextContent(content.data)

        } else if (holder is SendImageHolder) {
            val view = holder.itemView as ItemSendImage
            // content.md is parsed as JSON into ChatPicBean; a null result returns early and
            // leaves the image unset, which skips nothing else because later branches are
            // alternatives.
            val picBean = JSON.parseObject(content.md, ChatPicBean::class.java) ?: return
            view.setImage(picBean.file)
        } else if (holder is SendVoiceHolder) {
            val view = holder.itemView as ItemSendVoice
            view.setVoiceContent(content.md)
        } else if (holder is SendVideoHolder) {
            val view = holder.itemView as ItemSendVideo
            view.setVideoContent(content.md)
        } else if (holder is SendCardHolder) {
            val view = holder.itemView as ItemSendCard
            view.setShareCard(content.md)
        } else if (holder is SendMapHolder) {
            val view = holder.itemView as ItemSendMap
            view.setShareLocation(content.md)
        } else if (holder is SendWoYueHolder) {
            val view = holder.itemView as ItemSendWoYue
            // This branch reads nothing from the message; the view fills itself.
            view.showShareInfo()
        } else if (holder is ReceiveTextHolder) {
            val view = holder.itemView as ItemReceiveText
            view.setTextContent(content.data)
        } else if (holder is ReceiveImageHolder) {
            // Same parse as the send side; a null bean returns before the view is touched.
            val picBean = JSON.parseObject(content.md, ChatPicBean::class.java) ?: return
            val view = holder.itemView as ItemReceiveImage
            view.setImage(picBean.file)
            // The burn flag comes from the parsed bean, so each rebind reapplies it from the
            // stored JSON.
            view.setBurn(picBean.isIsFire)
        } else if (holder is ReceiveVoiceHolder) {
            val view = holder.itemView as ItemReceiveVoice
            view.setVoiceContent(content.md)
        } else if (holder is ReceiveVideoHolder) {
            val view = holder.itemView as ItemReceiveVideo
            view.setVideoContent(content.md)
        } else if (holder is ReceiveCardHolder) {
            val view = holder.itemView as ItemReceiveCard
            view.setShareCard(content.md)
        } else if (holder is ReceiveMapHolder) {
            val view = holder.itemView as ItemReceiveMap
            view.setShareLocation(content.md)
        } else if (holder is ReceiveWoYueHolder) {
            val view = holder.itemView as ItemReceiveWoYue
            view.bindShareContent()
        }
    }

    /**
     * isSystem is checked first; otherwise exactly one of isFriends and isMe must be true. Both
     * true or both false, or an mt outside 1–6 and 9, fall back to 0, the system code. Example:
     * isMe true, isFriends false, mt 4 gives 203, a send-voice row.
     */
    override fun getItemViewType(position: Int): Int {
        val chat = contents[position]
        if (chat.isSystem) {
            return systemViewType
        } else if (chat.isFriends && !chat.isMe) {
            // 接收别人消息
            val c = chat.content
            return when (c.mt) {
                1 -> receiveTextType
                2 -> receiveImageType
                3 -> receiveVideoType
                4 -> receiveVoiceType
                5 -> receiveMapType
                6 -> receiveCardType
                9 -> receiveWoYueType
                else -> super.getItemViewType(position)
            }
        } else if (chat.isMe && !chat.isFriends) {
            // 发送消息
            val c = chat.content
            return when (c.mt) {
                1 -> sendTextType
                2 -> sendImageType
                3 -> sendVideoType
                4 -> sendVoiceType
                5 -> sendMapType
                6 -> sendCardType
                9 -> sendWoYueType
                else -> super.getItemViewType(position)
            }
        }
        return super.getItemViewType(position)
    }

    /**
     * Holder classes carry no fields; onBindViewHolder tells them apart by class alone.
     */
    inner class SystemHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class SendTextHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class SendImageHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class SendVoiceHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class SendVideoHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class SendCardHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class SendMapHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class SendWoYueHolder(item: View) : RecyclerView.ViewHolder(item)


    inner class ReceiveTextHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class ReceiveImageHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class ReceiveVoiceHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class ReceiveVideoHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class ReceiveCardHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class ReceiveMapHolder(item: View) : RecyclerView.ViewHolder(item)

    inner class ReceiveWoYueHolder(item: View) : RecyclerView.ViewHolder(item)

    /**
     * Callbacks receive the ChatContent and its adapter position from the row listeners; the Long
     * argument of onItemClick3 and onItemLongClick is the message sender's uid.
     */
    interface OnItemEventListener {
        fun onItemClick3(position: Int, content: ChatContent, ownerId: Long)

        fun onAvatarClick(uid: Long, view: View)

        fun onNameClick(user: DBUser)

        fun onUrlClick(url: String, userId: Long)

        fun onItemLongClick(v: View, position: Int, content: ChatContent, focusId: Long)

    }

    /**
     * Row listeners read this field at event time, so replacing it takes effect for send and
     * receive rows without rebinding.
     */
    fun setOnItemClickListener(clickListener: OnItemEventListener) {
        this.clickListener = clickListener
    }
}
