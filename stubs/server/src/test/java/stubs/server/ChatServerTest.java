package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.MessageLite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbct.Errors;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbfriend;
import www.dittor.chat.Pbgroup;
import www.dittor.chat.Pbmsg;
import www.dittor.chat.Pbuser;
import www.dittor.chat.Pbwy;

public class ChatServerTest {
    private ChatServer server;

    @Before
    public void start() {
        server = ChatServer.start(0, 0, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void discoveryAnswersTheChatAddress() throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            byte[] req = "{\"method\":\"allocate/chat\",\"args\":{\"loc\":{\"lon\":0.0,\"lat\":0.0},\"count\":10,\"ver\":65537}}"
                    .getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(req, req.length, InetAddress.getLoopbackAddress(), server.udpPort()));
            DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
            socket.receive(reply);
            JsonObject json = JsonParser.parseString(new String(reply.getData(), 0, reply.getLength(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(0, json.get("code").getAsInt());
            JsonObject chat = json.getAsJsonArray("data").get(0).getAsJsonObject();
            assertEquals("127.0.0.1", chat.getAsJsonArray("addrs").get(0).getAsString());
            assertEquals(server.tcpPort(), chat.get("chat_port").getAsInt());
        }
    }

    @Test
    public void registeredUserSignsInByPasswordThenByToken() throws IOException {
        String md5 = Store.md5("secret123");
        JsonObject reg = post("user/register", "{\"name\":\"Ann\",\"password\":\"" + md5 + "\",\"gender\":2,"
                + "\"birthday\":\"1990-05-01\",\"zone\":\"+86\",\"phone\":\"13800000001\",\"mob\":\"1234\",\"os\":\"1\"}");
        assertEquals("+86-13800000001", reg.getAsJsonObject("message").get("phone").getAsString());

        try (Client a = new Client(); Client b = new Client()) {
            assertEquals(Errors.Token, a.login(phonePasswd(Store.md5("wrong"))).getStatus());

            Pbuser.LoginResponse first = a.login(phonePasswd(md5));
            assertEquals(Errors.None, first.getStatus());
            assertEquals("Ann", first.getUser().getName());

            int tm = 1700000000;
            Pbuser.LoginResponse second = b.login(Pbuser.Login.newBuilder().setTm(tm)
                    .setLogintype(Pbuser.LoginTypes.LT_UID_TOKEN)
                    .setUidtoken(Pbuser.UidTokenLogin.newBuilder().setUid(first.getUser().getUid())
                            .setToken(Store.md5(tm + "Token" + first.getToken()))).build());
            assertEquals(Errors.None, second.getStatus());
            assertEquals(first.getUser().getUid(), second.getUser().getUid());

            // the first connection is told that the user signed in elsewhere
            Frame event = a.read();
            assertEquals(33025, event.cmd);
            assertEquals(0, event.flags);
        }
    }

    @Test
    public void messageToOfflineUserIsKeptUntilReceivedAndReadReceiptReachesSender() throws IOException {
        long a = user("13800000011").uid, b = user("13800000012").uid;
        try (Client ca = new Client(a)) {
            long mid = Pbmsg.MessageToResponse.parseFrom(ca.call(513, Pbmsg.MessageTo.newBuilder()
                    .setIt(Pbct.IdTypes.IT_Uid).setTid(b).setMt(1).setMd(utf8("hi")).build())).getMid();
            try (Client cb = new Client(b)) {
                Pbmsg.MessagePullNewMessageCountResponse counts = Pbmsg.MessagePullNewMessageCountResponse
                        .parseFrom(cb.call(518, Pbmsg.MessagePullNewMessageCount.getDefaultInstance()));
                assertEquals(a, counts.getNmc(0).getFid());
                assertEquals(1, counts.getNmc(0).getCount());
                Pbmsg.MessageOffline query = Pbmsg.MessageOffline.newBuilder().setFid(a).setIt(Pbct.IdTypes.IT_Uid)
                        .setLimit(Pbct.LimitMid.newBuilder().setCount(25)).build();
                Pbmsg.MessageOfflineResponse kept = Pbmsg.MessageOfflineResponse.parseFrom(cb.call(515, query));
                assertEquals("hi", kept.getMsgs(0).getMd().toStringUtf8());
                assertEquals(mid, kept.getLastmid());
                assertFalse(kept.getMore());

                cb.call(516, Pbmsg.MessageRead.newBuilder().setUid(a).setMs(Pbmsg.MessageStatus.MS_Read).addMids(mid).build());
                assertEquals(0, Pbmsg.MessageOfflineResponse.parseFrom(cb.call(515, query)).getMsgsCount());
                Pbmsg.MessageReadEvent read = Pbmsg.MessageReadEvent.parseFrom(ca.event(33284).body);
                assertEquals(b, read.getUid());
                assertEquals(Arrays.asList(mid), read.getMidsList());
            }
        }
    }

    @Test
    public void groupMessageReachesEveryOtherMember() throws IOException {
        long a = user("13800000021").uid, b = user("13800000022").uid, c = user("13800000023").uid;
        try (Client ca = new Client(a); Client cb = new Client(b); Client cc = new Client(c)) {
            long gid = Pbgroup.GroupCreateResponse.parseFrom(ca.call(1025, Pbgroup.GroupCreate.newBuilder().setName("g")
                    .addUsers(Pbct.UidName.newBuilder().setUid(b)).addUsers(Pbct.UidName.newBuilder().setUid(c))
                    .build())).getGid();
            ca.call(513, Pbmsg.MessageTo.newBuilder().setIt(Pbct.IdTypes.IT_Group).setTid(gid).setMt(1)
                    .setMd(utf8("all")).build());
            for (Client member : new Client[] {cb, cc}) {
                assertEquals("EventGroupCreate", message(member).getMd().toStringUtf8());
                Pbmsg.MessageContent got = message(member);
                assertEquals("all", got.getMd().toStringUtf8());
                assertEquals(gid, got.getGid());
                assertEquals(a, got.getFid());
            }
            // the creator gets no create event of its own
            assertTrue(ca.events.isEmpty());
        }
    }

    @Test
    public void applyToApprovalMeetupStaysPendingUntilAgreed() throws IOException {
        long a = user("13800000031").uid, b = user("13800000032").uid;
        try (Client ca = new Client(a); Client cb = new Client(b)) {
            long gid = Pbwy.WyCreatePostResponse.parseFrom(ca.call(20481, Pbwy.WyCreatePost.newBuilder()
                    .setSubject("hike").setNmax(5).setJt(Pbct.JoinTypes.JT_Apply).build())).getGid();
            Pbct.IdName group = Pbct.IdName.newBuilder().setId(gid).build();
            Pbwy.WyJoinResponse join = Pbwy.WyJoinResponse.parseFrom(cb.call(20484, Pbwy.WyJoin.newBuilder()
                    .setGroup(group).build()));
            assertEquals(Pbct.JoinTypes.JT_Apply, join.getJt());
            assertEquals(1, post(cb, gid).getMemsCount());
            assertEquals("EventGroupCreate", message(ca).getMd().toStringUtf8());
            assertEquals("EventWyApply", message(ca).getMd().toStringUtf8());

            ca.call(20500, Pbwy.WyAgreeApply.newBuilder().setGroup(group).setUser(Pbct.UidName.newBuilder().setUid(b))
                    .build());
            assertEquals(b, post(cb, gid).getMems(1).getUid());
            assertEquals("EventWyJoin", message(cb).getMd().toStringUtf8());
            Pbmsg.MessageContent approved = message(cb);
            assertEquals(Store.WY_FID, approved.getFid());
            assertEquals(0, Pbem.EventWyApproveApply.parseFrom(approved.getData()).getRefuse());
        }
    }

    @Test
    public void friendApplyIsNewUntilApprovedThenBothAreFriends() throws IOException {
        long a = user("13800000041").uid, b = user("13800000042").uid;
        try (Client ca = new Client(a); Client cb = new Client(b)) {
            assertEquals(Pbfriend.FriendsTypes.FT_New, Pbfriend.FriendsApplyResponse.parseFrom(ca.call(785,
                    Pbfriend.FriendsApply.newBuilder().setUid(b).build())).getFt());
            assertEquals(Pbfriend.FriendsTypes.FT_Queued, Pbfriend.FriendsApplyResponse.parseFrom(ca.call(785,
                    Pbfriend.FriendsApply.newBuilder().setUid(b).build())).getFt());
            assertEquals("EventFriendsApply", message(cb).getMd().toStringUtf8());
            assertEquals(a, friends(cb, Store.NEW).getFriends(0).getFid());
            assertEquals(0, friends(ca, Store.FRIEND).getFriendsCount());

            cb.call(786, Pbfriend.FriendsApprove.newBuilder().setUid(a).build());
            assertEquals(b, friends(ca, Store.FRIEND).getFriends(0).getFid());
            assertEquals(0, friends(cb, Store.NEW).getFriendsCount());
            assertEquals("EventFriendsApprove", message(ca).getMd().toStringUtf8());
        }
    }

    private static Pbfriend.FriendsQueryListResponse friends(Client c, int types) throws IOException {
        return Pbfriend.FriendsQueryListResponse.parseFrom(c.call(784, Pbfriend.FriendsQueryList.newBuilder()
                .setTypes(types).setLimit(Pbct.LimitID.newBuilder().setCount(30)).build()));
    }

    private Store.User user(String phone) {
        return server.store().addUser("+86", phone, Store.md5("pw"), "u" + phone);
    }

    private static com.google.protobuf.ByteString utf8(String s) {
        return com.google.protobuf.ByteString.copyFromUtf8(s);
    }

    private static Pbwy.WyPostInfo post(Client c, long gid) throws IOException {
        return Pbwy.WyQueryPostResponse.parseFrom(c.call(20482, Pbwy.WyQueryPost.newBuilder().setGid(gid).build()))
                .getWpi();
    }

    /** The next 33281 event's message. */
    private static Pbmsg.MessageContent message(Client c) throws IOException {
        return Pbmsg.MessageToEvent.parseFrom(c.event(33281).body).getMsg();
    }

    private static Pbuser.Login phonePasswd(String md5) {
        int tm = (int) (System.currentTimeMillis() / 1000);
        return Pbuser.Login.newBuilder().setTm(tm).setLogintype(Pbuser.LoginTypes.LT_PHONE_PASSWD)
                .setPhonepasswd(Pbuser.PhonePasswdLogin.newBuilder().setPhone("13800000001").setZone("+86")
                        .setPasswd(Store.md5(tm + "Token" + md5))).build();
    }

    private JsonObject post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + "/" + path)
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }

    /** A peer that checks each reply's status, and that each event is the next one. */
    private final class Client extends Peer {
        Client() throws IOException {
            super("127.0.0.1", server.tcpPort());
        }

        /** Signed in as the seeded user (password "pw"). */
        Client(long uid) throws IOException {
            this();
            assertEquals(Errors.None, signIn(uid, "pw").getStatus());
        }

        @Override
        public byte[] call(int cmd, MessageLite msg) throws IOException {
            byte[] body = super.call(cmd, msg);
            if (cmd != 257) {
                assertEquals(Errors.None, Pbuser.UserLogoutResponse.parseFrom(body).getStatus());
            }
            return body;
        }

        @Override
        public Frame event(int cmd) throws IOException {
            Frame f = events.isEmpty() ? read() : events.poll();
            assertEquals(cmd, f.cmd);
            return f;
        }
    }
}
