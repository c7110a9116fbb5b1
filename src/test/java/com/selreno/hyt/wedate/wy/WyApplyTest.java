/*
 * Robolectric tests of joining a meetup, run against the stub server that AppTestRule supplies.
 * Each test creates users and a meetup straight through a Peer connection, signs one user in, and
 * then drives WoYueDetailActivity or WoYueApplyActivity. It then checks the server's Store
 * (applies, mems, score, accusations) or the latest toast. The user passed to signIn decides whose
 * view the screens show. The stored helper re-reads the Store on each call, so the polling lambdas
 * given to AppTestRule.waitFor see changes as the app makes them.
 */
package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ShareMessageBean;
import com.selreno.hyt.wedate.dao.DBWYAide;
import com.selreno.hyt.wedate.view.activity.ForwardingMessageActivity;
import com.selreno.hyt.wedate.view.activity.WoYueApplyActivity;
import com.selreno.hyt.wedate.view.activity.WoYueDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Peer;
import stubs.server.Store;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

@RunWith(RobolectricTestRunner.class)
public class WyApplyTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Sends a WyCreatePost with code 20481 through the given peer and returns the new gid. The
     * join type is JT_Apply, so a joiner lands in the post's applies map and must be accepted. tm
     * and etm are Unix seconds; the deadline test passes an etm earlier than tm.
     */
    private static long post(Peer peer, int tm, int etm) throws Exception {
        Pbwy.WyCreatePostResponse r = Pbwy.WyCreatePostResponse.parseFrom(peer.call(20481, Pbwy.WyCreatePost.newBuilder()
                .setSubject("周末火锅").setCategory("饭").setTm(tm).setEtm(etm).setPt(Pbwy.PostTypes.PT_All)
                .setJt(Pbct.JoinTypes.JT_Apply).setNmin(2).setNmax(5)
                .setData(com.google.protobuf.ByteString.copyFromUtf8(
                        "{\"pay\":\"1\",\"relay\":\"1\",\"shuttle\":\"0\",\"addrArea\":\"成都市·青羊区\"}")).build()));
        // A failed create stops the test here instead of handing a meaningless gid to the steps
        // that follow.
        assertEquals(Pbct.Errors.None, r.getStatus());
        return r.getGid();
    }

    /** A meetup of the author's two hours from now, posted through the author's own connection. */
    private long postInTwoHours(long author) throws Exception {
        // Seconds since the epoch plus 7200 puts the start two hours ahead, e.g. 1000000 s now
        // gives tm = 1007200.
        int tm = (int) (System.currentTimeMillis() / 1000) + 7200;
        // try-with-resources closes the author's connection once the post is made, before any
        // screen opens.
        try (Peer peer = app.peer(author)) {
            // Using tm as etm too keeps the deadline two hours away, so applying stays open for
            // the whole test.
            return post(peer, tm, tm);
        }
    }

    /** The meetup's detail page for the signed-in user, once it offers to apply. */
    private static WoYueDetailActivity openDetail(long gid) {
        WoYueDetailActivity activity = Robolectric.buildActivity(WoYueDetailActivity.class,
                new Intent().putExtra("intent_to_wy_detail_gid", gid)).setup().get();
        // Blocks until tv_enter_state reads "我感兴趣", the state in which btn_enter applies, so
        // callers never click before the meetup has loaded.
        AppTestRule.waitFor(() -> "我感兴趣".contentEquals(((TextView) activity.findViewById(R.id.tv_enter_state)).getText()));
        return activity;
    }

    /**
     * Linear scan of the Store's posts by gid. A missing post throws AssertionError with the gid,
     * which fails the test, or the enclosing wait, with a clear message.
     */
    private Store.Post stored(long gid) {
        for (Store.Post p : app.server.store().posts()) {
            if (p.gid == gid) {
                return p;
            }
        }
        throw new AssertionError("no post " + gid);
    }

    @Test
    public void hostAcceptsAnApplicationInWoYueApply() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        long b = app.addUser("13800000002", "Bob");
        long gid = postInTwoHours(a);
        try (Peer peerB = app.peer(b)) {
            // User b joins through the raw protocol with companion 1. Because the post is
            // JT_Apply, the reply's join type confirms a pending application, not membership.
            Pbwy.WyJoinResponse join = Pbwy.WyJoinResponse.parseFrom(peerB.call(20484, Pbwy.WyJoin.newBuilder()
                    .setGroup(Pbct.IdName.newBuilder().setId(gid).setName("周末火锅")).setCompanion(1).build()));
            assertEquals(Pbct.JoinTypes.JT_Apply, join.getJt());
        }
        assertTrue(stored(gid).applies.containsKey(b));
        // From here the UI acts as the host a, who must answer b's application.
        app.signIn("13800000001");

        // the meetup assistant's notice of Bob's application, as the offline sync stores it
        DBWYAide aide = new DBWYAide().setCreateTime(b).setName("Bob").setEndTime(gid).setCount(stored(gid).req.getTm()).setRank(1)
                .setType(DBWYAide.AideType.TYPE_APPLY.ordinal());
        // Stored in the local aide DAO as well as passed in the intent, as the offline sync would
        // leave it.
        APP.Companion.getInstance().getAideDao().insertOrReplace(aide);
        WoYueApplyActivity activity = Robolectric.buildActivity(WoYueApplyActivity.class,
                new Intent().putExtra("intent_to_wy_detail", aide)).setup().get();
        // The subject appearing in theme_title shows that the screen has fetched the meetup, so
        // the accept button is ready.
        AppTestRule.waitFor(() -> "周末火锅".contentEquals(((TextView) activity.findViewById(R.id.theme_title)).getText()));
        Button accept = activity.findViewById(R.id.accept);
        assertEquals("同意", accept.getText().toString());
        accept.performClick();

        // Accepting moves b server-side into mems. The wait covers the asynchronous request before
        // the button text is checked.
        AppTestRule.waitFor(() -> stored(gid).mems.containsKey(b));
        AppTestRule.waitFor(() -> "已同意".contentEquals(accept.getText()));
        // b's was the only application, so accepting it must leave applies empty rather than keep
        // a stale entry.
        assertTrue(stored(gid).applies.isEmpty());
    }

    @Test
    public void bAppliesFromTheMeetupsDetailPage() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        long b = app.addUser("13800000002", "Bob");
        long gid = postInTwoHours(a);
        app.signIn("13800000002");
        WoYueDetailActivity activity = openDetail(gid);

        activity.findViewById(R.id.btn_enter).performClick();
        AppTestRule.waitFor(() -> stored(gid).applies.containsKey(b));
        // Waits until some toast exists, then reads its text through WyPublishTest's helper, so a
        // not-yet-shown toast is not mistaken for a missing one.
        AppTestRule.waitFor(() -> ShadowToast.getLatestToast() != null && "申请成功".equals(WyPublishTest.toast()));
    }

    @Test
    public void theDetailAndTheServerCountTheHostAsOneAndAPartyAsItsSize() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        long b = app.addUser("13800000002", "Bob");
        long c = app.addUser("13800000003", "Carl");
        long gid = postInTwoHours(a);
        // Carl came with a party of 3: with Ann, one place of 5 is left
        stored(gid).mems.put(c, Pbwy.WyPostUidCountInviter.newBuilder().setUid(c).setCompanion(3).build());
        app.signIn("13800000002");
        WoYueDetailActivity activity = openDetail(gid);
        TextView people = activity.findViewById(R.id.rg_people);
        // The count is read only once it ends in "人", meaning the page has filled it in.
        AppTestRule.waitFor(() -> people.getText().toString().endsWith("人"));
        // Expected 4 = host 1 + c's party 3. With nmax 5, one place remains, so b's click below
        // must still be recorded.
        assertEquals("4人", people.getText().toString());

        activity.findViewById(R.id.btn_enter).performClick();
        AppTestRule.waitFor(() -> stored(gid).applies.containsKey(b));
    }

    @Test
    public void bReportsAsMeetupFromItsDetailAndAsTrustScoreDrops() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        app.addUser("13800000002", "Bob");
        long gid = postInTwoHours(a);
        // The host's score is captured before the report so the change can be measured exactly.
        int score = app.server.store().wyUser(a).score;
        app.signIn("13800000002");
        WoYueDetailActivity activity = openDetail(gid);

        activity.findViewById(R.id.btn_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_violence).performClick();
        AppTestRule.waitFor(() -> app.server.store().accusations() == 1);
        // The single accusation must change the host's score by Store.ACCUSED_SCORE, no more and
        // no less.
        assertEquals(score + Store.ACCUSED_SCORE, app.server.store().wyUser(a).score);
    }

    @Test
    public void theDetailSharesTheMeetupToAChatAndNotToWeChatWhichIsMissing() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        app.addUser("13800000002", "Bob");
        long gid = postInTwoHours(a);
        app.signIn("13800000002");
        WoYueDetailActivity activity = openDetail(gid);

        activity.findViewById(R.id.tv_shareBtn).performClick();
        // The test environment has no WeChat app installed, so the share dialog answers with the
        // "未安装微信" toast instead of starting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        assertEquals("未安装微信", WyPublishTest.toast());
        // The dialog is opened again to pick the in-app chat target.
        activity.findViewById(R.id.tv_shareBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_local).performClick();
        // Robolectric records started activities rather than running them, so the forwarding
        // intent is read back and inspected.
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForwardingMessageActivity.class.getName(), forward.getComponent().getClassName());
        // The ShareMessageBean parcel must carry the meetup's gid and subject so the chat shows
        // the right meetup.
        ShareMessageBean share = forward.getParcelableExtra("intent_to_share_message");
        assertEquals(gid, share.getShare().getID());
        assertEquals("周末火锅", share.getShare().getSubtitle());
    }

    @Test
    public void applyingAfterTheDeadlineIsRefused() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        app.addUser("13800000002", "Bob");
        app.signIn("13800000002");
        // a first page loads slowly (classes, resources): the deadline below is only seconds away
        Robolectric.buildActivity(WoYueDetailActivity.class, new Intent()).setup();
        int now = (int) (System.currentTimeMillis() / 1000);
        long gid;
        try (Peer peerA = app.peer(a)) {
            // Starts two hours ahead but sets etm to now + 8, so applying closes about eight
            // seconds after posting.
            gid = post(peerA, now + 7200, now + 8);
        }
        WoYueDetailActivity activity = openDetail(gid);

        // the deadline passes while the page is open
        Thread.sleep(Math.max(0, (now + 9) * 1000L - System.currentTimeMillis()));
        // The sleep targets now + 9, one second past the deadline. Math.max keeps the argument
        // non-negative if loading already took that long.
        activity.findViewById(R.id.btn_enter).performClick();
        assertEquals("报名已截止", WyPublishTest.toast());
        AppTestRule.waitFor(() -> true);
        // Neither an application nor a membership may be recorded; mems still holds only the one
        // entry the post started with.
        assertTrue(stored(gid).applies.isEmpty());
        assertEquals(1, stored(gid).mems.size());
    }
}
