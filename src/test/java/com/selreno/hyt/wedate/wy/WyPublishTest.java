package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.LocationItem;
import com.selreno.hyt.wedate.bean.bus.ShareLocation;
import com.selreno.hyt.wedate.view.activity.CreateWoYueActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;
import www.dittor.chat.Pbwy;

@RunWith(RobolectricTestRunner.class)
public class WyPublishTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    private ActivityController<CreateWoYueActivity> c;

    private CreateWoYueActivity open() {
        Intent intent = new Intent().putExtra("intent_to_create_wy_post_theme", "饭");
        c = Robolectric.buildActivity(CreateWoYueActivity.class, intent).setup();
        return c.get();
    }

    /** A screen left alive stays on EventBus for the next tests: its place handler deletes their map pictures. */
    @After
    public void close() {
        if (c != null) {
            c.pause().stop().destroy();
        }
    }

    /** Clicks the button of that text in the dialog shown last (the pickers' confirm button). */
    private static void confirmLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(clickButton(dialog.getWindow().getDecorView(), text));
    }

    private static boolean clickButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void publishedMeetupIsStoredWithThemeTimePlaceAndPeopleButNotWithoutAType() {
        app.addUser("13800000001", "Ann");
        long uid = app.signIn("13800000001").getUid();
        CreateWoYueActivity a = open();
        assertEquals("创建饭局", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

        ((EditText) a.findViewById(R.id.current_theme)).setText("周末火锅");
        a.findViewById(R.id.time).performClick();
        confirmLatestDialog("OK");
        EventBus.getDefault().post(new ShareLocation(new LocationItem("人民公园", 30.66, 104.06, "少城路12号",
                "四川省", "成都市", "青羊区", "510105"), ""));
        a.findViewById(R.id.btn_publish).performClick();
        assertEquals("请选择约局类型", toast());
        a.findViewById(R.id.btn_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.open_item).performClick();
        a.findViewById(R.id.peoples).performClick();
        confirmLatestDialog("确定");
        a.findViewById(R.id.btn_publish).performClick();

        AppTestRule.waitFor(() -> !app.server.store().posts().isEmpty());
        Store.Post post = app.server.store().posts().get(0);
        assertEquals(uid, post.uid);
        assertEquals("周末火锅", post.req.getSubject());
        assertEquals("饭", post.req.getCategory());
        assertEquals(Pbwy.PostTypes.PT_All, post.req.getPt());
        assertEquals(510100, post.req.getCityid());
        assertEquals(4, post.req.getNmin());
        assertEquals(4, post.req.getNmax());
        assertTrue(post.req.getTm() > System.currentTimeMillis() / 1000);
    }

    @Test
    public void titleMissingOrWithListedWordIsRefused() {
        app.addUser("13800000001", "Ann");
        app.signIn("13800000001");
        CreateWoYueActivity a = open();
        a.findViewById(R.id.btn_publish).performClick();
        assertEquals("请输入标题", toast());

        EditText title = a.findViewById(R.id.current_theme);
        title.setText("周末赌博局");
        assertEquals("标题含有敏感词", toast());
        assertEquals("", title.getText().toString());
        a.findViewById(R.id.btn_publish).performClick();
        assertEquals("请输入标题", toast());
        assertTrue(app.server.store().posts().isEmpty());
    }
}
