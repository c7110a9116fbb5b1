/*
 * Checks two parts of APP: how nextServer rotates through the discovered servers, and whether the
 * login keys that sign-in saves are the ones auto-login reads.
 */
package com.selreno.hyt.wedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.selreno.hyt.wedate.bean.UdpServer;
import com.selreno.hyt.wedate.tools.AppPrefs;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void nextServerTakesTheDiscoveredServersInTurn() {
        APP app = APP.Companion.getInstance();
        // Before any list is set, there is no server to hand out.
        assertNull(app.nextServer());
        UdpServer reply = new Gson().fromJson(
                "{\"code\":0,\"data\":[{\"addrs\":[\"127.0.0.1\"],\"chat_port\":7001},{\"addrs\":[\"127.0.0.1\"],\"chat_port\":7002}]}",
                UdpServer.class);
        app.setServers(reply.getData());
        assertEquals(7001, app.nextServer().getChat_port());
        assertEquals(7002, app.nextServer().getChat_port());
        // The third call wraps back to the first server.
        assertEquals(7001, app.nextServer().getChat_port());
        app.setServers(Arrays.asList(reply.getData().get(1)));
        // A new list replaces the old one, and the very object from it is returned.
        assertSame(reply.getData().get(1), app.nextServer());
    }

    @Test
    public void autoLoginReadsTheLoginThatSignInSaved() {
        // as the login screens save it
        AppPrefs.INSTANCE.put(Constant.UID_NAME, 42L);
        AppPrefs.INSTANCE.put(Constant.TOKEN_NAME, "tok");
        // as ChatPresenter.autoLogin reads it
        assertEquals(42L, (long) (Long) AppPrefs.INSTANCE.get(Constants.uidKey, 0L));
        assertEquals("tok", AppPrefs.INSTANCE.get(Constants.tokenKey, ""));
        // as sign-out clears it
        AppPrefs.INSTANCE.remove(Constant.UID_NAME);
        AppPrefs.INSTANCE.remove(Constant.TOKEN_NAME);
        // After removal, both reads fall back to their defaults, 0 and the empty string.
        assertEquals(0L, (long) (Long) AppPrefs.INSTANCE.get(Constants.uidKey, 0L));
        assertEquals("", AppPrefs.INSTANCE.get(Constants.tokenKey, ""));
    }
}
