/*
 * Checks that the client's inner handler answers a writer-idle event with a heart-beat frame and
 * ignores a reader-idle event. The handler runs in an EmbeddedChannel behind the real
 * PacketEncoder. The frame it writes is decoded again with PacketDecoder, so its header fields and
 * protobuf body can be compared.
 */
package com.selreno.hyt.wedate.network.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selreno.hyt.wedate.network.udp.PacketCodec.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.timeout.IdleStateEvent;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import www.dittor.chat.Pbsys;

@RunWith(RobolectricTestRunner.class)
public class NettyClientTest {

    @Test
    public void theHeartBeatGoesOutWhenTheConnectionHasBeenIdleForWriting() throws Exception {
        // None of these callbacks matter here; the client exists only so its inner ClientHandler
        // can be built.
        NettyClient client = new NettyClient(new ConnectionListener() {
            public void onConnecting() { }
            public void onConnectError() { }
            public void onConnectSuccess(InetSocketAddress address) { }
            public void onDisconnect() { }
            public void onSendFailed(Packet packet) { }
            public void onDispatch(Packet packet) { }
            public void onError(Throwable cause) { }
        });
        try {
            EmbeddedChannel channel = new EmbeddedChannel(new PacketEncoder(), client.new ClientHandler());
            channel.pipeline().fireUserEventTriggered(IdleStateEvent.FIRST_READER_IDLE_STATE_EVENT);
            // Nothing is written when the connection is idle for reading.
            assertNull(channel.readOutbound());

            // what the pipeline's IdleStateHandler fires after 50 s without a write
            channel.pipeline().fireUserEventTriggered(IdleStateEvent.FIRST_WRITER_IDLE_STATE_EVENT);
            ByteBuf frame = channel.readOutbound();
            EmbeddedChannel in = new EmbeddedChannel(new PacketDecoder());
            in.writeInbound(frame);
            Packet heartBeat = in.readInbound();
            // The heart beat carries sequence id -5, command 1 and flags 0, and its body parses to
            // the default HeartBeat instance.
            assertEquals(-5, heartBeat.header.sequenceId);
            assertEquals(1, heartBeat.header.commandId);
            assertEquals(0, heartBeat.header.flags);
            assertEquals(Pbsys.HeartBeat.getDefaultInstance(), Pbsys.HeartBeat.parseFrom(heartBeat.body));
        } finally {
            // close2 runs even when an assertion above fails.
            client.close2();
        }
    }
}
