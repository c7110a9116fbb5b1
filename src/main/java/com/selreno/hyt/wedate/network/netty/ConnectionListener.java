/*
 * Callbacks NettyClient fires from its connect future and channel handler: dial progress, decoded
 * inbound packets, failed writes and pipeline exceptions. Presenter implements them.
 */
package com.selreno.hyt.wedate.network.netty;

import com.selreno.hyt.wedate.network.udp.PacketCodec.Packet;

import java.net.InetSocketAddress;

/**
 * Callbacks for connection state changes and incoming packets.
 */

public interface ConnectionListener {
    void onConnecting();
    void onConnectError();
    void onConnectSuccess(InetSocketAddress address);
    void onDisconnect();
    void onSendFailed(final Packet packet);
    void onDispatch(final Packet pac);
    void onError(Throwable cause);
}
