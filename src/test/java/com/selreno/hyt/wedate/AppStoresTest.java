/*
 * Checks that APP's user store belongs to the signed-in uid. Data saved under one uid is hidden
 * under another and found again when that uid returns, and logout leaves no user or setting store.
 */
package com.selreno.hyt.wedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.selreno.hyt.wedate.dao.DBUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import www.dittor.chat.Pbct;

@RunWith(RobolectricTestRunner.class)
public class AppStoresTest {

    @Test
    public void eachSignedInUserHasTheirOwnStoresAndNoneAfterLogout() {
        APP app = APP.Companion.getInstance();
        assertNull(app.getUserDao());

        APP.Companion.setUserInfo(Pbct.UserInfo.newBuilder().setUid(501).build());
        app.getUserDao().save(new DBUser().setUid(900L).setName("Friend"));
        assertEquals("Friend", app.getUserDao().load(900L).getName());

        APP.Companion.setUserInfo(Pbct.UserInfo.newBuilder().setUid(502).build());
        assertNull(app.getUserDao().load(900L));

        // The same uid with a different name still reaches the saved user, so the store follows
        // the uid, not the name.
        APP.Companion.setUserInfo(Pbct.UserInfo.newBuilder().setUid(501).setName("again").build());
        assertNotNull(app.getUserDao().load(900L));

        app.logout();
        assertNull(app.getUserDao());
        assertNull(app.getSettingDao());
    }
}
