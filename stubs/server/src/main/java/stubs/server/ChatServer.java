package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;
import www.dittor.chat.Pbuser;

/**
 * Stand-in for the app's chat server, for tests and local runs: one process with the UDP discovery, the framed
 * protobuf protocol over TCP and the HTTP part (register, reset password, file upload and download), keeping
 * its users and their data in memory (see Store). Each command id has one Handler in a map; UserCommands,
 * ConfigCommands, MessageCommands, FriendCommands, GroupCommands and WyCommands register theirs.
 */
public final class ChatServer {
    /** The ports the app uses: UdpClient asks 3553; the chat port is handed out by discovery; HTTP as Constants. */
    public static final int UDP_PORT = 3553;
    public static final int TCP_PORT = 3554;
    public static final int HTTP_PORT = 8080;

    private final String host;
    private final Store store = new Store();
    private final Map<Integer, Handler> handlers = new HashMap<>();
    /** Commands answered before a login; the others get Errors.Token until then. */
    private final Set<Integer> open = new HashSet<>();
    private final Map<Long, Session> online = new ConcurrentHashMap<>();
    private final AtomicInteger eventSeq = new AtomicInteger();
    /** The queries pushed by ask, by their sequence id: each takes the user's answer. */
    private final Map<Integer, Handler> asked = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    private EventLoopGroup boss;
    private EventLoopGroup workers;
    private Channel tcp;
    private Channel udp;
    private HttpServer http;

    private ChatServer(String host) {
        this.host = host;
        onOpen(1, (s, body) -> null); // heartbeat: no reply
        UserCommands.register(this);
        ConfigCommands.register(this);
        MessageCommands.register(this);
        FriendCommands.register(this);
        GroupCommands.register(this);
        WyCommands.register(this);
        P2pCommands.register(this);
    }

    /** Starts a server on 127.0.0.1; a port of 0 takes a free one (see the port getters). */
    public static ChatServer start(int udpPort, int tcpPort, int httpPort) {
        return start("127.0.0.1", udpPort, tcpPort, httpPort);
    }

