/*
 * Hands out direct buffers from Netty's default pooled allocator through one lazily created,
 * process-wide instance. PacketCodec.Packet.toByteBuf draws its frame buffers here, and each
 * buffer must be released to return to the pool.
 */
package com.selreno.hyt.wedate.network.netty;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;

/**
 * The buffer pool behind is
 * <b>
 * PooledDirectByteBuf
 * </b>
 *
 */

public class BufferPool {

    private volatile static BufferPool instance;
    private PooledByteBufAllocator allocator;

    private BufferPool () {
        if (instance != null) {
            throw new RuntimeException("Instance Duplication");
        }

        allocator = PooledByteBufAllocator.DEFAULT;
        instance = this;
    }

    public static BufferPool getInstance() {
        if (instance == null) {
            synchronized (BufferPool.class) {
                if (instance == null) {
                    // The constructor stores itself into instance, so the result of new is not
                    // needed here; the lock keeps a second construction, which would throw, from
                    // happening.
                    new BufferPool();
                }
            }
        }

        return instance;
    }

    public ByteBuf allocateDirect(int size){
        return allocator.directBuffer(size);
    }
}
