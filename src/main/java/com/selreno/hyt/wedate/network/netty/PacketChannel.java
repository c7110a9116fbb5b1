package com.selreno.hyt.wedate.network.netty;

import com.selreno.hyt.wedate.network.udp.PacketCodec.Packet;

/**
 * Necessary methods for a packet channel
 */
public interface PacketChannel {
    /**
     * queue holds a packet for the next connection; send writes it now.
     */
    void queue(final Packet packet);
    void send(final Packet packet);
}
