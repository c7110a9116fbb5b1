/*
 * After a message read request succeeds, this stores the message content as a local unread chat
 * history record addressed to the current user.
 */
package com.selreno.hyt.wedate.view.custom.chat.list

import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.dao.DBChatHistory
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import www.dittor.chat.Pbmsg

class ChatMessageSaveCallback(private val content: Pbmsg.MessageContent):
        ProtoSendCallback<Pbmsg.MessageReadResponse>() {

    override fun onSucceeded(id: Long, response: Pbmsg.MessageReadResponse?) {
        super.onSucceeded(id, response)

        // The current user's info must be present, because the non-null assertion throws
        // otherwise; the save is skipped if the app instance or its chat DAO is null.
        DBChatHistory()
                .setMid(content.mid)
                .setFromId(content.fid)
                .setToId(APP.getUserInfo()!!.uid)
                .setRead(false)
                .setMid(content.mid)
                .setTimestamp(content.tm)
                .setMessageType(content.mt)
                .setDigest(content.md.toStringUtf8())
                .setData(content.data.toStringUtf8())
                .also { APP.getInstance()?.chatDao?.save(it) }
    }
}
