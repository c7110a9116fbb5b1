package com.selreno.hyt.wedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.protobuf.GeneratedMessageV3;
import com.json.parser.JsonUtils;
import com.selreno.hyt.wedate.bean.UdpServer;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.network.udp.UdpClient;
import com.selreno.hyt.wedate.tools.AppPrefs;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.tools.Md5Utils;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ChatServer;
import stubs.server.Peer;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbuser;

/**
 * Tests' shared harness: the stand-in chat server on 127.0.0.1 on free ports, with Constants pointed at them;
 * a user signed in to the app as the login screen does it; other users as raw-socket peers.
 */
public class AppTestRule extends ExternalResource {

    public ChatServer server;

    @Override
    protected void before() {
        server = ChatServer.start(0, 0, 0);
        Constants.chatHost = "127.0.0.1";
        Constants.udpPort = server.udpPort();
        Constants.siteUrl = "http://127.0.0.1:" + server.httpPort() + "/";
        Constants.fileDirName = Constants.siteUrl + "file/upload";
        Constants.cdnUrl = Constants.siteUrl + "file/download/";
        // the device id a phone has (the login sends its md5)
        Settings.Secure.putString(APP.Companion.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @Override
    protected void after() {
        ChatPresenter.reset();
        RxJavaPlugins.reset();
        APP.Companion.getInstance().logout();
        server.stop();
    }

    /** A user on the server, signed in with the password "pw" by tests; returns the uid. */
    public long addUser(String phone, String name) {
        return server.store().addUser("+86", phone, md5("pw"), name).uid;
    }

    /** Finds the server by UDP as SplashActivity does, and hands its list to APP. */
    public void discover() {
        AtomicReference<String> reply = new AtomicReference<>();
        new UdpClient().requestLocation(0.0, 0.0, 10, reply::set);
        waitFor(() -> reply.get() != null);
        UdpServer servers = JsonUtils.fromJson(reply.get(), UdpServer.class);
        assertEquals(0, servers.getCode());
        APP.Companion.getInstance().setServers(servers.getData());
    }

    /** Connects ChatPresenter to the next server, as the login screens do. */
    public void connect() {
        AtomicReference<Boolean> connected = new AtomicReference<>();
        ChatPresenter.getInstance().connectToServer(connected::set);
        waitFor(() -> connected.get() != null);
        assertTrue(connected.get());
        ChatPresenter.getInstance().clearConnectListener();
    }

    /** Signs the user of that phone (password "pw") in to the app, and keeps what LoginActivity keeps. */
    public Pbct.UserInfo signIn(String phone) {
        discover();
        connect();
        Pbuser.LoginResponse login = call(cb -> ChatPresenter.getInstance()
                .doLoginByPhonePassword(phone, "+86", md5("pw"), cb));
        assertEquals(Pbct.Errors.None, login.getStatus());
        Pbct.UserInfo user = login.getUser();
        APP.Companion.setUserInfo(user);
        APP.Companion.getInstance().getUserDao().insertOrReplace(DataConverter.toDBUser(user));
        ChatPresenter.getInstance().setUid(user.getUid());
        AppPrefs.INSTANCE.put(Constant.UID_NAME, user.getUid());
        AppPrefs.INSTANCE.put(Constant.TOKEN_NAME, login.getToken());
        AppPrefs.INSTANCE.put(Constant.PHONE_NUMBER_NAME, phone);
        AppPrefs.INSTANCE.put(Constant.PHONE_ZONE, "+86");
        AppPrefs.INSTANCE.put(Constant.FIRST_LOGIN, false);
        return user;
    }

    public interface Request<T extends GeneratedMessageV3> {
        void send(ProtoSendCallback<T> callback);
    }

    /** Sends a ChatPresenter request and waits for its reply; an error code fails the test. */
    public <T extends GeneratedMessageV3> T call(Request<T> request) {
        AtomicReference<T> reply = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        request.send(new ProtoSendCallback<T>() {
            @Override
            public void onSucceeded(long seq, T message) {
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

    public static String md5(String s) {
        return Md5Utils.md5(s).toLowerCase();
    }

    /** The view after a layout pass 1080 pixels wide and height high, as a frame would do it. */
    public static <V extends View> V layOut(V view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        return view;
    }

    /** The fragment in an activity of its own, its view returned. */
    public static View show(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** The text of the latest toast (the app's toasts carry their own view). */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** Runs the main looper until done holds, for at most 10 seconds. */
    public static void waitFor(BooleanSupplier done) {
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

    /** Another user, signed in over its own socket with the password "pw". */
    public Peer peer(long uid) throws IOException {
        Peer peer = new Peer("127.0.0.1", server.tcpPort());
        assertEquals(Pbct.Errors.None, peer.signIn(uid, "pw").getStatus());
        return peer;
    }
}
