/*
 * Drives the main screen's chat list end to end under Robolectric. Each test registers users
 * through the AppTestRule and signs one in. It opens MainActivity, then has other users' Peer
 * connections send texts, video calls or group events. It then polls with waitFor until the list,
 * its badges, the local DAOs, notifications or started intents show the result. The opened
 * controller is kept in a field so that closeMain can tear it down after the test. The helpers
 * find the list inside the viewGroup container, force a layout so that rows exist, and read badge
 * counts from the view placed beside a target.
 */
package com.selreno.hyt.wedate.view.custom.chat.list;

import static com.selreno.hyt.wedate.AppTestRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.tools.AppPrefs;
import com.selreno.hyt.wedate.tools.ConversationMarkManager;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.activity.ChatSettingActivity;
import com.selreno.hyt.wedate.view.activity.MainActivity;
import com.selreno.hyt.wedate.view.rtc.RtcVideoActivity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import q.rorbin.badgeview.QBadgeView;
import stubs.server.Peer;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbmsg;
import www.dittor.chat.Pbp2p;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Controller of the screen opened by openMain. It stays null in tests that never open it, and
     * closeMain checks for that.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) {
            // Takes the activity back down through pause, stop and destroy, the reverse of what
            // setup brought it up through.
            main.pause().stop().destroy();
        }
    }

    private MainActivity openMain() {
        // setup() runs create, start and resume and makes the activity visible, so the list is
        // attached before any peer sends to it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /**
     * Sends one text from the peer to user id to, with the target typed as a user id, the text in
     * md and a JSON extra in data. The reply is parsed as a MessageToResponse, and the test fails
     * unless its status is Errors.None.
     */
    private static void sendText(Peer from, long to, String text) throws Exception {
        Pbmsg.MessageToResponse r = Pbmsg.MessageToResponse.parseFrom(from.call(513, Pbmsg.MessageTo.newBuilder()
                .setIt(Pbct.IdTypes.IT_Uid).setTid(to).setMt(1).setMd(ByteString.copyFromUtf8(text))
                .setData(ByteString.copyFromUtf8("{\"isFire\":false,\"fname\":\"Bob\"}")).build()));
        assertEquals(Pbct.Errors.None, r.getStatus());
    }

    private static RecyclerView list(MainActivity activity) {
        // The chat list is assumed to be the second child of the viewGroup container, so a change
        // in that container's child order breaks every lookup here.
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.viewGroup)).getChildAt(1);
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView rv = list(activity);
        // Robolectric lays out nothing on its own, so a measure and a 1000 by 2000 layout pass
        // make the RecyclerView bind and attach rows before getChildAt. Position is an index among
        // attached children, which matches the adapter position only while every row fits without
        // scrolling.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.getChildAt(position);
    }

    /** The badge the QBadgeView stand-in put beside its target. */
    private static int badge(View target) {
        // The badge view is taken as the second child of the target's parent.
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
            // Delivery is asynchronous, so this polls until exactly one conversation is in the
            // adapter.
            waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
            View row = row(activity, 0);
            assertEquals("hello", ((TextView) row.findViewById(R.id.content)).getText().toString());
            assertEquals(1, badge(row.findViewById(R.id.news_sum)));
            assertEquals(1, badge(activity.findViewById(R.id.ll_chat)));

            row.findViewById(R.id.layout_root).performClick();
            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            // The default is true, so a missing extra fails the assertion instead of passing it.
            assertEquals(false, chat.getBooleanExtra("intent_to_chat_group", true));
            // The row is looked up again after the click, because the list may have rebound or
            // replaced the old view.
            assertEquals(0, badge(row(activity, 0).findViewById(R.id.news_sum)));
            assertEquals(0, badge(activity.findViewById(R.id.ll_chat)));
        }
    }

    private static ChatViewGroup chats(MainActivity activity) {
        // The result type is inferred from the assignment, so any other view under viewGroup fails
        // here with a ClassCastException.
        return activity.findViewById(R.id.viewGroup);
    }

    @Test
    public void messageSentWhileSignedOutAppearsAfterSignIn() throws Exception {
        long bob = app.addUser("13800000002", "Bob");
        long ann = app.addUser("13800000001", "Ann");
        try (Peer peer = app.peer(bob)) {
            // The peer is closed before sign-in, so this text can only reach the list through what
            // the server kept while the user was signed out.
            sendText(peer, ann, "while away");
        }
        app.signIn("13800000001");
        MainActivity activity = openMain();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        View row = row(activity, 0);
        assertEquals("while away", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(1, badge(activity.findViewById(R.id.ll_chat)));
    }

    @Test
    public void deleteRemovesAndPinPutsFirst() throws Exception {
        long bob = app.addUser("13800000002", "Bob");
        long cid = app.addUser("13800000003", "Cid");
        long dan = app.addUser("13800000004", "Dan");
        long ann = app.addUser("13800000001", "Ann");
        app.signIn("13800000001");
        MainActivity activity = openMain();
        ChatViewGroup chats = chats(activity);
        try (Peer b = app.peer(bob); Peer c = app.peer(cid); Peer d = app.peer(dan)) {
            sendText(b, ann, "from bob");
            // Each send waits for its row before the next one, so the three conversations arrive
            // one at a time in a known order.
            waitFor(() -> chats.getListArray().size() == 1);
            sendText(c, ann, "from cid");
            waitFor(() -> chats.getListArray().size() == 2);
            sendText(d, ann, "from dan");
            waitFor(() -> chats.getListArray().size() == 3);
        }
        // pin the last row from its long-press menu
        long last = chats.getListArray().get(2).getUid();
        // The long click is retried until it returns true, which is when a listener has handled
        // it.
        waitFor(() -> row(activity, 2).findViewById(R.id.layout_root).performLongClick());
        ((ListItem) row(activity, 2)).popupMenu.performItemClick(0);
        // Runs the main-looper work left by the menu item, so the reordered array is in place
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last, chats.getListArray().get(0).getUid());
        assertTrue(chats.getListArray().get(0).isTop());

        // edit mode, then the second row's delete mark
        long deleted = chats.getListArray().get(1).getUid();
        // A click on tv_name switches the list into edit mode. The row helper then lays out again
        // so the delete view is attached.
        activity.findViewById(R.id.tv_name).performClick();
        row(activity, 1).findViewById(R.id.delete).performClick();
        // The chats are reloaded before the size is read. The pinned uid must stay at index 0, and
        // the deleted uid must not come back at index 1.
        chats.loadChats();
        assertEquals(2, chats.getListArray().size());
        assertEquals(last, chats.getListArray().get(0).getUid());
        assertTrue(chats.getListArray().get(1).getUid() != deleted);
    }

    @Test
    public void thePinSwitchOfTheChatSettingsPutsTheChatFirst() throws Exception {
        long bob = app.addUser("13800000002", "Bob");
        long cid = app.addUser("13800000003", "Cid");
        long ann = app.addUser("13800000001", "Ann");
        app.signIn("13800000001");
        MainActivity activity = openMain();
        ChatViewGroup chats = chats(activity);
        try (Peer b = app.peer(bob); Peer c = app.peer(cid)) {
            sendText(b, ann, "from bob");
            waitFor(() -> chats.getListArray().size() == 1);
            sendText(c, ann, "from cid");
            waitFor(() -> chats.getListArray().size() == 2);
        }
        // This is whichever uid sits at index 1 before pinning. It need not belong to the second
        // sender.
        long second = chats.getListArray().get(1).getUid();
        // A friend record for that uid is written before the settings screen is opened for it as a
        // single chat.
        APP.Companion.getInstance().getUserDao().insertOrReplace(new DBUser().setUid(second).setName("Friend").setFriend(true));
        ActivityController<ChatSettingActivity> settings = Robolectric.buildActivity(ChatSettingActivity.class,
                new Intent().putExtra("intent_setting_group", false).putExtra("intent_setting_user", second)).setup();
        Switch top = settings.get().findViewById(R.id.switch_top);
        // switched on once the screen has bound its switches
        waitFor(() -> {
            top.setChecked(false);
            top.setChecked(true);
            return chats.getListArray().get(0).getUid() == second;
        });
        assertTrue(chats.getListArray().get(0).isTop());
        // The settings screen is torn down only when the asserts pass.
        settings.pause().stop().destroy();
    }

    @Test
    public void mutedConversationRaisesNoNotificationInTheBackground() throws Exception {
        long bob = app.addUser("13800000002", "Bob");
        long cid = app.addUser("13800000003", "Cid");
        long ann = app.addUser("13800000001", "Ann");
        // the mute marks as the chat settings screen stores them on the server
        app.server.store().setUserConfig(ann, "mute", ("{\"u" + bob + "\":1}").getBytes("UTF-8"));
        app.signIn("13800000001");
        // sound and vibration switched off in the message settings
        AppPrefs.INSTANCE.put("notice_voice_" + ann, false);
        AppPrefs.INSTANCE.put("notice_vibrate_" + ann, false);
        MainActivity activity = openMain();
        try {
            // Sending before the mute mark for the peer is in ConversationMarkManager would race
            // its loading after sign-in.
            waitFor(() -> ConversationMarkManager.getInstance().containsKey(false, bob));
            // Pausing the main screen is what puts the app in the background for the two sends
            // below.
            main.pause();
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            try (Peer b = app.peer(bob); Peer c = app.peer(cid)) {
                sendText(b, ann, "muted");
                waitFor(() -> chats(activity).getListArray().size() == 1);
                // The muted sender's row appears, yet no notification is posted.
                assertEquals(0, shadowOf(nm).getAllNotifications().size());
                sendText(c, ann, "not muted");
                waitFor(() -> chats(activity).getListArray().size() == 2);
                assertEquals(1, shadowOf(nm).getAllNotifications().size());
                // The notification id is the sender's uid cast to int.
                assertTrue(shadowOf(nm).getNotification((int) cid) != null);
                // and the channel keeps to the settings
                assertNull(nm.getNotificationChannel("com.selreno.hyt.wedate").getSound());
                assertFalse(nm.getNotificationChannel("com.selreno.hyt.wedate").shouldVibrate());
            }
        } finally {
            // ConversationMarkManager is a shared singleton, so the mark is removed in finally to
            // keep later tests from seeing this peer muted.
            ConversationMarkManager.getInstance().removeKey(false, bob);
        }
    }

    @Test
    public void groupJoinEventAddsTheMemberToTheStoredGroup() {
        long bob = app.addUser("13800000002", "Bob");
        long ann = app.addUser("13800000001", "Ann");
        app.signIn("13800000001");
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to leave the
        // stored member list growable.
        APP.Companion.getInstance().getFollowDao().saveInTx(new GroupInfo().setGid(77L).setName("g")
                .setMembers(new ArrayList<>(Arrays.asList(ann))));
        openMain();
        // The server pushes a join event to the signed-in user, reporting the peer user joining
        // group 77.
        app.server.event(ann, bob, 77L, Pbem.EventGroupJoin.newBuilder().setGid(77L)
                .setUser(Pbct.UidName.newBuilder().setUid(bob).setName("Bob")).build());
        waitFor(() -> APP.Companion.getInstance().getFollowDao().findById(77L).getMembers().contains(bob));
        // A size of 2 shows the member was added once, not twice.
        assertEquals(2, APP.Companion.getInstance().getFollowDao().findById(77L).getMembers().size());
    }

    /** A video call from the peer to the user, placed on its own thread while the app answers it. */
    private static Pbp2p.P2PStatus call(Peer from, long to, long mid) throws Exception {
        // The query runs asynchronously because its reply only comes once the app has answered.
        // That keeps the test thread free to run waitFor in the meantime.
        CompletableFuture<byte[]> reply = CompletableFuture.supplyAsync(() -> {
            try {
                return from.call(801, Pbp2p.P2pMakeP2PQuery.newBuilder().setUid(to).setMid(mid)
                        .setM(Pbct.P2pMediaTypes.PMT_video).build());
            } catch (IOException e) {
                // A supplier cannot throw the checked IOException, so it is wrapped. reply.get()
                // then rethrows it as an ExecutionException.
                throw new UncheckedIOException(e);
            }
        });
        waitFor(reply::isDone);
        Pbp2p.P2pMakeP2PQueryResponse r = Pbp2p.P2pMakeP2PQueryResponse.parseFrom(reply.get());
        assertEquals(Pbct.Errors.None, r.getStatus());
        // The peer's status is returned. In the tests below it is PS_none when the app takes the
        // call and PS_bussy when it refuses as busy.
        return r.getPs();
    }

    @Test
    public void bsVideoCallOpensTheCallScreenAndIsAnsweredBusyWhileOneIsOpenOrThePhoneIsInACall() throws Exception {
        long bob = app.addUser("13800000002", "Bob");
        long ann = app.addUser("13800000001", "Ann");
        app.signIn("13800000001");
        MainActivity activity = openMain();
        try (Peer b = app.peer(bob)) {
            // mid identifies the call. The first one, with mid 1, is offered while nothing else is
            // open.
            assertEquals(Pbp2p.P2PStatus.PS_none, call(b, ann, 1));
            // the screen opens among the others the main screen starts
            Intent[] screen = new Intent[1];
            // Started intents are popped one by one until the RtcVideoActivity one turns up,
            // because the main screen starts other screens too. The one-slot array carries the
            // popped intent out of the lambda.
            waitFor(() -> (screen[0] = shadowOf(activity).getNextStartedActivity()) != null
                    && new ComponentName(activity, RtcVideoActivity.class).equals(screen[0].getComponent()));
            // Robolectric does not launch started activities, so the call screen is built from the
            // captured intent.
            ActivityController<RtcVideoActivity> rtc = Robolectric.buildActivity(RtcVideoActivity.class, screen[0]).setup();
            assertEquals("Bob", ((TextView) rtc.get().findViewById(R.id.rtc_name)).getText().toString());
            // A second call, with mid 2, arrives while the call screen is open and must be
            // answered busy.
            assertEquals(Pbp2p.P2PStatus.PS_bussy, call(b, ann, 2));

            rtc.get().findViewById(R.id.rtc_accept).performClick();
            // The next event of this code pushed to the peer carries the approve in its message
            // data, and fid is the answering user.
            Pbmsg.MessageContent accept = Pbmsg.MessageToEvent.parseFrom(b.event(33281).body).getMsg();
            assertEquals(Pbp2p.P2PApproves.P2PA_accept, Pbp2p.P2pMakeP2PApprove.parseFrom(accept.getData()).getApply());
            assertEquals(ann, accept.getFid());
            // B hangs up
            b.call(807, Pbp2p.P2pCancelCall.newBuilder().setUid(ann).setMid(1).setM(Pbct.P2pMediaTypes.PMT_video).build());
            waitFor(rtc.get()::isFinishing);
            rtc.pause().stop().destroy();

            TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
            // The shadow only changes the reported state. The broadcast lets the app's phone-state
            // receiver see it, and idle delivers that broadcast.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            try {
                assertEquals(Pbp2p.P2PStatus.PS_bussy, call(b, ann, 3));
            } finally {
                // The idle call state is restored in finally so a failed assert does not leave the
                // phone off-hook.
                shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
                activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
