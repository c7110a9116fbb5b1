/*
 * Callback for a response packet and error code; PacketRouter passes null with -1 on failure.
 */
package com.selreno.hyt.wedate.network.udp;

import com.selreno.hyt.wedate.network.udp.PacketCodec.Packet;

public interface PacketHandler {
    void handle(Packet p, int errorCode);
}
