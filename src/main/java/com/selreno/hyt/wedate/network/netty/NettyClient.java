/*
 * Keeps one TCP connection through Netty and tracks it as disconnected, connecting or connected,
 * relaying events to a ConnectionListener. connect starts an asynchronous dial whose future moves
 * the state. When the channel turns active, ClientHandler stores its context, which send needs,
 * and flushes any packet left by queue. Outgoing Packets pass through PacketEncoder, and incoming
 * bytes pass through PacketDecoder to ClientHandler, which hands each Packet to onDispatch. After
 * 50 seconds without a write, a heartbeat packet goes out.
 */
package com.selreno.hyt.wedate.network.netty;

import com.selreno.hyt.wedate.network.udp.PacketCodec.Packet;
import com.selreno.hyt.wedate.tools.DebugLog;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import www.dittor.chat.Pbsys;

public class NettyClient implements PacketChannel {
    private Bootstrap bootstrap;
    private ChannelFuture channelFuture;
    /**
     * Set only in channelActive. send returns while it is null, so packets sent before the first
     * connection completes are dropped rather than buffered.
     */
    private ChannelHandlerContext context;

    private ConnectionListener listener;
    private InetSocketAddress address;

    public static final int CS_DISCONNECTED = 0;
    public static final int CS_CONNECTING = 1;
    public static final int CS_CONNECTED = 2;

    /**
     * Volatile because connect and getState run on caller threads while the handlers and
     * connectListener write it from the event loop.
     */
    private volatile int state;

    /**
     * Single slot: a second queue call before the channel becomes active replaces the first
     * packet.
     */
    private Packet pendingPacket;

    public NettyClient(ConnectionListener listener) {
        bootstrap = null;
        channelFuture = null;
        state = CS_DISCONNECTED;

        this.listener = listener;

        initBootstrap();
    }


