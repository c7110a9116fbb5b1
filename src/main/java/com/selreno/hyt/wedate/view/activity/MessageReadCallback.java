package com.selreno.hyt.wedate.view.activity;

import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;

import www.dittor.chat.Pbmsg;

/**
 * Callback for the received-feedback request; the response is not handled.
 */
public final class MessageReadCallback extends ProtoSendCallback<Pbmsg.MessageReadResponse> {

    /**
     * Package-private; only code in this package creates it.
     */
    MessageReadCallback() {
    }
}
