/*
 * After a message read request succeeds, this copies fields of the message content into a new
 * unblocked Contact and saves it through the moment DAO.
 */
package com.selreno.hyt.wedate.view.custom.chat.list

import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.dao.Contact
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import www.dittor.chat.Pbmsg

class GroupMessageSaveCallback(private val content: Pbmsg.MessageContent):
        ProtoSendCallback<Pbmsg.MessageReadResponse>() {

    override fun onSucceeded(id: Long, response: Pbmsg.MessageReadResponse?) {
        super.onSucceeded(id, response)
        // The byte fields are decoded as UTF-8, and nothing is saved when the app instance or its
        // moment DAO is null.
        Contact()
                .setCreateTime(content.gid)
                .setContactId(content.mid)
                .setUpdateTime(content.fid)
                .setSource(content.tm)
                .setStatus(content.mt)
                .setBlocked(false)
                .setAlias(content.md.toStringUtf8())
                .setRemark(content.data.toStringUtf8())
                .also {  APP.getInstance()?.momentDao?.save(it) }
    }
}
