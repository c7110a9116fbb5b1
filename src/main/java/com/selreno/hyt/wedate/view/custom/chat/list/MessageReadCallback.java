/*
 * Response callback for read-receipt feedback; it adds no handling of its own.
 */
package com.selreno.hyt.wedate.view.custom.chat.list;

import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;

import www.dittor.chat.Pbmsg;

public final class MessageReadCallback extends ProtoSendCallback<Pbmsg.MessageReadResponse> {
    MessageReadCallback() {}
}
