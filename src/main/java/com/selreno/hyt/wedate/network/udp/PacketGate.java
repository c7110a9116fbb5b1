/*
 * Wraps a PacketHandler so it runs at most once: the first submit passes the packet with error
 * code 0, and later submits only raise the counter. PacketRouter stores one per request id.
 */
package com.selreno.hyt.wedate.network.udp;

import com.selreno.hyt.wedate.network.udp.PacketCodec.Packet;

import java.util.concurrent.atomic.AtomicInteger;

public class PacketGate {

    private PacketHandler handler;
    private AtomicInteger limit;
    private AtomicInteger count;

    public PacketGate(PacketHandler h, int l) {
        handler = h;
        limit = new AtomicInteger(l);
        count = new AtomicInteger(0);
    }

    public void submit(Packet p) {
        // The atomic increment lets only one of several concurrent submits see 1.
        if (count.incrementAndGet() == 1) {
            handler.handle(p, 0);
        }
    }

    public PacketHandler getHandler() {
        return handler;
    }
}
