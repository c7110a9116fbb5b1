/*
 * Builds and parses the wire frames of the TCP client: a 2-byte length, then a 14-byte big-endian
 * header of magic (2), version (2), type (1), flags (1), sequence id (4) and command id (4), then
 * the body. Packet pairs a header with its body. encode and toByteBuf produce the whole frame with
 * its prefix, while PacketHeader.parse reads a header from data starting after the prefix, as
 * PacketDecoder supplies it.
 */
package com.selreno.hyt.wedate.network.udp;

import com.selreno.hyt.wedate.network.netty.BufferPool;

import io.netty.buffer.ByteBuf;

public class PacketCodec {
    private static byte[] EMPTY_BYTES = new byte[0];

    /**
     * Reads a 1, 2 or 4 byte big-endian unsigned value, and returns 0 when the range overruns the
     * array or len is any other size. The 4-byte case is assembled as an int, so a top byte of
     * 0x80 or more gives a negative long; casting to int, as parse does, keeps the same 32 bits.
     */
    public static long readUnsigned(byte[] data, int len, int offset){
        if(data.length < len + offset){
            return 0;
        }

        long ret = 0;
        switch(len){
            case 1:
                ret = data[offset] & 0xff;
                break;
            case 2:
                ret = (data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff);
                break;
            case 4:
                ret = (data[offset] & 0xff) << 24 | (data[offset+1] & 0xff) << 16
                        | (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Writes the low len bytes of the value big-endian and returns true. It returns false, writing
     * nothing, when the range overruns the array or len is not 1, 2 or 4. Example: 300 with len 2
     * writes 0x01 then 0x2C.
     */
    public static Boolean writeUnsigned(long _val, byte[] data, int len, int offset){
        if(data.length < len + offset){
            return false;
        }

        switch(len) {
            case 1:
                data[offset] = (byte)(_val & 0xff);
                return true;
            case 2:
                data[offset+1] = (byte)(_val & 0xff);
                data[offset] = (byte)((_val & 0xff00)>>8);
                return true;
            case 4:
                data[offset + 3] = (byte)(_val & 0xff);
                data[offset + 2] = (byte)((_val & 0xff00)>> 8);
                data[offset + 1] = (byte)((_val & 0xff0000)>> 16);
                data[offset] = (byte)((_val & 0xff000000)>> 24);
                return true;
            default:
                break;
        }

        return false;
    }

    public static class PacketHeader {
        public short version;
        public byte type;
        public short magic;
        public int sequenceId;
        public int commandId;
        public byte flags;

        PacketHeader() {
        }

        /**
         * Headers built here carry version 1 and the fixed magic constant; parse checks neither
         * field.
         */
        PacketHeader(byte t, int s, int c, byte f) {
            version = 1;
            type = t;
            magic = 0x1615;
            sequenceId = s;
            commandId = c;
            flags = f;
        }

        public static PacketHeader parse(byte[] data) {
            // Only the first 14 bytes are read; whatever follows them is body.
            if (data.length < 14) {
                return null;
            }

            PacketHeader ph = new PacketHeader();
            int pos = 0;
            ph.magic = (short)readUnsigned(data, 2, pos);
            pos += 2;
            ph.version = (short)readUnsigned(data, 2, pos);
            pos += 2;
            ph.type = (byte)readUnsigned(data, 1, pos);
            pos += 1;
            ph.flags = (byte)readUnsigned(data, 1, pos);
            pos += 1;
            ph.sequenceId = (int)readUnsigned(data, 4, pos);
            pos += 4;
            ph.commandId = (int)readUnsigned(data, 4, pos);

            return ph;
        }
    }

    public static class Packet {
        public PacketHeader header;
        public byte[] body;

        public Packet(PacketHeader h, byte[] b) {
            header = h;
            body = b;
        }

        public Packet(int type, int sequenceId, int commandId, int flag, byte[] data) {
            header = PacketCodec.newHeader(type, sequenceId, commandId, flag);
            body = data;
        }

        public PacketHeader getHeader() {
            return header;
        }

        public byte[] getBody() {
            return body;
        }

        /**
         * Returns null when the header or body is missing. The buffer is sized to the exact frame,
         * comes from the shared pool and belongs to the caller, who must release it; PacketEncoder
         * does so after copying.
         */
        public ByteBuf toByteBuf(){
            if (header == null || body == null){
                return null;
            }

            byte[] data = PacketCodec.encode(body, header);
            ByteBuf byteBuf = BufferPool.getInstance().allocateDirect(body.length + 14 + 2);
            byteBuf.writeBytes(data);
            return byteBuf;
        }
    }

    private static PacketHeader newHeader(int type, int sequenceId, int commandId, int flag) {
        return new PacketHeader((byte)type, sequenceId, commandId, (byte)flag);
    }

    public static byte[] encode(byte[] body, PacketHeader ph) {
        // Example: a 10-byte body gives a 26-byte array whose first two bytes hold 24.
        byte[] data = new byte[14+2 + body.length];
        int pos = 0;
        // the length prefix counts the header and body, not itself
        writeUnsigned(14 + body.length, data, 2, pos);
        pos += 2;
        writeUnsigned(ph.magic, data, 2, pos);
        pos += 2;
        writeUnsigned(ph.version, data, 2, pos);
        pos += 2;
        writeUnsigned(ph.type, data, 1, pos);
        pos += 1;
        writeUnsigned(ph.flags, data, 1, pos);
        pos += 1;
        writeUnsigned(ph.sequenceId, data, 4, pos);
        pos += 4;
        writeUnsigned(ph.commandId, data, 4, pos);
        pos += 4;
        System.arraycopy(body, 0, data, pos, body.length);

        return data;
    }
}
