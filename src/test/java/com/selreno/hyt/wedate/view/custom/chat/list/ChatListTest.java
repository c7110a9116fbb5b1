package com.selreno.hyt.wedate.view.custom.chat.list;

import static com.selreno.hyt.wedate.AppTestRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import q.rorbin.badgeview.QBadgeView;
import stubs.server.Peer;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    private ActivityController<MainActivity> main;

    private MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private static void sendText(Peer from, long to, String text) throws Exception {
        Pbmsg.MessageToResponse r = Pbmsg.MessageToResponse.parseFrom(from.call(513, Pbmsg.MessageTo.newBuilder()
                .setIt(Pbct.IdTypes.IT_Uid).setTid(to).setMt(1).setMd(ByteString.copyFromUtf8(text))
                .setData(ByteString.copyFromUtf8("{\"isFire\":false,\"fname\":\"Bob\"}")).build()));
        assertEquals(Pbct.Errors.None, r.getStatus());
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.viewGroup)).getChildAt(1);
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView rv = list(activity);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.getChildAt(position);
    }

    /** The badge the QBadgeView stand-in put beside its target. */
    private static int badge(View target) {
        return ((QBadgeView) ((ViewGroup) target.getParent()).getChildAt(1)).getBadgeNumber();
    }

    @Test
    public void textFromPeerShowsWithUnreadAndMarkingReadClearsBadges() throws Exception {
        long bob = app.addUser("13800000002", "Bob");
        long ann = app.addUser("13800000001", "Ann");
        app.signIn("13800000001");
        MainActivity activity = openMain();
        try (Peer peer = app.peer(bob)) {
            sendText(peer, ann, "hello");
            waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
            View row = row(activity, 0);
            assertEquals("hello", ((TextView) row.findViewById(R.id.content)).getText().toString());
            assertEquals(1, badge(row.findViewById(R.id.news_sum)));
            assertEquals(1, badge(activity.findViewById(R.id.ll_chat)));

            row.findViewById(R.id.layout_root).performClick();
            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(false, chat.getBooleanExtra("intent_to_chat_group", true));
            assertEquals(0, badge(row(activity, 0).findViewById(R.id.news_sum)));
            assertEquals(0, badge(activity.findViewById(R.id.ll_chat)));
        }
    }
}