    private void initBootstrap() {
        setState(CS_DISCONNECTED);

        bootstrap = new Bootstrap();
        eventLoop = new NioEventLoopGroup();

        bootstrap.group(eventLoop);
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.SO_BACKLOG, 2048);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        // A dial taking longer than 8 seconds fails the connect future, which ends in
        // connectListener's error branch.
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 8000);
        bootstrap.handler(new ClientInitializer());
    }

    private NioEventLoopGroup eventLoop;

    /**
     * Closes the connected channel, shuts down the event loop group and clears the bootstrap;
     * Presenter.destroyConnect discards the client right after calling this.
     */
    public void close2(){
        if(channelFuture != null){
            channelFuture.channel().closeFuture();
            channelFuture.channel().close();
            channelFuture = null;
        }

        if(eventLoop != null){
            eventLoop.shutdownGracefully();
            eventLoop = null;
            bootstrap = null;
        }

        if(context != null){
            context.channel().closeFuture();
            context.channel().close();
            context.close();
        }

        setState(CS_DISCONNECTED);
    }

    public void setTrigger(ConnectionListener listener){
        this.listener = listener;
    }

    public void clearListener(){
        listener = null;
    }

    /**
     * The address is recorded before the state check, and it is what onConnectSuccess later
     * reports. While connecting or connected the call returns, so repeated calls open no second
     * channel. Exceptions while starting the dial are printed, not rethrown.
     */
    public void connect(InetSocketAddress address) {
        this.address = address;
        try {
            if (state == CS_CONNECTED || state == CS_CONNECTING) {
                return;
            }

            if(listener != null){
                listener.onConnecting();
            }

            // Set before the dial starts, so a second connect call made meanwhile returns early.
            setState(CS_CONNECTING);

            DebugLog.error("--->> ip:" + address.getAddress().toString() + ", port:" + address.getPort());
            bootstrap.connect(address).addListener(connectListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the event loop when the dial finishes. Success records the future and state, and
     * onConnectSuccess fires later from ClientHandler.channelActive. Failure resets the state so
     * connect can be tried again.
     */
    private ChannelFutureListener connectListener = future -> {
        if (future.isSuccess()) {
            channelFuture = future;
            setState(CS_CONNECTED);
        } else {
            setState(CS_DISCONNECTED);
            if(listener != null){
                listener.onConnectError();
            }
        }
    };

    @Override
    public void queue(final Packet packet) {
        pendingPacket = packet;
    }

    @Override
    public void send(final Packet packet) {
        if (context == null) {
            return;
        } else if (packet == null) {
            return;
        }

        context.channel().writeAndFlush(packet).addListener(future -> {
            if (future.isSuccess()) {
                // Sequence -5 is the id userEventTriggered gives heartbeat packets, so only those
                // successes are logged.
                if (packet.header.sequenceId == -5) {
                    DebugLog.error("--->> 心跳发送成功");
                }
            } else {
                if (listener != null) {
                    listener.onSendFailed(packet);
                }
            }
        });
    }

    public int getState(){
        return state;
    }

    private void setState(int state){
        this.state = state;
    }


    /**
     * 长连接处理器
     */
    public class ClientHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);

            // Runs whenever the channel closes, including the close issued in exceptionCaught, so
            // this is where a live connection returns to disconnected.
            setState(CS_DISCONNECTED);

            if(listener != null){
                listener.onDisconnect();
            }
            ctx.close();
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            // Must be stored before the pending packet is sent below, because send returns early
            // while context is null.
            context = ctx;

            setState(CS_CONNECTED);
            if(listener != null){
                listener.onConnectSuccess(address);
            }

            if (pendingPacket != null) {
                send(pendingPacket);
                pendingPacket = null;
            }
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            super.channelRead(ctx, msg);
            // PacketDecoder sits before this handler and emits Packet objects; anything else is
            // passed on without dispatch.
            if (msg instanceof Packet) {
                if(listener != null){
                    listener.onDispatch((Packet) msg);
                }
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            super.exceptionCaught(ctx, cause);

            if(listener != null){
                listener.onError(cause);
            }

            Channel channel = ctx.channel();
            // Only an I/O error on a still-active channel closes it, and that close then runs
            // channelInactive, which reports onDisconnect. Other exceptions are reported but leave
            // the connection open.
            if ((cause instanceof IOException) && channel.isActive()) {
                ctx.close();
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // Fired by the IdleStateHandler from initPipeline after 50 seconds without a write.
            // The heartbeat is an empty HeartBeat message with type 0, sequence -5, command 1 and
            // flags 0; other events go on up the pipeline.
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                if (event.state()== IdleState.WRITER_IDLE){
                    byte[] body = Pbsys.HeartBeat.newBuilder()
                            .build()
                            .toByteArray();
                    Packet packet = new Packet(0, -5, 1, 0, body);
                    send(packet);
                }
            }
            else
                super.userEventTriggered(ctx, evt);
        }
    }


    /**
     * 连接初始化，初始化解码器，编码器，心跳handler，长连接处理 handler ClientHandler
     */
    public class ClientInitializer extends ChannelInitializer {
        @Override
        protected void initChannel(Channel channel) throws Exception {
            initPipeline((SocketChannel) channel);
        }

        /**
         * Order matters: writes travel from the tail back to the encoder, while inbound bytes pass
         * the decoder before ClientHandler sees Packet objects. IdleStateHandler gets reader-idle
         * 0, writer-idle 50 and all-idle 0 seconds, so only write silence raises an event.
         */
        protected void initPipeline(SocketChannel channel) {
            ChannelPipeline pipeline = channel.pipeline();
            pipeline.addLast("Encoder", new PacketEncoder());
            pipeline.addLast("Decoder", new PacketDecoder());
            pipeline.addLast("Heart", new IdleStateHandler(0, 50, 0, TimeUnit.SECONDS));
            pipeline.addLast(new ClientHandler());
        }
    }
}
