package com.selreno.hyt.wedate.network.netty;

import com.selreno.hyt.wedate.network.udp.PacketCodec.Packet;
import com.selreno.hyt.wedate.network.udp.PacketGate;
import com.selreno.hyt.wedate.network.udp.PacketHandler;
import com.selreno.hyt.wedate.tools.DebugLog;
import com.google.protobuf.GeneratedMessageV3;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PacketRouter {
    private PacketChannel channel;
    /**
     * Ids start at 1. send and nextSequenceId share this counter, so they never hand out the same id.
     */
    private AtomicInteger idCounter = new AtomicInteger(0);
    private ConcurrentHashMap<Integer, PacketGate> pendingHandlers;

    public PacketRouter(PacketChannel c, ConcurrentHashMap<Integer, PacketGate> handlers) {
        channel = c;
        pendingHandlers = handlers;
    }

    private int incrementId() {
        return idCounter.addAndGet(1);
    }

    /**
     * The gate is registered before sending so a fast reply finds its handler. With no map, the
     * handler gets -1 at once and nothing is sent. With no handler, the request is sent without
     * waiting for a reply.
     */
    public void send(int commandId, GeneratedMessageV3 message, PacketHandler h) {
        int id = incrementId();
        byte[] body = message.toByteArray();

        if (h != null) {
            if (pendingHandlers != null) {
                pendingHandlers.put(id, new PacketGate(h, 0));
                sendRaw(new Packet(0, id, commandId, 0, body));
            } else {
                // callback as error
                h.handle(null, -1);
            }
        } else {
            sendRaw(new Packet(0, id, commandId, 0, body));
        }
    }

    /**
     * Sends the auto login request and queues it to be sent again once the channel becomes active.
     */
    public void sendWithSequence(int commandId, int sequenceId, GeneratedMessageV3 message) {
        // sequenceId comes from the caller, not from idCounter, and no handler is registered here.
        byte[] body = message.toByteArray();
        Packet p = new Packet(0, sequenceId, commandId, 0, body);

        DebugLog.error("---->> put auto login callback, Qid: " + sequenceId);
        sendRaw(p);
        channel.queue(p);
    }

    public void respond(int sequenceId, int commandId, GeneratedMessageV3 message) {
        if (message == null) {
            return;
        }

        byte[] body = message.toByteArray();
        // Flag 1 marks a notify; send and sendWithSequence send 0.
        sendRaw(new Packet(0, sequenceId, commandId, 1, body));
    }

    public int nextSequenceId() {
        return incrementId();
    }

    /**
     * Packets are dropped when there is no channel.
     */
    private void sendRaw(Packet packet) {
        if (channel != null) {
            channel.send(packet);
        }
    }
}
