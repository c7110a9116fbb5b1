/*
 * Robolectric test of rating a fellow member after a meetup ends, from the joined-meetups tab to
 * the evaluation screen and its rating dialog. The server's wy_labels config supplies the labels
 * the dialog offers. The test checks the list's text and the rated user's score and label count in
 * the Store. The find and row helpers search a view tree by displayed text, and WyDynamicTest uses
 * them too.
 */
package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.activity.WoYueActivity;
import com.selreno.hyt.wedate.view.activity.WyEvaluationManagerActivity;
import com.selreno.hyt.wedate.view.fragment.me.MeJoinFragment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Peer;
import stubs.server.Store;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

@RunWith(RobolectricTestRunner.class)
public class WyEvaluateTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    /** The first view under view showing text, or null. */
    static View find(View view, String text) {
        // contentEquals compares against the CharSequence as shown, whatever its type, so styled
        // text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list (a RecyclerView) that shows text, or null. */
    static View row(View list, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (find(((ViewGroup) list).getChildAt(i), text) != null) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void afterTheMeetupBRatesAAndAsTrustScoreRises() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        long b = app.addUser("13800000002", "Bob");
        long c = app.addUser("13800000003", "Cao");
        // Label groups for the dialog: the single group offers "守时" and "健谈" in its first set and
        // "迟到" in its second.
        app.server.store().setSysConfig("wy_labels", "[{\"name\":\"single\",\"v\":[{\"l\":[\"守时\",\"健谈\"]},{\"l\":[\"迟到\"]}]},"
                + "{\"name\":\"group\",\"v\":[{\"l\":[\"热情\"]},{\"l\":[\"冷淡\"]}]},{\"name\":\"extra\",\"v\":[]}]");
        int now = (int) (System.currentTimeMillis() / 1000);
        long gid;
        try (Peer peerA = app.peer(a); Peer peerB = app.peer(b); Peer peerC = app.peer(c)) {
            // The meetup starts five seconds after posting, and JT_None lets the joins below
            // become memberships directly.
            gid = Pbwy.WyCreatePostResponse.parseFrom(peerA.call(20481, Pbwy.WyCreatePost.newBuilder()
                    .setSubject("周末火锅").setCategory("饭").setTm(now + 5).setEtm(now + 5).setPt(Pbwy.PostTypes.PT_All)
                    .setJt(Pbct.JoinTypes.JT_None).setNmin(2).setNmax(5)
                    .setData(com.google.protobuf.ByteString.copyFromUtf8("{\"pay\":\"1\",\"shuttle\":\"0\"}")).build())).getGid();
            assertEquals(Pbct.Errors.None, Pbwy.WyJoinResponse.parseFrom(peerB.call(20484, Pbwy.WyJoin.newBuilder()
                    .setGroup(Pbct.IdName.newBuilder().setId(gid).setName("周末火锅")).build())).getStatus());
            // c joins with an id only, and its reply is not checked.
            peerC.call(20484, Pbwy.WyJoin.newBuilder().setGroup(Pbct.IdName.newBuilder().setId(gid)).build());
        }
        // Captured before any rating so the rise can be measured exactly.
        int score = app.server.store().wyUser(a).score;
        app.signIn("13800000002");
        // the meetup time passes
        Thread.sleep(Math.max(0, (now + 6) * 1000L - System.currentTimeMillis()));

        // B's joined meetups: the ended meetup offers 去评价
        WoYueActivity mine = Robolectric.buildActivity(WoYueActivity.class).setup().get();
        ((ViewPager) mine.findViewById(R.id.woyue_pager)).setCurrentItem(2);
        AtomicReference<View> rate = new AtomicReference<>();
        // Polls every MeJoinFragment with a view, because the page and its rows appear only after
        // loading.
        AppTestRule.waitFor(() -> {
            for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
                if (f instanceof MeJoinFragment && f.getView() != null) {
                    rate.set(find(f.getView(), "去评价"));
                }
            }
            return rate.get() != null;
        });
        rate.get().performClick();
        Intent opened = shadowOf(mine).getNextStartedActivity();
        // The rating screen is opened for this meetup's gid; 0 would mean the extra is missing.
        assertEquals(gid, opened.getLongExtra("intent_to_evaluate_wy_post_gid", 0));

        // the co-members, without B: B rates Ann well with a label
        WyEvaluationManagerActivity screen = Robolectric.buildActivity(WyEvaluationManagerActivity.class, opened).setup().get();
        View list = screen.findViewById(R.id.recy);
        AppTestRule.waitFor(() -> find(list, "Ann") != null);
        // The rater, b, must not be offered as someone to rate.
        assertEquals(null, find(list, "Bob"));
        row(list, "Ann").findViewById(R.id.btn_eva).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("评价对象:Ann", ((TextView) dialog.findViewById(R.id.object_name)).getText().toString());
        // Advances the main looper's clock by a second so the dialog's label list can load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View labels = dialog.findViewById(R.id.recy);
        AppTestRule.waitFor(() -> row(labels, "守时") != null);
        row(labels, "守时").findViewById(R.id.item).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();

        // "已好评" appears in the list once the rating is accepted.
        AppTestRule.waitFor(() -> find(list, "已好评") != null);
        assertEquals("守时", ((TextView) row(list, "Ann").findViewById(R.id.tv_eva_one)).getText().toString());

        // then Cao, in the same dialog: each keeps the labels given to them
        row(list, "Cao").findViewById(R.id.btn_eva).performClick();
        // The labels view from the first dialog is polled again, because the same dialog serves
        // the second rating.
        AppTestRule.waitFor(() -> row(labels, "健谈") != null);
        row(labels, "健谈").findViewById(R.id.item).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        AppTestRule.waitFor(() -> "健谈".contentEquals(((TextView) row(list, "Cao").findViewById(R.id.tv_eva_one)).getText()));
        // Rating c must not overwrite the label already shown for a.
        assertEquals("守时", ((TextView) row(list, "Ann").findViewById(R.id.tv_eva_one)).getText().toString());
        Store.WyUser ann = app.server.store().wyUser(a);
        // a was rated once, so the score rises by exactly Store.GOOD_GRADE.
        assertEquals(score + Store.GOOD_GRADE, ann.score);
        assertEquals(Integer.valueOf(1), ann.labels.get("守时"));
    }
}
