/*
 * Drives the group-chat screens under Robolectric against a stubbed server, with user A signed
 * into the app and the other users acting as connected peers or existing only in the server's
 * store. Each test builds activities, clicks their views, and then checks up to three places: the
 * server's Store (groups, members, join applications, user config), the app's local DAOs, and
 * events pushed to peers. setUp registers the users and friendships, signs A in and seeds A's
 * local friend rows. group() seeds a group both in the store and in A's local table. Tests that
 * listen for AddMembers or RemoveMemberCb register this object on the default EventBus and
 * unregister it in finally.
 */
package com.selreno.hyt.wedate.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.bus.AddMembers;
import com.selreno.hyt.wedate.bean.bus.RemoveMemberCb;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.GroupManagement;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.view.custom.chat.list.ChatViewGroup;
import com.selreno.hyt.wedate.view.fragment.contacts.ContactGroupChatFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Peer;
import stubs.server.Store;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbgroup;
import www.dittor.chat.Pbmsg;

/** Group chats: A in the app, the others as peers or in the server's store. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatsTest {
    /**
     * Supplies the server stub (app.server), addUser, signIn, peers, app.call and the static show,
     * waitFor and layOut helpers that every test relies on.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * User ids returned by addUser in setUp, kept to compare against member lists such as
     * Arrays.asList(a, b, c); a is the signed-in user.
     */
    private long a, b, c;
    /**
     * Holds the last RemoveMemberCb that onRemove received while this object was registered on the
     * EventBus; it stays null in tests that never register.
     */
    private final AtomicReference<RemoveMemberCb> removed = new AtomicReference<>();
    /**
     * Holds the last AddMembers that onAdd received, filled the same way as removed.
     */
    private final AtomicReference<AddMembers> added = new AtomicReference<>();

    @Before
    public void setUp() {
        // The ids come back from the store, so they are never hard-coded in the assertions.
        a = app.addUser("13900000001", "Ann");
        b = app.addUser("13900000002", "Bob");
        c = app.addUser("13900000003", "Cid");
        // The friendships are created in the store before A signs in, so they are already on the
        // server when A's session begins.
        app.server.store().befriend(a, b);
        app.server.store().befriend(a, c);
        // Signs in by the phone number given to A above; the screens built afterwards run as A.
        app.signIn("13900000001");
        // A's friends as the contacts list stores them, from the server's user info
        APP.Companion.getInstance().getUserDao().insertOrReplace(DataConverter.toDBUser(
                Pbct.UserInfo.newBuilder().setUid(b).setName("Bob").build()).setFriend(true));
        // Both rows go through DataConverter.toDBUser and are marked as friends, which puts B and
        // C on the picking screens; later tests tap row 0 and row 1 and expect B and C in that
        // order.
        APP.Companion.getInstance().getUserDao().insertOrReplace(DataConverter.toDBUser(
                Pbct.UserInfo.newBuilder().setUid(c).setName("Cid").build()).setFriend(true));
    }

    /**
     * Covers the whole creation path: naming the group, picking both friends, the server's group,
     * the pushes to invitees, and A's chat list, group page, local group row and creation notice.
     */
    @Test
    public void aCreatesAGroupWithBAndCAndAllThreeAreInItWithItsCreationNotice() throws Exception {
        // with the chat list's dispatcher running: A keeps its own notice, the invited get the event
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The group page is shown before the group exists, so the later wait checks that its list
        // grows to one row without the page being reopened.
        ContactGroupChatFragment groupPage = new ContactGroupChatFragment();
        AppTestRule.show(groupPage);
        // B and C connect as peers before the create click so that they are online to receive the
        // creation push; try-with-resources closes both peers.
        try (Peer pb = app.peer(b); Peer pc = app.peer(c)) {
            CreateGroupChatActivity screen = Robolectric.buildActivity(CreateGroupChatActivity.class).setup().get();
            ((EditText) screen.findViewById(R.id.input_groupName)).setText("Picnic");
            RecyclerView list = screen.findViewById(R.id.search_recy);
            // Rows 0 and 1 are B and C from setUp, so this picks both friends.
            tapRow(list, 0);
            tapRow(list, 1);
            screen.findViewById(R.id.create_group).performClick();
            // Creation goes through the server asynchronously; the screen finishing is the sign
            // that the reply has been handled.
            AppTestRule.waitFor(screen::isFinishing);

            // The store starts this test with no groups, so the new group is at index 0.
            Store.Group g = app.server.store().groups().get(0);
            assertEquals("Picnic", g.name);
            // The creator comes first, followed by the picks in row order.
            assertEquals(Arrays.asList(a, b, c), g.members);
            assertTrue(screen.isFinishing());
            for (Peer p : Arrays.asList(pb, pc)) {
                // Each invitee gets its own creation event, and the user count of 3 includes the
                // creator.
                Pbmsg.MessageContent ev = event(p, "EventGroupCreate");
                assertEquals(3, Pbem.EventGroupCreate.parseFrom(ev.getData()).getUsersCount());
            }
            // A's chat list and the contacts tab's group page list the new group at once
            ChatViewGroup chats = main.get().findViewById(R.id.viewGroup);
            // The chat list fills asynchronously, so the test polls until a row carries the new
            // gid.
            AppTestRule.waitFor(() -> chats.getListArray().stream().anyMatch(row -> row.getGid() == g.gid));
            RecyclerView groups = groupPage.getView().findViewById(R.id.group_recy);
            AppTestRule.waitFor(() -> groups.getAdapter().getItemCount() == 1);
            assertEquals("Picnic", APP.Companion.getInstance().getFollowDao().findById(g.gid).getName());
            List<Contact> notices = APP.Companion.getInstance().getMomentDao().loadLatest(g.gid);
            assertEquals(1, notices.size());
            // A's only notice for the group is its own creation notice, whose alias contains the
            // me_add marker.
            assertTrue(notices.get(0).getAlias().contains("me_add"));
            // the row shown stores the group's members from the server, and B's quit then drops B
            AppTestRule.waitFor(() -> {
                // The chat list is laid out again on every poll so that newly arrived rows get
                // bound; per the comment above, binding the row is what stores the three members.
                AppTestRule.layOut(chats, 1920);
                return APP.Companion.getInstance().getFollowDao().findById(g.gid).getMembers().size() == 3;
            });
            // B quits through its peer with call code 1027 and a GroupQuit body; A's app then has
            // to remove B from the stored members.
            pb.call(1027, Pbgroup.GroupQuit.newBuilder().setGid(g.gid).build());
            AppTestRule.waitFor(() -> !APP.Companion.getInstance().getFollowDao().findById(g.gid).getMembers().contains(b));
        } finally {
            // The main activity is torn down whether or not the assertions passed.
            main.pause().stop().destroy();
        }
    }

    /**
     * Creation must not go ahead when no member has been picked.
     */
    @Test
    public void creatingAGroupWithNoMemberPickedIsRefused() {
        CreateGroupChatActivity screen = Robolectric.buildActivity(CreateGroupChatActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_groupName)).setText("Picnic");
        View create = screen.findViewById(R.id.create_group);
        create.performClick();
        // The refusal appears as a toast; toast() reads its text from the app's own toast layout.
        assertEquals("未选择成员", toast());
        // The create button stays enabled after the refusal, so the user can pick someone and try
        // again.
        assertTrue(create.isEnabled());
        // Nothing reaches the server, so the store still holds no groups.
        assertTrue(app.server.store().groups().isEmpty());
    }

    @Test
    public void aRenamesTheGroupAndBSeesTheNewName() throws Exception {
        // group() leaves the group stored both on the server and in A's local table, so the rename
        // can be checked in both.
        Store.Group g = group(a, b, c);
        try (Peer pb = app.peer(b)) {
            // The rename screen learns the group only through this gid extra.
            ModifyGroupNameActivity screen = Robolectric.buildActivity(ModifyGroupNameActivity.class,
                    new Intent().putExtra("intent_to_modify_group_name_gid", g.gid)).setup().get();
            ((EditText) screen.findViewById(R.id.et_group)).setText("Hikers");
            screen.findViewById(R.id.define).performClick();
            // The rename is asynchronous; the screen closes once the server has answered.
            AppTestRule.waitFor(screen::isFinishing);

            // A's local row already carries the new name, without a fresh query to the server.
            assertEquals("Hikers", APP.Companion.getInstance().getFollowDao().findById(g.gid).getName());
            Pbmsg.MessageContent ev = event(pb, "EventGroupInfoChanged");
            assertEquals("Hikers", Pbem.EventGroupInfoChanged.parseFrom(ev.getData()).getName(0));
            // B queries the server with call code 16402, which shows the name is stored there as
            // well as pushed.
            Pbgroup.GroupQueryInfoResponse info = Pbgroup.GroupQueryInfoResponse.parseFrom(
                    pb.call(16402, Pbgroup.GroupQueryInfo.newBuilder().setGid(g.gid).build()));
            assertEquals("Hikers", info.getGroup().getName());
        }
    }

    @Test
    public void aRemovesCAndCIsTold() throws Exception {
        // Checks both halves of a removal: the screen that picks members, and the presenter call
        // that removes them on the server.
        Store.Group g = group(a, b, c);
        // Registering before the screen is built lets onRemove capture the RemoveMemberCb that the
        // screen posts.
        EventBus.getDefault().register(this);
        try (Peer pc = app.peer(c)) {
            // The screen receives all three members; only C gets a real name because rowWith looks
            // rows up by nickname and the other names are never checked.
            ArrayList<DBUser> members = new ArrayList<>();
            for (long uid : g.members) {
                members.add(new DBUser().setUid(uid).setName(uid == c ? "Cid" : "x"));
            }
            MemberHandleActivity screen = Robolectric.buildActivity(MemberHandleActivity.class,
                    new Intent().putParcelableArrayListExtra("intent_to_remove_member", members)).setup().get();
            RecyclerView list = screen.findViewById(R.id.rv_members);
            // the signed-in admin is not offered
            assertEquals(2, list.getAdapter().getItemCount());
            // rowWith scans the rows already on screen for C's nickname and fails the test if none
            // is found.
            View row = rowWith(list, "Cid");
            row.findViewById(R.id.item_root).performClick();
            // The handle button posts the picks as a RemoveMemberCb and closes the screen.
            screen.findViewById(R.id.btn_handle).performClick();
            assertTrue(screen.isFinishing());
            RemoveMemberCb picked = removed.get();
            // B remains after C is removed, so the group is not disbanded.
            assertFalse(picked.isDisbanded());
            assertEquals(c, picked.getSet().iterator().next().getUid());

            // the chat settings send the picks
            ArrayList<Pbct.UidName> uids = new ArrayList<>();
            // The request repeats C's uid and name, as carried in the RemoveMemberCb checked
            // above.
            uids.add(Pbct.UidName.newBuilder().setUid(c).setName("Cid").build());
            // app.call passes a callback to the presenter method and returns the response that the
            // callback receives, which keeps the asynchronous call inline in the test.
            Pbgroup.GroupRemoveMembersResponse r = app.call(cb ->
                    ChatPresenter.getInstance().groupRemoveMembers(g.gid, false, uids, cb));
            // The server reports C as the only uid it removed, and the store's member list now
            // holds A and B.
            assertEquals(Arrays.asList(c), r.getOksList());
            assertEquals(Arrays.asList(a, b), g.members);
            // C's peer is told about its own removal and finds itself as the first user named in
            // the event.
            Pbmsg.MessageContent ev = event(pc, "EventGroupRemoveMembers");
            assertEquals(c, Pbem.EventGroupRemoveMembers.parseFrom(ev.getData()).getUsers(0).getUid());
        } finally {
            // Unregistering keeps this instance from receiving events posted during later tests.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void dAppliesThroughTheLinkAApprovesInTheGroupNoticesAndDIsAMember() throws Exception {
        Store.Group g = group(a, b);
        // The approval join type makes the server hold D's request as an application instead of
        // adding D straight away.
        g.gjt = Pbct.GroupJoinTypes.GJT_Approval;
        // D is created after setUp, so D is neither A's friend nor a member of any group.
        long d = app.addUser("13900000004", "Dan");
        try (Peer pd = app.peer(d)) {
            // D asks to join with call code 1026; a Submitted response means the request is
            // waiting for approval.
            Pbgroup.GroupJoinResponse joined = Pbgroup.GroupJoinResponse.parseFrom(
                    pd.call(1026, Pbgroup.GroupJoin.newBuilder().setGid(g.gid).build()));
            assertEquals(Pbgroup.GroupJoinResponseTypes.GJRT_Submitted, joined.getGjrt());

            GroupMessageActivity notices = Robolectric.buildActivity(GroupMessageActivity.class).setup().get();
            RecyclerView list = notices.findViewById(R.id.ry_list);
            // The notices list is filled asynchronously, and its adapter may not be set yet, so
            // both are polled.
            AppTestRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
            View row = row(list, 0);
            assertEquals("Dan · 申请加入", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
            // The look button opens the applicant's detail page and passes on the apply flag and
            // the gid.
            row.findViewById(R.id.look).performClick();
            // The detail page starts asynchronously; peek waits without consuming the intent, and
            // getNextStartedActivity then takes it.
            AppTestRule.waitFor(() -> shadowOf(notices).peekNextStartedActivity() != null);
            Intent detail = shadowOf(notices).getNextStartedActivity();
            assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(d, detail.getLongExtra("intent_to_user_info_ui", 0));
            assertTrue(detail.getBooleanExtra("intent_to_user_group_add_apply", false));
            assertEquals(g.gid, detail.getLongExtra("intent_to_user_group_add_gid", 0));

            // The detail page is built from the same intent the notices screen started, so it
            // carries the apply flag and the gid.
            UserDetailActivity applicant = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
            TextView name = applicant.findViewById(R.id.note_name);
            // The applicant's name is loaded after the page opens, and the wait makes sure the
            // page has its data before the button is clicked.
            AppTestRule.waitFor(() -> "Dan".equals(name.getText().toString()));
            // With the apply flag set, this button approves the application; afterwards the
            // notices list empties and the page closes.
            applicant.findViewById(R.id.add_friend).performClick();
            AppTestRule.waitFor(() -> list.getAdapter().getItemCount() == 0);
            assertTrue(applicant.isFinishing());
            // With no applications left, the notices screen shows its empty view.
            assertEquals(View.VISIBLE, notices.findViewById(R.id.tv_empty).getVisibility());
            // The server adds D after the existing members A and B.
            assertEquals(Arrays.asList(a, b, d), g.members);
            // the applicant is told who let it in
            assertEquals(a, Pbem.EventGroupApprove.parseFrom(event(pd, "EventGroupApprove").getData()).getUser().getUid());
        }
    }

    @Test
    public void anIgnoredApplicationIsDroppedOnTheServerAndFromTheNotices() throws Exception {
        // The application is made and D's peer is closed before A opens the notices, so the
        // request exists only on the server.
        Store.Group g = group(a, b);
        g.gjt = Pbct.GroupJoinTypes.GJT_Approval;
        long d = app.addUser("13900000004", "Dan");
        try (Peer pd = app.peer(d)) {
            pd.call(1026, Pbgroup.GroupJoin.newBuilder().setGid(g.gid).build());
        }
        GroupMessageActivity notices = Robolectric.buildActivity(GroupMessageActivity.class).setup().get();
        RecyclerView list = notices.findViewById(R.id.ry_list);
        AppTestRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Ignoring the row must clear the application both on the server and in the notices.
        row(list, 0).findViewById(R.id.ignore).performClick();
        AppTestRule.waitFor(() -> list.getAdapter().getItemCount() == 0);
        // The store drops the application and leaves the members as A and B.
        assertTrue(g.applies.isEmpty());
        assertEquals(Arrays.asList(a, b), g.members);
        // A's local notice table keeps no GroupManagement row for the ignored application.
        assertTrue(APP.Companion.getInstance().getNoticeDao().loadAll(GroupManagement.class).isEmpty());
    }

    @Test
    public void bQuitsThenADismissesAndTheGroupIsGoneForAll() throws Exception {
        Store.Group g = group(a, b, c);
        // The main activity runs throughout the test and is destroyed in finally.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        EventBus.getDefault().register(this);
        try (Peer pb = app.peer(b); Peer pc = app.peer(c)) {
            Pbgroup.GroupQuitResponse quit = Pbgroup.GroupQuitResponse.parseFrom(
                    pb.call(1027, Pbgroup.GroupQuit.newBuilder().setGid(g.gid).build()));
            // Errors.None is the success status of B's quit request.
            assertEquals(Pbct.Errors.None, quit.getStatus());
            assertEquals(Arrays.asList(a, c), g.members);
            // The remaining member C is told that B quit.
            assertEquals(b, Pbem.EventGroupQuit.parseFrom(event(pc, "EventGroupQuit").getData()).getUser().getUid());
            // A's app drops B from the stored group, with the quit notice in its chat
            AppTestRule.waitFor(() -> !APP.Companion.getInstance().getFollowDao().findById(g.gid).getMembers().contains(b));
            // The first notice that loadLatest returns for the group carries the quit marker.
            assertTrue(APP.Companion.getInstance().getMomentDao().loadLatest(g.gid).get(0).getAlias().contains("quit"));

            // picking every member left asks the chat settings to dismiss the group
            ArrayList<DBUser> members = new ArrayList<>();
            // Only A and C are left; since the admin is not offered, C is the single row, so
            // tapping row 0 picks every other member and the callback reports disbanding.
            members.add(new DBUser().setUid(a).setName("Ann"));
            members.add(new DBUser().setUid(c).setName("Cid"));
            MemberHandleActivity screen = Robolectric.buildActivity(MemberHandleActivity.class,
                    new Intent().putParcelableArrayListExtra("intent_to_remove_member", members)).setup().get();
            row(screen.findViewById(R.id.rv_members), 0).findViewById(R.id.item_root).performClick();
            screen.findViewById(R.id.btn_handle).performClick();
            assertTrue(removed.get().isDisbanded());

            // The dismissal itself goes through the presenter, with 0 as its second argument.
            Pbgroup.GroupDismissResponse r = app.call(cb -> ChatPresenter.getInstance().dismissGroup(g.gid, 0, cb));
            assertEquals(Pbct.Errors.None, r.getStatus());
            // Dismissing deletes the group from the store entirely.
            assertTrue(app.server.store().groups().isEmpty());
            // C's peer is told which group was dismissed.
            assertEquals(g.gid, Pbem.EventGroupDismiss.parseFrom(event(pc, "EventGroupDismiss").getData()).getGid());
        } finally {
            EventBus.getDefault().unregister(this);
            main.pause().stop().destroy();
        }
    }

    @Test
    public void afterAOpenedTheGroupsSettingsBsQuitIsStoredWithItsNotice() throws Exception {
        Store.Group g = group(a, b, c);
        // Opening the settings screen makes A's app fetch the group from the server.
        ActivityController<ChatSettingActivity> settings = groupSettings(g);
        // the settings have stored the group as the server gives it
        AppTestRule.waitFor(() -> APP.Companion.getInstance().getFollowDao().findById(g.gid).getOwnerId() == a);
        // The main activity starts only after that refresh, so B's quit lands on the refreshed
        // row.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try (Peer pb = app.peer(b)) {
            pb.call(1027, Pbgroup.GroupQuit.newBuilder().setGid(g.gid).build());
            AppTestRule.waitFor(() -> !APP.Companion.getInstance().getFollowDao().findById(g.gid).getMembers().contains(b));
            assertTrue(APP.Companion.getInstance().getMomentDao().loadLatest(g.gid).get(0).getAlias().contains("quit"));
        } finally {
            main.pause().stop().destroy();
            // Both activities are destroyed even on failure, as the helper's comment requires.
            settings.pause().stop().destroy();
        }
    }

    @Test
    public void aReportsAGroupFromItsChatSettingsAndTheReportIsRecorded() {
        Store.Group g = group(a, b);
        ActivityController<ChatSettingActivity> settings = groupSettings(g);
        // The report button opens a dialog that lists the kinds of report.
        settings.get().findViewById(R.id.report).performClick();
        // Picking the violence item sends the report, with no further confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_violence).performClick();
        // The server records it asynchronously, so the test waits for the store's count to reach
        // 1.
        AppTestRule.waitFor(() -> app.server.store().accusations() == 1);
        settings.pause().stop().destroy();
    }

    @Test
    public void aPicksANewMemberAmongTheFriendsNotInTheGroup() {
        // Registering lets onAdd capture the AddMembers event that the screen posts when the picks
        // are completed.
        EventBus.getDefault().register(this);
        try {
            // The screen receives the current members as string uids; A and B are in the group, so
            // of A's friends only C remains to be offered.
            ArrayList<String> inGroup = new ArrayList<>(Arrays.asList(String.valueOf(a), String.valueOf(b)));
            SpecifiedFriendActivity screen = Robolectric.buildActivity(SpecifiedFriendActivity.class,
                    new Intent().putStringArrayListExtra("intent_to_add_member", inGroup)).setup().get();
            RecyclerView list = screen.findViewById(R.id.search_recy);
            assertEquals(1, list.getAdapter().getItemCount());
            tapRow(list, 0);
            TextView complete = screen.findViewById(R.id.complete);
            // The completion label shows how many friends are currently picked.
            assertEquals("完成(1)", complete.getText().toString());
            complete.performClick();
            // The posted event carries C as its first member.
            assertEquals(c, added.get().getMembers().get(0).getUid());
            assertTrue(screen.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void aAddsAFriendGroupBesideTheSavedOnesAndItIsSaved() {
        // The friend groups are stored as a JSON user config with index keys and a maxNum entry;
        // this one starts with a single group.
        app.server.store().setUserConfig(a, "usergroups", "{\"0\":\"Family\",\"maxNum\":1}".getBytes());
        GroupManagerActivity screen = Robolectric.buildActivity(GroupManagerActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recy);
        // The saved groups are loaded asynchronously, so the test waits for the single row.
        AppTestRule.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Starting at -1 makes the check below fail if no insertion is ever announced.
        AtomicInteger inserted = new AtomicInteger(-1);
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Records where the insertion started; with one saved group, the new one should
                // start at 1.
                inserted.set(start);
            }
        });
        screen.findViewById(R.id.add_lay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.group_edit)).setText("Work");
        // The dialog's next button adds the typed name as a row, but nothing is saved until the
        // screen's confirm.
        dialog.findViewById(R.id.nextBtn).performClick();
        // the new row is announced at its place, after the saved one
        assertEquals(1, inserted.get());
        screen.findViewById(R.id.confirm).performClick();
        AppTestRule.waitFor(screen::isFinishing);
        // After the confirm, the config is read back from the server, not from the screen.
        String saved = new String(app.server.store().userConfig(a, "usergroups"));
        // The saved text doubles as the failure message, so a mismatch shows what was stored.
        assertTrue(saved, saved.contains("\"0\":\"Family\"") && saved.contains("\"1\":\"Work\""));
    }

    @Test
    public void aDeletesAFriendGroupOnceConfirmedAndTheRestIsSaved() {
        // Starts with two saved groups, so both the delete and the add-and-delete path can be
        // checked.
        app.server.store().setUserConfig(a, "usergroups", "{\"0\":\"Family\",\"1\":\"Work\",\"maxNum\":2}".getBytes());
        GroupManagerActivity screen = Robolectric.buildActivity(GroupManagerActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recy);
        AppTestRule.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Deleting a row first asks for confirmation; the dialog's next button carries it out.
        row(list, 0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nextBtn).performClick();
        // Only the Work row remains, now at position 0.
        assertEquals(1, list.getAdapter().getItemCount());
        // a group added and deleted again before the confirm is not saved
        screen.findViewById(R.id.add_lay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.group_edit)).setText("Home");
        dialog.findViewById(R.id.nextBtn).performClick();
        // Home was appended after Work, so it is at position 1 when it is deleted again.
        row(list, 1).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nextBtn).performClick();
        screen.findViewById(R.id.confirm).performClick();
        AppTestRule.waitFor(screen::isFinishing);
        String saved = new String(app.server.store().userConfig(a, "usergroups"));
        // Family was removed and Home never saved, so only Work at index 1 is left in the config.
        assertTrue(saved, !saved.contains("Family") && saved.contains("\"1\":\"Work\"") && !saved.contains("Home"));
    }

    @Test
    public void aMovesBIntoTheSecondFriendGroupPickedInTheChatSettings() {
        app.server.store().setUserConfig(a, "usergroups", "{\"0\":\"Family\",\"1\":\"Work\",\"maxNum\":2}".getBytes());
        // The settings screen is opened for user B rather than for a group, so its group row
        // concerns A's friend groups.
        ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class, new Intent()
                .putExtra("intent_setting_group", false).putExtra("intent_setting_user", b)).setup().get();
        // the groups load after the screen opens; until then the row only toasts
        AppTestRule.waitFor(() -> {
            // The click is repeated on every poll because, until the groups load, it only shows a
            // toast; the first dialog ends the wait.
            settings.findViewById(R.id.group_layout).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) StatusSquareTest.find(picker.getWindow().getDecorView(), NumberPicker.class)).setValue(1);
        picker.findViewById(R.id.define).performClick();
        // The choice reaches the server as a g field in A's relation data for B, which is polled
        // until it is present.
        AppTestRule.waitFor(() -> app.server.store().relation(a, b, false).data.has("g"));
        assertEquals("1", app.server.store().relation(a, b, false).data.get("g").getAsString());
    }

    @Test
    public void aPicksFriendsToInviteOneByATapOrSeveralInTheMultiPickMode() {
        // A single tap returns the tapped friend at once: row 1 is C, so the screen finishes with
        // result code 235 and C's uid.
        SelectUserActivity screen = Robolectric.buildActivity(SelectUserActivity.class).setup().get();
        tapRow(screen.findViewById(R.id.search_recy), 1);
        assertTrue(screen.isFinishing());
        assertEquals(235, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList(String.valueOf(c)), shadowOf(screen).getResultIntent().getStringArrayListExtra("wy_invite_uid"));

        SelectUserActivity many = Robolectric.buildActivity(SelectUserActivity.class).setup().get();
        TextView select = many.findViewById(R.id.btn_select);
        // The first click on this button turns on the multi-pick mode, where taps only collect
        // friends.
        select.performClick();
        tapRow(many.findViewById(R.id.search_recy), 0);
        tapRow(many.findViewById(R.id.search_recy), 1);
        // Collecting picks keeps the screen open until the button is clicked a second time.
        assertFalse(many.isFinishing());
        select.performClick();
        // The returned uids follow the tap order, B and then C.
        assertEquals(Arrays.asList(String.valueOf(b), String.valueOf(c)),
                shadowOf(many).getResultIntent().getStringArrayListExtra("wy_invite_uid"));
    }

    @Test
    public void onDsPageASeesTheGroupsBothAreInAndNoneWithAUserSharingNone() {
        long d = app.addUser("13900000004", "Dan");
        long e = app.addUser("13900000005", "Eve");
        // D shares only this group with A, renamed so that the row can be identified.
        Store.Group shared = group(a, d);
        shared.name = "Hikers";
        // This group includes A but not D, so it must not appear on D's list.
        group(a, b, c);
        // E shares no group with A, so E's screen stays empty.
        RecyclerView none = commonGroups(e).findViewById(R.id.group_recy);
        CommonGroupActivity withD = commonGroups(d);
        RecyclerView list = withD.findViewById(R.id.group_recy);
        // the two screens' queries are answered in turn
        AppTestRule.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, none.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Hikers", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Tapping the row opens the group's chat with the gid and the group flag.
        row.findViewById(R.id.cl_itemBtn).performClick();
        Intent chat = shadowOf(withD).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(shared.gid, chat.getLongExtra("intent_to_chat_user_info", 0));
        assertTrue(chat.getBooleanExtra("intent_to_chat_group", false));
    }

    /** The common groups screen, as the current group row of that user's page opens it. */
    private CommonGroupActivity commonGroups(long uid) {
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("intent_to_user_info_ui", uid)).setup().get();
        page.findViewById(R.id.current_group).performClick();
        return Robolectric.buildActivity(CommonGroupActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    @Subscribe
    public void onAdd(AddMembers event) {
        added.set(event);
    }

    @Subscribe
    public void onRemove(RemoveMemberCb cb) {
        removed.set(cb);
    }

    /** The created group as A's app keeps it once its chat has been opened. */
    private Store.Group group(long... uids) {
        // Every group is created as normal with the none join type; tests that need approval
        // change g.gjt afterwards.
        Store.Group g = app.server.store().addGroup("Picnic", uids[0], Pbgroup.GroupTypes.GT_Normal,
                Pbct.GroupJoinTypes.GJT_None);
        for (int i = 1; i < uids.length; i++) {
            g.members.add(uids[i]);
        }
        // A's local row gets a copy of the member list, so later changes to g.members on the
        // server do not show up in it by themselves.
        APP.Companion.getInstance().getFollowDao().insertOrReplace(new GroupInfo().setGid(g.gid).setName(g.name)
                .setMembers(new ArrayList<>(g.members)));
        return g;
    }

    /** A's chat settings of the group (destroyed by the test, or they act on the next test's member picks). */
    private static ActivityController<ChatSettingActivity> groupSettings(Store.Group g) {
        return Robolectric.buildActivity(ChatSettingActivity.class, new Intent().putExtra("intent_setting_group", true)
                .putExtra("intent_setting_gid", g.gid)).setup();
    }

    private static void tapRow(RecyclerView list, int position) {
        // Clicks the row's item_lay, the clickable part that the picking screens react to.
        row(list, position).findViewById(R.id.item_lay).performClick();
    }

    private static View row(RecyclerView list, int position) {
        // The list is laid out first because findViewHolderForAdapterPosition returns null for
        // positions that have not been bound.
        AppTestRule.layOut(list, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View rowWith(RecyclerView list, String name) {
        // Only rows already attached as children are searched, not every adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_nick)).getText().toString())) {
                return row;
            }
        }
        // A missing row fails the test and names the nickname that was looked for.
        throw new AssertionError("no row " + name);
    }

    /** The text of the last toast (the app's toasts are a layout with the text in R.id.message). */
    private static String toast() {
        // Throws if no toast has been shown yet, since getLatestToast then gives null.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** The next pushed event of that kind the peer gets. */
    private static Pbmsg.MessageContent event(Peer p, String md) throws Exception {
        // The loop has no limit of its own; it keeps reading pushes until one of the requested
        // kind arrives.
        while (true) {
            // Each pass takes the peer's next event for code 33281 and unwraps the message inside
            // it; events of other kinds are discarded.
            Pbmsg.MessageContent m = Pbmsg.MessageToEvent.parseFrom(p.event(33281).body).getMsg();
            // The kind is the md field read as UTF-8 text, compared exactly with the requested
            // name.
            if (md.equals(m.getMd().toStringUtf8())) {
                return m;
            }
        }
    }
}
