/*
 * Robolectric tests of the Me-tab pages: the credit score and its records, a rating's label, the
 * beans and VIP lists, and notification settings across a sign-out and a new sign-in. State is
 * seeded through the stub store or through peers sending protobuf requests, then screens are built
 * from recorded intents, clicked, and read. texts flattens a RecyclerView into the text of every
 * TextView in it after a layout pass, and other test classes reuse it; collect is its recursive
 * walk.
 */
package com.selreno.hyt.wedate.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.custom.NewCreditSesameView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Peer;
import stubs.server.Store;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    @Test
    public void theCreditPageShowsTheScoreAndItsRecordsAfterAnEvaluation() {
        long a = app.addUser("13800000021", "Alice");
        app.signIn("13800000021");
        // a co-member rated A well after a meetup
        app.server.store().addScore(a, Store.GOOD_GRADE, Pbwy.ScoreLogTypes.SLT_wy_user_grade);

        CreditActivity credit = Robolectric.buildActivity(CreditActivity.class).setup().get();
        NewCreditSesameView gauge = credit.getWindow().getDecorView().findViewById(R.id.sesame_view);
        // The gauge is found through the decor view and polled until it reads the start score plus
        // the one added grade.
        AppTestRule.waitFor(() -> gauge.getSesameValues() == Store.START_SCORE + Store.GOOD_GRADE);

        credit.findViewById(R.id.credit_record).performClick();
        Activity records = Robolectric.buildActivity(CreditRecordActivity.class,
                shadowOf(credit).getNextStartedActivity()).setup().get();
        RecyclerView list = records.findViewById(R.id.recy);
        // Waiting for the initial-score row makes sure the records have loaded before the other
        // rows are checked.
        AppTestRule.waitFor(() -> texts(list).contains("注册完成（初始分）"));
        List<String> rows = texts(list);
        // rows.toString() is the failure message, so a failure shows every row text that was on
        // screen.
        assertTrue(rows.toString(), rows.contains("约会完成后被好评") && rows.contains("+1") && rows.contains("+60"));
    }

    @Test
    public void bsRatingOfAShowsItsLabelOnAsCreditPage() throws Exception {
        long a = app.addUser("13800000021", "Alice");
        long b = app.addUser("13800000022", "Bob");
        try (Peer peerA = app.peer(a); Peer peerB = app.peer(b)) {
            // tm is one hour ahead in Unix seconds; the post both starts and ends then.
            int tm = (int) (System.currentTimeMillis() / 1000) + 3600;
            // A creates a post for 2 to 5 members through a raw request, and the new group id is
            // read from the response.
            long gid = Pbwy.WyCreatePostResponse.parseFrom(peerA.call(20481, Pbwy.WyCreatePost.newBuilder()
                    .setSubject("周末火锅").setCategory("饭").setTm(tm).setEtm(tm).setPt(Pbwy.PostTypes.PT_All)
                    .setJt(Pbct.JoinTypes.JT_None).setNmin(2).setNmax(5).build())).getGid();
            // B joins that group; the join response is not checked.
            peerB.call(20484, Pbwy.WyJoin.newBuilder().setGroup(Pbct.IdName.newBuilder().setId(gid)).build());
            // B grades A in that group with one label, and the server must answer with no error.
            assertEquals(Pbct.Errors.None, Pbwy.WyGradeUserResponse.parseFrom(peerB.call(20491, Pbwy.WyGradeUser
                    .newBuilder().setUid(a).setGid(gid).setGrade(0).addLabels("守时").build())).getStatus());
        }
        app.signIn("13800000021");

        CreditActivity credit = Robolectric.buildActivity(CreditActivity.class).setup().get();
        RecyclerView labels = credit.findViewById(R.id.discuss_recy);
        // The label row's text is the label with "1" appended, after this single rating.
        AppTestRule.waitFor(() -> texts(labels).contains("守时1"));
    }

    @Test
    public void theBeansAndVipPagesListTheirRows() {
        app.addUser("13800000051", "Alice");
        app.signIn("13800000051");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Selecting the Me tab posts work to the main looper; idling it lets the tab's views exist
        // before me_bean is clicked.
        main.get().findViewById(R.id.navigation_me).performClick();
        ShadowLooper.idleMainLooper();
        main.get().findViewById(R.id.me_bean).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        // The class name of the started intent is checked before building, so a click that opened
        // another page fails here.
        assertEquals(BeansActivity.class.getName(), opened.getComponent().getClassName());
        Activity beans = Robolectric.buildActivity(BeansActivity.class, opened).setup().get();
        List<String> rows = texts(beans.findViewById(R.id.beans_recy));
        assertTrue(rows.toString(), rows.contains("60约豆") && rows.contains("￥ 198"));
        beans.findViewById(R.id.bean_record).performClick();
        assertEquals(BeanRecordActivity.class.getName(),
                shadowOf(beans).getNextStartedActivity().getComponent().getClassName());

        main.get().findViewById(R.id.me_vip).performClick();
        opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), opened.getComponent().getClassName());
        Activity vip = Robolectric.buildActivity(VipActivity.class, opened).setup().get();
        rows = texts(vip.findViewById(R.id.vip_recy));
        assertTrue(rows.toString(), rows.contains("30天 VIP") && rows.contains("2999 约豆"));
        // main was kept as a controller so it can be paused, stopped and destroyed at the end.
        main.pause().stop().destroy();
    }

    @Test
    public void notificationSettingsSurviveANewSignIn() {
        long a = app.addUser("13800000031", "Alice");
        app.signIn("13800000031");
        SettingMessageActivity settings = Robolectric.buildActivity(SettingMessageActivity.class).setup().get();
        // One click per switch; after the next sign-in, sound and shock are expected on and show
        // off.
        settings.findViewById(R.id.switch_sound).performClick();
        settings.findViewById(R.id.switch_shock).performClick();
        settings.findViewById(R.id.switch_show).performClick();
        // "show" off is kept in the user config "mute" on the server
        AppTestRule.waitFor(() -> app.server.store().userConfig(a, "mute") != null);
        // After the three clicks, the stored "mute" config must be exactly this JSON in UTF-8.
        assertEquals("{\"t\":2}", new String(app.server.store().userConfig(a, "mute"), StandardCharsets.UTF_8));

        // sign out from the settings page, then in again
        MeSettingActivity me = Robolectric.buildActivity(MeSettingActivity.class).setup().get();
        me.findViewById(R.id.sign_out).performClick();
        // Sign-out waits for the confirm button in the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppTestRule.waitFor(() -> APP.Companion.getUserInfo() == null);
        // A finished sign-out leads to the guide screen.
        assertEquals(GuideActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        app.signIn("13800000031");

        // A new settings screen after signing in again must show the same three switch states, so
        // they do not come from the old screen.
        settings = Robolectric.buildActivity(SettingMessageActivity.class).setup().get();
        assertTrue(((Switch) settings.findViewById(R.id.switch_sound)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.switch_shock)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.switch_show)).isChecked());
    }

    /** The texts of the list's rows, laid out as on a screen. */
    static List<String> texts(RecyclerView list) {
        // AppTestRule.layOut is called with 4000 before reading, so the list has attached child
        // views; only attached views are walked.
        AppTestRule.layOut(list, 4000);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    /**
     * Depth-first, parent before children in child order. A TextView's own children are not
     * walked, views that are neither add nothing, and Buttons count because they extend TextView.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
