/*
 * Checks that a meetup created by one user and joined by a second user appears in the second
 * user's joined list. Both server steps go through a Peer session per user, each closed before the
 * app signs in as the joiner. The activity is then built and its pager moved to the third page.
 * The test polls the fragment manager until a MeJoinFragment's view tree holds a text view showing
 * the meetup's subject, using the recursive shows helper.
 */
package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.activity.WoYueActivity;
import com.selreno.hyt.wedate.view.fragment.me.MeJoinFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Peer;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

@RunWith(RobolectricTestRunner.class)
public class WyMineTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Depth-first search of the view tree: it returns true at the first TextView whose text equals
     * text exactly, and false for a non-matching leaf or an empty group.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aJoinedMeetupShowsUnderJoined() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        long b = app.addUser("13800000002", "Bob");
        // Start time in epoch seconds, set two hours (7200 s) after now so it lies in the future;
        // the cast fits it into the request's int field.
        int tm = (int) (System.currentTimeMillis() / 1000) + 7200;
        long gid;
        // try-with-resources closes each peer before the next user acts and before the app signs
        // in.
        try (Peer peerA = app.peer(a)) {
            Pbwy.WyCreatePostResponse r = Pbwy.WyCreatePostResponse.parseFrom(peerA.call(20481, Pbwy.WyCreatePost.newBuilder()
                    .setSubject("周末火锅").setCategory("饭").setTm(tm).setEtm(tm).setPt(Pbwy.PostTypes.PT_All)
                    .setJt(Pbct.JoinTypes.JT_None).setNmin(2).setNmax(5)
                    .setData(com.google.protobuf.ByteString.copyFromUtf8("{\"pay\":\"1\",\"shuttle\":\"0\"}")).build()));
            // The group id from the create reply is what the join request below names.
            gid = r.getGid();
        }
        try (Peer peerB = app.peer(b)) {
            Pbwy.WyJoinResponse join = Pbwy.WyJoinResponse.parseFrom(peerB.call(20484, Pbwy.WyJoin.newBuilder()
                    .setGroup(Pbct.IdName.newBuilder().setId(gid).setName("周末火锅")).setCompanion(1).build()));
            // The status is asserted here so that a failed join fails at this point, not later as
            // an empty list.
            assertEquals(Pbct.Errors.None, join.getStatus());
        }
        app.signIn("13800000002");

        // Page index 2 of woyue_pager is where the test expects MeJoinFragment. The fragment or
        // its view may not exist right after setCurrentItem, hence the polling below.
        WoYueActivity activity = Robolectric.buildActivity(WoYueActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.woyue_pager)).setCurrentItem(2);
        // waitFor keeps calling the check until it returns true. Fragments without a view yet are
        // skipped rather than failing the check.
        AppTestRule.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MeJoinFragment && f.getView() != null && shows(f.getView(), "周末火锅")) {
                    return true;
                }
            }
            return false;
        });
    }
}