    public static ChatServer start(String host, int udpPort, int tcpPort, int httpPort) {
        ChatServer server = new ChatServer(host);
        try {
            server.bind(udpPort, tcpPort, httpPort);
        } catch (Exception e) {
            server.stop();
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
        return server;
    }

    public static void main(String[] args) {
        String host = System.getProperty("server.host", "127.0.0.1");
        int udpPort = port(args, 0, "server.udp", UDP_PORT);
        int tcpPort = port(args, 1, "server.tcp", TCP_PORT);
        int httpPort = port(args, 2, "server.http", HTTP_PORT);
        ChatServer server = start(host, udpPort, tcpPort, httpPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stand-in chat server on " + host + ": udp " + server.udpPort() + ", tcp "
                + server.tcpPort() + ", http " + server.httpPort());
    }

    private static int port(String[] args, int i, String property, int def) {
        return args.length > i ? Integer.parseInt(args[i]) : Integer.getInteger(property, def);
    }

    /** Registers the handler of a command that needs a signed-in user. */
    public void on(int cmd, Handler handler) {
        handlers.put(cmd, handler);
    }

    /** Registers the handler of a command answered before a login too. */
    public void onOpen(int cmd, Handler handler) {
        handlers.put(cmd, handler);
        open.add(cmd);
    }

    public Store store() {
        return store;
    }

    public int udpPort() {
        return ((InetSocketAddress) udp.localAddress()).getPort();
    }

    public int tcpPort() {
        return ((InetSocketAddress) tcp.localAddress()).getPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** The connection the user is signed in on, or null. */
    public Session online(long uid) {
        return online.get(uid);
    }

    /** Pushes an event to the user when online; returns whether it went out. */
    public boolean pushTo(long uid, int cmd, MessageLite event) {
        Session s = online.get(uid);
        if (s == null) {
            return false;
        }
        s.push(cmd, event);
        return true;
    }

    /**
     * Keeps a message or event for the user until they acknowledge it (516), and pushes it as event 33281
     * when they are online.
     */
    public void deliver(long uid, Pbmsg.MessageContent c) {
        store.keep(uid, c);
        pushTo(uid, 33281, Pbmsg.MessageToEvent.newBuilder().setMsg(c).build());
    }

    /**
     * Delivers an event to each user: md = the event's simple class name, data = its bytes, sid > 0 (the app's
     * mark of an event); fid = the feed (Store.NOTICE_FID, WY_FID) or the acting user, gid = the group or 0.
     */
    public void event(Iterable<Long> to, long fid, long gid, GeneratedMessageV3 ev) {
        long mid = store.nextMid();
        Pbmsg.MessageContent c = Pbmsg.MessageContent.newBuilder().setFid(fid).setGid(gid).setMid(mid)
                .setTm(Store.now()).setMd(com.google.protobuf.ByteString.copyFromUtf8(ev.getClass().getSimpleName()))
                .setData(ev.toByteString()).setSid(mid).build();
        for (long uid : to) {
            deliver(uid, c);
        }
    }

    public void event(long to, long fid, long gid, GeneratedMessageV3 ev) {
        event(java.util.Collections.singletonList(to), fid, gid, ev);
    }

    /** Pushes a query to the session; its answer (a reply with the push's sequence id) goes to answer. */
    void ask(Session to, int cmd, MessageLite query, Handler answer) {
        int seq = nextEventSeq();
        asked.put(seq, answer);
        to.channel.writeAndFlush(new Frame(0, 0, seq, cmd, query.toByteArray()));
    }

    int nextEventSeq() {
        return eventSeq.incrementAndGet();
    }

    /** Binds the session to the user; a session the user had elsewhere is told by LoginRemoteEvent (33025). */
    synchronized void signIn(Session session, long uid) {
        if (session.uid != 0 && session.uid != uid) {
            online.remove(session.uid, session);
        }
        session.uid = uid;
        Session old = online.put(uid, session);
        if (old != null && old != session) {
            old.uid = 0;
            old.push(33025, Pbuser.LoginRemoteEvent.getDefaultInstance());
        }
    }

    synchronized void signOut(Session session) {
        if (session.uid != 0) {
            online.remove(session.uid, session);
            session.uid = 0;
        }
    }

    /** A reply that carries only its status: every reply has `status` as field 1, so this one stands for any. */
    static MessageLite status(Pbct.Errors e) {
        return Pbuser.UserLogoutResponse.newBuilder().setStatus(e).build();
    }

    private void bind(int udpPort, int tcpPort, int httpPort) throws Exception {
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(2);
        tcp = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new Frame.Decoder(), new Frame.Encoder(), new Connection(ch));
                    }
                }).bind(host, tcpPort).sync().channel();
        udp = new Bootstrap().group(workers).channel(NioDatagramChannel.class)
                .handler(new Discovery()).bind(host, udpPort).sync().channel();
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        HttpApi.register(this, http);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (tcp != null) {
            tcp.close().syncUninterruptibly();
        }
        if (udp != null) {
            udp.close().syncUninterruptibly();
        }
        if (boss != null) {
            boss.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
            workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        }
    }

    /** One TCP connection: each request frame goes to its command's handler, whose reply echoes the seq. */
    private final class Connection extends SimpleChannelInboundHandler<Frame> {
        private final Session session;

        Connection(Channel ch) {
            session = new Session(ChatServer.this, ch);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Frame f) {
            // a reply frame is the app's answer to a query pushed by ask
            Handler h = f.flags == 1 ? asked.remove(f.seq) : handlers.get(f.cmd);
            session.seq = f.seq;
            MessageLite reply;
            if (h == null) {
                reply = f.flags == 1 ? null : status(Pbct.Errors.Unknown);
            } else if (session.uid == 0 && !open.contains(f.cmd)) {
                reply = status(Pbct.Errors.Token);
            } else {
                try {
                    synchronized (store) {
                        reply = h.handle(session, f.body);
                    }
                } catch (InvalidProtocolBufferException e) {
                    reply = status(Pbct.Errors.Param);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = status(Pbct.Errors.Internal);
                }
            }
            if (reply != null) {
                ctx.writeAndFlush(new Frame(0, 1, f.seq, f.cmd, reply.toByteArray()));
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            signOut(session);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    /**
     * UDP discovery: {"method":"allocate/chat",...} is answered with this server's chat address; a request
     * with args.phone (the app's bindPhone) with whether a user has that phone.
     */
    private final class Discovery extends SimpleChannelInboundHandler<DatagramPacket> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket packet) {
            JsonObject reply = new JsonObject();
            try {
                JsonObject req = gson.fromJson(packet.content().toString(StandardCharsets.UTF_8), JsonObject.class);
                JsonObject args = req.has("args") && req.get("args").isJsonObject() ? req.getAsJsonObject("args") : null;
                if (args != null && args.has("phone")) {
                    reply.addProperty("code", 0);
                    reply.addProperty("data", store.userByPhone(null, args.get("phone").getAsString()) != null);
                } else if (req.has("method") && "allocate/chat".equals(req.get("method").getAsString())) {
                    JsonObject server = new JsonObject();
                    JsonArray addrs = new JsonArray();
                    addrs.add(host);
                    server.add("addrs", addrs);
                    server.addProperty("chat_port", tcpPort());
                    JsonArray data = new JsonArray();
                    data.add(server);
                    reply.addProperty("code", 0);
                    reply.add("data", data);
                } else {
                    reply.addProperty("code", Pbct.Errors.Param.getNumber());
                }
            } catch (RuntimeException e) {
                reply.addProperty("code", Pbct.Errors.Param.getNumber());
            }
            byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ctx.writeAndFlush(new DatagramPacket(Unpooled.wrappedBuffer(out), packet.sender()));
        }
    }
}
