/*
 * Tests the meetup assistant's notices, invitations and the meetup group chat. AppTestRule creates
 * the users, and Peer connections act as the other users: they post meetups, apply, answer,
 * invite, send messages, leave and dismiss. Most tests build that server state through post,
 * applied and invited before signing in, then open a screen and poll with waitFor until it binds.
 * aideRow and meetupChat are the helpers that open a screen and wait. The chat controller and the
 * assistant activity are kept in fields: tearDown closes the chat, and aides lets a test read
 * intents or rows from the assistant screen after aideRow opened it.
 */
package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBConversation;
import com.selreno.hyt.wedate.dao.DBWYAide;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.activity.ChatSettingActivity;
import com.selreno.hyt.wedate.view.activity.MainActivity;
import com.selreno.hyt.wedate.view.activity.WoYueAideActivity;
import com.selreno.hyt.wedate.view.activity.WoYueApplyActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Peer;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbgroup;
import www.dittor.chat.Pbmsg;
import www.dittor.chat.Pbwy;

/** The meetup assistant's notices and the meetup's group chat, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WyAideTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Set only by meetupChat, and destroyed in tearDown when present.
     */
    private ActivityController<ChatActivity> chat;

    @After
    public void tearDown() {
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        // EventBus hands pushed events to the main thread: let them out before the next test resets the looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long post(Peer peer) throws Exception {
        // Epoch seconds truncated to int, plus two hours. At a now of 1,000,000 s, both tm and etm
        // become 1,007,200.
        int tm = (int) (System.currentTimeMillis() / 1000) + 7200;
        return post(peer, tm, tm, Pbct.JoinTypes.JT_Apply);
    }

    private static long post(Peer peer, int tm, int etm, Pbct.JoinTypes jt) throws Exception {
        // Creates a meetup for 2 to 5 people with the given times and join type, and returns the
        // gid the server gives its group.
        return Pbwy.WyCreatePostResponse.parseFrom(peer.call(20481, Pbwy.WyCreatePost.newBuilder()
                .setSubject("周末火锅").setCategory("饭").setTm(tm).setEtm(etm).setPt(Pbwy.PostTypes.PT_All)
                .setJt(jt).setNmin(2).setNmax(5)
                .setData(ByteString.copyFromUtf8("{\"pay\":\"1\",\"shuttle\":\"0\"}")).build())).getGid();
    }

    private long applied(long a, long b, int refuse) throws Exception {
        // Defaults meetup to 0, so a new meetup is posted for the application.
        return applied(a, b, refuse, 0);
    }

    /** B applies to A's meetup gid (0: a new one) and A answers (refuse 1 refuses); returns the meetup's gid. */
    private long applied(long a, long b, int refuse, long meetup) throws Exception {
        try (Peer peerA = app.peer(a); Peer peerB = app.peer(b)) {
            // A nonzero meetup reuses that gid, which lets a later applicant join the same group.
            long gid = meetup != 0 ? meetup : post(peerA);
            peerB.call(20484, Pbwy.WyJoin.newBuilder().setGroup(Pbct.IdName.newBuilder().setId(gid)).setCompanion(1).build());
            // A answers B's application. refuse is passed through unchanged, so 0 accepts and 1
            // refuses.
            peerA.call(20500, Pbwy.WyAgreeApply.newBuilder().setGroup(Pbct.IdName.newBuilder().setId(gid))
                    .setUser(Pbct.UidName.newBuilder().setUid(b)).setRefuse(refuse).build());
            return gid;
        }
    }

    /**
     * Set by aideRow and the online-invitation test. Later steps read the list again through it,
     * or take the intent it started.
     */
    private WoYueAideActivity aides;

    /** The assistant's screen, once it shows its one notice: that row. */
    private View aideRow() {
        // Stored notices are deleted first, so the single expected row comes only from what the
        // screen loads when it opens.
        APP.Companion.getInstance().getAideDao().deleteAll(DBWYAide.class);
        aides = Robolectric.buildActivity(WoYueAideActivity.class).setup().get();
        RecyclerView list = aides.findViewById(R.id.recy);
        AppTestRule.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The first child is the one notice, once the list has been laid out.
        return laidOut(list).getChildAt(0);
    }

    /** The list after a layout pass, as a frame would do it. */
    private static RecyclerView laidOut(RecyclerView list) {
        // AppTestRule.layOut is given a size of 1920 so that rows get attached.
        return AppTestRule.layOut(list, 1920);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aRefusedApplicationShowsAsRefusedForTheApplicant() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        long c = app.addUser("13800000003", "Cid");
        // The application is refused before the applicant signs in, so the notice must come from
        // what the app loads afterwards.
        applied(a, c, 1);
        app.signIn("13800000003");

        View row = aideRow();
        assertEquals("通知", text(row, R.id.message_type));
        assertEquals("您的入局申请已被 Ann 谢绝", text(row, R.id.content));
        Button deal = row.findViewById(R.id.btn_deal);
        assertEquals("已拒绝", deal.getText().toString());
        // A refused notice leaves nothing to act on, so the button shows its state and is
        // disabled.
        assertFalse(deal.isEnabled());
    }

    /** A invites B to a meetup, which A then cancels when asked; B signs in. Returns the meetup's gid. */
    private long invited(boolean cancelled) throws Exception {
        long a = app.addUser("13800000001", "Ann");
        long b = app.addUser("13800000002", "Bob");
        long gid;
        try (Peer peerA = app.peer(a)) {
            gid = post(peerA);
            peerA.call(20499, Pbwy.WyInvite.newBuilder().setGroup(Pbct.IdName.newBuilder().setId(gid)).addUids(b).build());
            if (cancelled) {
                // Dismissing the meetup's group is how the host cancels after inviting.
                peerA.call(16415, Pbgroup.GroupDismiss.newBuilder().setGid(gid).build());
            }
        }
        // The invitee signs in only after the server state is complete.
        app.signIn("13800000002");
        return gid;
    }

    @Test
    public void anInvitationShowsInTheAssistantAndOpensItsAnswer() throws Exception {
        long gid = invited(false);

        View row = aideRow();
        assertEquals("邀请函", text(row, R.id.message_type));
        assertEquals("Ann 邀请您加入", text(row, R.id.content));
        // Acting on the invitation should start the answer screen with the notice attached.
        row.findViewById(R.id.btn_deal).performClick();
        Intent answer = shadowOf(aides).getNextStartedActivity();
        assertEquals(WoYueApplyActivity.class.getName(), answer.getComponent().getClassName());
        // The notice travels as a parcelable extra. The asserts pin its endTime to the meetup gid
        // and its createTime to the host's uid.
        DBWYAide aide = answer.getParcelableExtra("intent_to_wy_detail");
        assertEquals(DBWYAide.AideType.TYPE_INVITE.ordinal(), aide.getType());
        assertEquals(gid, aide.getEndTime());
        assertEquals(app.server.store().postOfGroup(gid).uid, aide.getCreateTime());
    }

    @Test
    public void anInvitationWhileOnlineLightsTheAssistantsRowInTheChatListWhichOpensIt() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        long b = app.addUser("13800000002", "Bob");
        app.signIn("13800000002");
        // Stored conversations and notices are cleared, so the single row in the chat list can
        // only be the assistant's, lit by the invitation pushed while online.
        APP.Companion.getInstance().getSettingDao().deleteAll(DBConversation.class);
        APP.Companion.getInstance().getAideDao().deleteAll(DBWYAide.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try (Peer peerA = app.peer(a)) {
            long gid = post(peerA);
            peerA.call(20499, Pbwy.WyInvite.newBuilder().setGroup(Pbct.IdName.newBuilder().setId(gid)).addUids(b).build());
            // The chat list is taken as the second child of the viewGroup container.
            RecyclerView chats = (RecyclerView) ((ViewGroup) main.get().findViewById(R.id.viewGroup)).getChildAt(1);
            AppTestRule.waitFor(() -> chats.getAdapter().getItemCount() == 1);
            laidOut(chats).getChildAt(0).findViewById(R.id.layout_root).performClick();
            Intent open = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(WoYueAideActivity.class.getName(), open.getComponent().getClassName());

            // The assistant is built from the very intent the row started.
            aides = Robolectric.buildActivity(WoYueAideActivity.class, open).setup().get();
            RecyclerView list = aides.findViewById(R.id.recy);
            // the stored notice and the feed's unanswered ones come in one pass: the notice once
            AppTestRule.waitFor(() -> list.getAdapter().getItemCount() > 0);
            // This is checked right after the first non-empty pass, so a duplicate would show as
            // 2.
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("邀请函", text(laidOut(list).getChildAt(0), R.id.message_type));
        } finally {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void anInvitationToAMeetupItsHostCancelledShowsAsDismissed() throws Exception {
        invited(true);
        // Opens the assistant and acts on its only notice, which starts the answer screen.
        aideRow().findViewById(R.id.btn_deal).performClick();
        WoYueApplyActivity answer = Robolectric.buildActivity(WoYueApplyActivity.class,
                shadowOf(aides).getNextStartedActivity()).setup().get();
        Button accept = answer.findViewById(R.id.accept);
        // The answer screen updates its accept button asynchronously, so this polls until the
        // button carries the dismissed label.
        AppTestRule.waitFor(() -> "已解散".contentEquals(accept.getText()));
        // The assistant's list is laid out again after that, and its row must show the same label.
        View row = laidOut(aides.findViewById(R.id.recy)).getChildAt(0);
        assertEquals("已解散", text(row, R.id.btn_deal));
    }

    /** A message (not an event) of the group, as the peer gets it. */
    private static Pbmsg.MessageContent message(Peer peer) throws Exception {
        // Events with a nonzero sid are skipped. The loop ends only on a message whose sid is 0.
        while (true) {
            Pbmsg.MessageContent m = Pbmsg.MessageToEvent.parseFrom(peer.event(33281).body).getMsg();
            if (m.getSid() == 0) {
                return m;
            }
        }
    }

    private ChatActivity meetupChat(long gid) {
        // Opens the chat as a group chat for gid and keeps the controller for tearDown.
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(
                APP.Companion.getContext(), ChatActivity.class).putExtra("intent_to_chat_group", true)
                .putExtra("intent_to_chat_user_info", gid)).setup();
        View pop = chat.get().findViewById(R.id.woyue_pop);
        // Returns only once the woyue_pop view is visible.
        AppTestRule.waitFor(() -> pop.getVisibility() == View.VISIBLE);
        return chat.get();
    }

    @Test
    public void afterTheAcceptBothAreInTheMeetupChatAndTheirMessagesMeet() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        long b = app.addUser("13800000002", "Bob");
        // B is accepted into a new meetup before signing in.
        long gid = applied(a, b, 0);
        app.signIn("13800000002");
        try (Peer peerA = app.peer(a)) {
            ChatActivity activity = meetupChat(gid);
            RecyclerView members = activity.findViewById(R.id.ry_members);
            // Two members, the host and the accepted applicant.
            assertEquals(2, members.getAdapter().getItemCount());

            ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("几点到？");
            activity.findViewById(R.id.btn_send).performClick();
            // Runs the work the send click posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // The message list is laid out now, so the reply's row can be counted once it arrives.
            RecyclerView rows = laidOut(activity.findViewById(R.id.recycler));
            // Pushed events are read until the group message arrives, and it must carry the meetup
            // gid and the sent text.
            Pbmsg.MessageContent got = message(peerA);
            assertEquals(gid, got.getGid());
            assertEquals("几点到？", got.getData().toStringUtf8());

            // The host replies into the group, typed as a group target.
            peerA.call(513, Pbmsg.MessageTo.newBuilder().setIt(Pbct.IdTypes.IT_Group).setTid(gid).setMt(1)
                    .setMd(ByteString.copyFromUtf8("{}")).setData(ByteString.copyFromUtf8("七点")).build());
            // One row for the sent text and one for the host's reply.
            AppTestRule.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        }
    }

    @Test
    public void aMemberJoiningAndLeavingShowsOnTheOpenMeetupChatsHeader() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        long b = app.addUser("13800000002", "Bob");
        long c = app.addUser("13800000003", "Cid");
        long gid = applied(a, b, 0);
        app.signIn("13800000002");
        RecyclerView members = meetupChat(gid).findViewById(R.id.ry_members);
        assertEquals(2, members.getAdapter().getItemCount());

        // Passing gid adds the third user to the same meetup while its chat is open.
        applied(a, c, 0, gid);
        AppTestRule.waitFor(() -> members.getAdapter().getItemCount() == 3);
        try (Peer peerC = app.peer(c)) {
            // The third user leaves, and the header must drop back to two members.
            peerC.call(20485, Pbwy.WyLeave.newBuilder().setGid(gid).build());
        }
        AppTestRule.waitFor(() -> members.getAdapter().getItemCount() == 2);
    }

    @Test
    public void cancellingTheSignUpInTheMeetupChatTellsTheMembers() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        long b = app.addUser("13800000002", "Bob");
        long gid = applied(a, b, 0);
        // A second meetup B belongs to, which the check below uses as a control.
        long other = applied(a, b, 0);
        app.signIn("13800000002");
        APP store = APP.Companion.getInstance();
        // Seeds one stored message and one conversation for each meetup, with the gid also used as
        // the message id, so both meetups start alike.
        for (long g : new long[]{gid, other}) {
            store.getMomentDao().save(new Contact().setGid(g).setUid(a).setMid(g).setType(1).setDigest("{}").setData("到了吗"));
            store.getSettingDao().save(new DBConversation().setGid(g).setGroup(true).setName("周末火锅"));
        }
        try (Peer peerA = app.peer(a)) {
            ChatActivity activity = meetupChat(gid);
            // The sign button opens a dialog, and tv_quit in it confirms cancelling the sign-up.
            activity.findViewById(R.id.btn_sign).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_quit).performClick();
            AppTestRule.waitFor(activity::isFinishing);

            Pbem.EventWyLeave leave = null;
            // Pushed events are read until one whose md names EventWyLeave, and its data is parsed
            // as that event.
            while (leave == null) {
                Pbmsg.MessageContent m = Pbmsg.MessageToEvent.parseFrom(peerA.event(33281).body).getMsg();
                if (m.getMd().toStringUtf8().equals("EventWyLeave")) {
                    leave = Pbem.EventWyLeave.parseFrom(m.getData());
                }
            }
            assertEquals(b, leave.getUser().getUid());
            assertEquals(gid, leave.getGid());
            // On the server, B is no longer a member of the meetup's group.
            assertTrue(app.server.store().group(gid).members.stream().noneMatch(m -> m == b));
            // only this meetup's history and conversation go
            assertTrue(store.getMomentDao().loadLatest(gid).isEmpty());
            assertEquals(null, store.getSettingDao().findById(gid));
            assertFalse(store.getMomentDao().loadLatest(other).isEmpty());
            assertTrue(store.getSettingDao().findById(other) != null);
        }
    }

    @Test
    public void theHostCancelsABegunMeetupInItsChatSettingsAndTheMembersAreTold() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        long b = app.addUser("13800000002", "Bob");
        int now = (int) (System.currentTimeMillis() / 1000);
        try (Peer peerA = app.peer(a); Peer peerB = app.peer(b)) {
            // The meetup started a minute ago, with etm 0 and join type JT_None. B joins with no
            // answer from A.
            long gid = post(peerA, now - 60, 0, Pbct.JoinTypes.JT_None);
            peerB.call(20484, Pbwy.WyJoin.newBuilder().setGroup(Pbct.IdName.newBuilder().setId(gid)).setCompanion(1).build());
            app.signIn("13800000001");
            // Stored groups are cleared, so the wait below passes only after the settings screen
            // has stored this group again.
            APP.Companion.getInstance().getFollowDao().deleteAll(GroupInfo.class);

            ChatActivity activity = meetupChat(gid);
            // The settings button starts ChatSettingActivity, which is built from that started
            // intent.
            activity.findViewById(R.id.btn_setting).performClick();
            ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            AppTestRule.waitFor(() -> APP.Companion.getInstance().getFollowDao().findById(gid) != null);
            settings.findViewById(R.id.btn_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Polls until the server has removed the group.
            AppTestRule.waitFor(() -> app.server.store().group(gid) == null);
            Pbmsg.MessageContent told;
            // B's pushed events are read until the one whose md names EventGroupDismiss, which
            // must carry the meetup gid.
            do {
                told = Pbmsg.MessageToEvent.parseFrom(peerB.event(33281).body).getMsg();
            } while (!told.getMd().toStringUtf8().equals("EventGroupDismiss"));
            assertEquals(gid, Pbem.EventGroupDismiss.parseFrom(told.getData()).getGid());
        }
    }
}
