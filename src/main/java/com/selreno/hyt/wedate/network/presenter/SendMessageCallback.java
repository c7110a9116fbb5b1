/*
 * Packet handler that remembers the parameters of one outgoing chat message. When the reply packet
 * and status arrive, it hands them back to ChatPresenter together with those parameters. Each
 * instance serves one send and holds only final fields.
 */
package com.selreno.hyt.wedate.network.presenter;

import com.selreno.hyt.wedate.network.udp.PacketCodec;
import com.selreno.hyt.wedate.network.udp.PacketHandler;

final class SendMessageCallback implements PacketHandler {

    private final ChatPresenter presenter;
    private final ProtoSendCallback callback;
    private final int  messageType;
    private final String content;
    private final String  sendKey;
    private final boolean  encrypted;
    private final long clientId;
    private final long sendTime;
    private final long seqId;

    SendMessageCallback(ChatPresenter presenter,
                        ProtoSendCallback callback,
                        int messageType,
                        String content,
                        String sendKey,
                        boolean encrypted,
                        long clientId,
                        long sendTime,
                        long seqId) {
        this.presenter = presenter;
        this.callback = callback;
        this.messageType = messageType;
        this.content = content;
        this.sendKey = sendKey;
        this.encrypted = encrypted;
        this.clientId = clientId;
        this.sendTime = sendTime;
        this.seqId = seqId;
    }

    /**
     * Passes the response packet and status code, along with every captured send parameter, to
     * dispatchSendMessage, leaving all handling of the reply to the presenter.
     */
    @Override
    public void handle(PacketCodec.Packet packet, int statusCode) {
        presenter.dispatchSendMessage(callback, messageType, content, sendKey, encrypted, clientId, sendTime, seqId, packet, statusCode);
    }
}
