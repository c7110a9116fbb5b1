/*
 * Splits the TCP byte stream into Packets. Each frame is a 2-byte unsigned big-endian length, then
 * that many bytes of 14-byte header and body; an incomplete frame stays in the buffer for the next
 * call.
 */
package com.selreno.hyt.wedate.network.netty;

import com.selreno.hyt.wedate.network.udp.PacketCodec.Packet;
import com.selreno.hyt.wedate.network.udp.PacketCodec.PacketHeader;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class PacketDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        if(!in.isReadable(2)){
            return;
        }

        in.markReaderIndex();
        int packetLen = in.readUnsignedShort();

        // Rewinding past the length prefix lets it be read again once the rest of the frame
        // arrives.
        if(!in.isReadable(packetLen)){
            in.resetReaderIndex();
            return;
        }

        // Frames shorter than a header are skipped whole. Example: a prefix of 20 passes and
        // yields a 14-byte header and a 6-byte body.
        if(packetLen < 14){
            in.skipBytes(packetLen);
            return;
        }

        byte[] data = new byte[packetLen];
        in.readBytes(data);

        PacketHeader ph = PacketHeader.parse(data);
        if(ph == null){
            in.resetReaderIndex();
            return;
        }

        byte[] body = new byte[packetLen-14];
        System.arraycopy(data, 14, body, 0, body.length);
        out.add(new Packet(ph, body));
    }
}
