package stubs.server;

import com.google.protobuf.MessageLite;

import io.netty.channel.Channel;

/** One TCP connection, and the user signed in on it (uid 0 until a login succeeds). */
public final class Session {
    private final ChatServer server;
    final Channel channel;
    volatile long uid;
    /** The sequence id of the request being handled. */
    int seq;

    Session(ChatServer server, Channel channel) {
        this.server = server;
        this.channel = channel;
    }

    public long uid() {
        return uid;
    }

    /** Sends an event (flags 0) with the server's next sequence id. */
    public void push(int cmd, MessageLite event) {
        channel.writeAndFlush(new Frame(0, 0, server.nextEventSeq(), cmd, event.toByteArray()));
    }
}
