package com.selreno.hyt.wedate.network.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageV3;
import com.json.parser.JsonUtils;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.bean.HttpRegisterResult;
import com.selreno.hyt.wedate.bean.RegisterBean;
import com.selreno.hyt.wedate.bean.RegisterResult;
import com.selreno.hyt.wedate.bean.UdpServer;
import com.selreno.hyt.wedate.network.udp.UdpClient;
import com.selreno.hyt.wedate.tools.Md5Utils;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ChatServer;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;
import www.dittor.chat.Pbuser;

@RunWith(RobolectricTestRunner.class)
public class ChatPresenterTest {

    private ChatServer server;
    private final AtomicReference<Pbmsg.MessageToEvent> pushed = new AtomicReference<>();

    @Before
    public void startServer() {
        // UDP on the port UdpClient asks; the chat and HTTP ports are free ones
        server = ChatServer.start(ChatServer.UDP_PORT, 0, 0);
        Constants.chatHost = "127.0.0.1";
        Constants.siteUrl = "http://127.0.0.1:" + server.httpPort() + "/";
        // the device id a phone has (the login sends its md5)
        Settings.Secure.putString(APP.Companion.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @After
    public void stopServer() {
        ChatPresenter.reset();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        server.stop();
    }

    @Test
    public void findsTheServerRegistersAndSignsInByPasswordThenByToken() {
        discover();
        RegisterBean registered = register("13800000001", "secret", "Alice");
        assertEquals("+86-13800000001", registered.getPhone());

        connect();
        Pbuser.LoginResponse login = call(cb -> ChatPresenter.getInstance()
                .doLoginByPhonePassword("13800000001", "+86", md5("secret"), cb));
        assertEquals(Pbct.Errors.None, login.getStatus());
        assertEquals("Alice", login.getUser().getName());
        long uid = login.getUser().getUid();

        // the next start: a new connection, signed in by the uid and the token the login gave
        ChatPresenter.reset();
        connect();
        Pbuser.LoginResponse again = call(cb -> ChatPresenter.getInstance()
                .doLoginByUidToken(uid, login.getToken(), cb));
        assertEquals(Pbct.Errors.None, again.getStatus());
        assertEquals(uid, again.getUser().getUid());

        Pbuser.UserQueryInfoResponse info = call(cb -> ChatPresenter.getInstance().queryUserInfo(uid, cb));
        assertEquals(Pbct.Errors.None, info.getStatus());
        assertEquals("Alice", info.getUser().getName());
        assertEquals("13800000001", info.getUser().getPhone());
    }

    @Test
    public void aWrongPasswordComesBackAsTheTokenError() {
        server.store().addUser("+86", "13800000002", md5("secret"), "Bob");
        discover();
        connect();
        Pbuser.LoginResponse login = call(cb -> ChatPresenter.getInstance()
                .doLoginByPhonePassword("13800000002", "+86", md5("wrong"), cb));
        // the status LoginActivity answers with its wrong-password message
        assertEquals(Pbct.Errors.Token, login.getStatus());
        assertFalse(login.hasUser());
    }

    @Test
    public void aPushedMessageReachesTheEventBusSubscriber() {
        long uid = server.store().addUser("+86", "13800000003", md5("secret"), "Carol").uid;
        EventBus.getDefault().register(this);
        discover();
        connect();
        Pbuser.LoginResponse login = call(cb -> ChatPresenter.getInstance()
                .doLoginByPhonePassword("13800000003", "+86", md5("secret"), cb));
        assertEquals(Pbct.Errors.None, login.getStatus());

        server.deliver(uid, Pbmsg.MessageContent.newBuilder().setFid(77).setMid(5).setMt(1)
                .setMd(ByteString.copyFromUtf8("hello")).build());
        waitFor(() -> pushed.get() != null);
        assertEquals(77, pushed.get().getMsg().getFid());
        assertEquals("hello", pushed.get().getMsg().getMd().toStringUtf8());
    }

    @Subscribe
    public void onMessage(Pbmsg.MessageToEvent event) {
        pushed.set(event);
    }

    /** As SplashActivity: UDP discovery, the reply's servers handed to APP. */
    private void discover() {
        AtomicReference<String> reply = new AtomicReference<>();
        new UdpClient().requestLocation(0.0, 0.0, 10, reply::set);
        waitFor(() -> reply.get() != null);
        UdpServer servers = JsonUtils.fromJson(reply.get(), UdpServer.class);
        assertEquals(0, servers.getCode());
        APP.Companion.getInstance().setServers(servers.getData());
    }

    /** As RegisterInfoActivity: the form posted as JSON to user/register. */
    private RegisterBean register(String phone, String password, String name) {
        HttpRegisterResult form = new HttpRegisterResult();
        form.setName(name);
        form.setPassword(md5(password));
        form.setGender(2);
        form.setBirthday("1990-01-02");
        form.setZone("+86");
        form.setPhone(phone);
        form.setMob("1234");
        form.setOs("1");
        form.setDevice("test");
        form.setVersion("1.1.1");
        form.setInviter(0);
        AtomicReference<String> answer = new AtomicReference<>();
        EasyHttp.post("user/register").baseUrl(Constants.siteUrl).upJson(new Gson().toJson(form))
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(ApiException e) {
                        answer.set("error " + e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        answer.set(s);
                    }
                });
        waitFor(() -> answer.get() != null);
        RegisterResult<RegisterBean> result = new Gson().fromJson(answer.get(),
                new TypeToken<RegisterResult<RegisterBean>>() { }.getType());
        assertNotNull(answer.get(), result.getMessage());
        return result.getMessage();
    }

    /** As the login screens: ChatPresenter.getInstance() takes the next server and connects to it. */
    private void connect() {
        AtomicReference<Boolean> connected = new AtomicReference<>();
        ChatPresenter.getInstance().connectToServer(connected::set);
        waitFor(() -> connected.get() != null);
        assertTrue(connected.get());
        ChatPresenter.getInstance().clearConnectListener();
    }

    private interface Request<T extends GeneratedMessageV3> {
        void send(ProtoSendCallback<T> callback);
    }

    /** Sends a request and waits for its reply on the main thread; an error code fails the test. */
    private <T extends GeneratedMessageV3> T call(Request<T> request) {
        AtomicReference<T> reply = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        request.send(new ProtoSendCallback<T>() {
            @Override
            public void onSucceeded(long seq, T message) {
                assertEquals(Constants.sequenceA, seq);
                reply.set(message);
            }

            @Override
            public void onError(int status, String errMessage) {
                error.set(status + " " + errMessage);
            }
        });
        waitFor(() -> reply.get() != null || error.get() != null);
        if (error.get() != null) {
            fail(error.get());
        }
        return reply.get();
    }

    private static String md5(String s) {
        return Md5Utils.md5(s).toLowerCase();
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
