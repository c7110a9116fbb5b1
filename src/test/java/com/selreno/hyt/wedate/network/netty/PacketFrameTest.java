/*
 * Round-trips frames through PacketEncoder or PacketCodec.encode and back through PacketDecoder,
 * each in an EmbeddedChannel. The first case fixes a frame as a 16-byte header followed by the
 * body. The second shows that the decoder keeps a partial frame across reads and splits two frames
 * out of the bytes it is given.
 */
package com.selreno.hyt.wedate.network.netty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selreno.hyt.wedate.network.udp.PacketCodec;
import com.selreno.hyt.wedate.network.udp.PacketCodec.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;

import www.dittor.chat.Pbsys;

public class PacketFrameTest {

    @Test
    public void heartBeatFrameIsReadBackWithItsHeaderAndBody() {
        byte[] body = Pbsys.HeartBeat.newBuilder().build().toByteArray();
        EmbeddedChannel out = new EmbeddedChannel(new PacketEncoder());
        // The second and third constructor arguments become sequenceId and commandId, as the reads
        // below confirm.
        out.writeOutbound(new Packet(0, -5, 1, 0, body));
        ByteBuf frame = out.readOutbound();
        // The frame's length is the 16-byte header plus the serialized HeartBeat body.
        assertEquals(16 + body.length, frame.readableBytes());

        EmbeddedChannel in = new EmbeddedChannel(new PacketDecoder());
        in.writeInbound(frame);
        Packet read = in.readInbound();
        assertEquals(-5, read.header.sequenceId);
        assertEquals(1, read.header.commandId);
        assertEquals(0x1615, read.header.magic);
        assertArrayEquals(body, read.body);
    }

    @Test
    public void framesSharingOneBufferAndSplitAcrossReadsAreEachDecoded() {
        // The body {1, 2, 3} is passed to encode separately from the header, whose Packet had an
        // empty body, so frame a carries three body bytes.
        byte[] a = PacketCodec.encode(new byte[]{1, 2, 3}, new Packet(0, 7, 257, 1, new byte[0]).header);
        byte[] b = PacketCodec.encode(new byte[]{9}, new Packet(0, 8, 258, 1, new byte[]{9}).header);
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);

        EmbeddedChannel in = new EmbeddedChannel(new PacketDecoder());
        // The first write holds all of a plus the first three bytes of b, so the decoder must emit
        // a and keep those three bytes. The second write brings the other b.length - 3 bytes and
        // completes b.
        in.writeInbound(Unpooled.wrappedBuffer(both, 0, a.length + 3));
        in.writeInbound(Unpooled.wrappedBuffer(both, a.length + 3, b.length - 3));
        Packet first = in.readInbound();
        Packet second = in.readInbound();
        assertEquals(7, first.header.sequenceId);
        assertArrayEquals(new byte[]{1, 2, 3}, first.body);
        assertEquals(258, second.header.commandId);
        assertArrayEquals(new byte[]{9}, second.body);
        // Exactly two packets come out, with nothing left over.
        assertNull(in.readInbound());
    }
}
