/*
 * Turns each written Packet into bytes. toByteBuf builds the length-prefixed frame in a pooled
 * direct buffer, which is copied into Netty's output buffer and released in finally so it returns
 * to the pool even if the copy fails.
 */
package com.selreno.hyt.wedate.network.netty;

import com.selreno.hyt.wedate.network.udp.PacketCodec.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class PacketEncoder extends MessageToByteEncoder {

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
        writePacket(ctx, (Packet)msg, out);
    }

    protected void writePacket(ChannelHandlerContext ctx, Packet pac, ByteBuf out) throws Exception {
        ByteBuf byteBuf = pac.toByteBuf();
        try{
            out.writeBytes(byteBuf);
        } finally {
            byteBuf.release();
        }
    }
}
