/*
 * Runs ChatPresenter against the server that AppTestRule provides. app.discover() comes first,
 * then HTTP registration, then app.connect() for a socket; app.call turns a callback request into
 * its response. One test registers and signs in by password, then after ChatPresenter.reset() and
 * a new connection signs in again with the uid and token from the first login. Another checks the
 * status a wrong password gets. The third has the server push a message that must reach onMessage
 * through EventBus; the pushed field is the only state shared between that subscriber and the test
 * body.
 */
package com.selreno.hyt.wedate.network.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;


import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.ByteString;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.bean.HttpRegisterResult;
import com.selreno.hyt.wedate.bean.RegisterBean;
import com.selreno.hyt.wedate.bean.RegisterResult;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;
import www.dittor.chat.Pbuser;

@RunWith(RobolectricTestRunner.class)
public class ChatPresenterTest {

    @Rule
    public final AppTestRule app = new AppTestRule();

    /**
     * onMessage sets this on whatever thread EventBus posts from, and the test reads it through
     * waitFor, so an AtomicReference keeps the write visible.
     */
    private final AtomicReference<Pbmsg.MessageToEvent> pushed = new AtomicReference<>();

    @Test
    public void findsTheServerRegistersAndSignsInByPasswordThenByToken() {
        app.discover();
        RegisterBean registered = register("13800000001", "secret", "Alice");
        // The server stores the phone as the zone and the number joined, here "+86-13800000001".
        assertEquals("+86-13800000001", registered.getPhone());

        app.connect();
        // The password goes as its MD5, the same form register() posted.
        Pbuser.LoginResponse login = app.call(cb -> ChatPresenter.getInstance()
                .doLoginByPhonePassword("13800000001", "+86", AppTestRule.md5("secret"), cb));
        assertEquals(Pbct.Errors.None, login.getStatus());
        assertEquals("Alice", login.getUser().getName());
        long uid = login.getUser().getUid();

        // the next start: a new connection, signed in by the uid and the token the login gave
        ChatPresenter.reset();
        // reset() dropped the presenter, so a new connection is opened before the token sign-in.
        app.connect();
        Pbuser.LoginResponse again = app.call(cb -> ChatPresenter.getInstance()
                .doLoginByUidToken(uid, login.getToken(), cb));
        assertEquals(Pbct.Errors.None, again.getStatus());
        assertEquals(uid, again.getUser().getUid());

        Pbuser.UserQueryInfoResponse info = app.call(cb -> ChatPresenter.getInstance().queryUserInfo(uid, cb));
        assertEquals(Pbct.Errors.None, info.getStatus());
        assertEquals("Alice", info.getUser().getName());
        assertEquals("+86-13800000001", info.getUser().getPhone());
    }

    @Test
    public void aWrongPasswordComesBackAsTheTokenError() {
        // The user is created directly in the server's store with the MD5 of "secret", without
        // registration.
        app.server.store().addUser("+86", "13800000002", AppTestRule.md5("secret"), "Bob");
        app.discover();
        app.connect();
        Pbuser.LoginResponse login = app.call(cb -> ChatPresenter.getInstance()
                .doLoginByPhonePassword("13800000002", "+86", AppTestRule.md5("wrong"), cb));
        // the status LoginActivity answers with its wrong-password message
        assertEquals(Pbct.Errors.Token, login.getStatus());
        // A refused login carries no user.
        assertFalse(login.hasUser());
    }

    @Test
    public void aPushedMessageReachesTheEventBusSubscriber() {
        long uid = app.server.store().addUser("+86", "13800000003", AppTestRule.md5("secret"), "Carol").uid;
        // Registered before signing in so that no delivery is missed; it is unregistered at the
        // end of the test.
        EventBus.getDefault().register(this);
        app.discover();
        app.connect();
        Pbuser.LoginResponse login = app.call(cb -> ChatPresenter.getInstance()
                .doLoginByPhonePassword("13800000003", "+86", AppTestRule.md5("secret"), cb));
        assertEquals(Pbct.Errors.None, login.getStatus());

        // Sent to Carol's uid from fid 77, with mid 5 and the UTF-8 bytes of "hello" as md.
        app.server.deliver(uid, Pbmsg.MessageContent.newBuilder().setFid(77).setMid(5).setMt(1)
                .setMd(ByteString.copyFromUtf8("hello")).build());
        // Polls until onMessage has stored the event.
        AppTestRule.waitFor(() -> pushed.get() != null);
        assertEquals(77, pushed.get().getMsg().getFid());
        assertEquals("hello", pushed.get().getMsg().getMd().toStringUtf8());
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessage(Pbmsg.MessageToEvent event) {
        pushed.set(event);
    }

    /** As RegisterInfoActivity: the form posted as JSON to user/register. */
    private RegisterBean register(String phone, String password, String name) {
        HttpRegisterResult form = new HttpRegisterResult();
        form.setName(name);
        // The same MD5 form that the sign-in calls use.
        form.setPassword(AppTestRule.md5(password));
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
                        // Storing the error text ends the wait below on failure as well as on
                        // success.
                        answer.set("error " + e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        answer.set(s);
                    }
                });
        AppTestRule.waitFor(() -> answer.get() != null);
        // The TypeToken keeps the generic type, so the message is parsed as a RegisterBean rather
        // than left as Gson's default map.
        RegisterResult<RegisterBean> result = new Gson().fromJson(answer.get(),
                new TypeToken<RegisterResult<RegisterBean>>() { }.getType());
        // The raw answer is only the failure text; the parsed RegisterBean is the value that must
        // not be null.
        assertNotNull(answer.get(), result.getMessage());
        return result.getMessage();
    }
}
