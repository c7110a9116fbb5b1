package stubs.server;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.List;

/**
 * One frame of the chat protocol, all big-endian: u16 length (14 + body), u16 magic 0x1615, u16 version 1,
 * u8 type, u8 flags (0 request or event, 1 reply), u32 sequence id, u32 command id, then the protobuf body.
 */
public final class Frame {
    public static final int HEADER = 14;
    public static final int MAGIC = 0x1615;

    public final int type;
    public final int flags;
    public final int seq;
    public final int cmd;
    public final byte[] body;

    public Frame(int type, int flags, int seq, int cmd, byte[] body) {
        this.type = type;
        this.flags = flags;
        this.seq = seq;
        this.cmd = cmd;
        this.body = body;
    }

    /** Reads whole frames; a frame shorter than a header is skipped, as the app's decoder does. */
    public static final class Decoder extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            while (in.isReadable(2)) {
                int len = in.getUnsignedShort(in.readerIndex());
                if (!in.isReadable(2 + len)) {
                    return;
                }
                in.skipBytes(2);
                if (len < HEADER) {
                    in.skipBytes(len);
                    continue;
                }
                in.skipBytes(4); // magic and version
                int type = in.readUnsignedByte();
                int flags = in.readUnsignedByte();
                int seq = in.readInt();
                int cmd = in.readInt();
                byte[] body = new byte[len - HEADER];
                in.readBytes(body);
                out.add(new Frame(type, flags, seq, cmd, body));
            }
        }
    }

    public static final class Encoder extends MessageToByteEncoder<Frame> {
        @Override
        protected void encode(ChannelHandlerContext ctx, Frame f, ByteBuf out) {
            out.writeShort(HEADER + f.body.length);
            out.writeShort(MAGIC);
            out.writeShort(1);
            out.writeByte(f.type);
            out.writeByte(f.flags);
            out.writeInt(f.seq);
            out.writeInt(f.cmd);
            out.writeBytes(f.body);
        }
    }
}
