/*
 * Drives the contacts screens as a user would: each test signs a user in through AppTestRule,
 * builds real activities or fragments, taps their views, and then checks both what the screens
 * show and what the server's Store holds, such as relation bits, groups, scores and accusations.
 * Two users, A and B, are made before each test, and B's side is usually played by a Peer that
 * sends requests while A's screens react. Replies arrive asynchronously, so checks go through
 * waitFor or friendRows, which poll, and through layout, which runs the main looper and lays a
 * RecyclerView out so its rows exist. PhoneBook and NewPhoneBook hand the phone-contact screens a
 * one-row phone book.
 */
package com.selreno.hyt.wedate.view.contacts;

import static com.selreno.hyt.wedate.AppTestRule.show;
import static com.selreno.hyt.wedate.AppTestRule.toast;
import static com.selreno.hyt.wedate.AppTestRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.bean.bus.RemoveMemberCb;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.view.fragment.contacts.ContactGroupChatFragment;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.tools.AppPrefs;
import com.selreno.hyt.wedate.tools.ChatNoticeFormatter;
import com.selreno.hyt.wedate.tools.QrCodeUtils;
import com.selreno.hyt.wedate.view.activity.AddFriendActivity;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.activity.ChatSettingActivity;
import com.selreno.hyt.wedate.view.activity.ContactMatchActivity;
import com.selreno.hyt.wedate.view.activity.ContactSearchActivity;
import com.selreno.hyt.wedate.view.activity.InviteFriendsActivity;
import com.selreno.hyt.wedate.view.activity.MainActivity;
import com.selreno.hyt.wedate.view.activity.MyQRcodeActivity;
import com.selreno.hyt.wedate.view.activity.NewFriendsActivity;
import com.selreno.hyt.wedate.view.activity.UserDetailActivity;
import com.selreno.hyt.wedate.view.activity.WebPageActivity;
import com.selreno.hyt.wedate.view.fragment.contacts.ContactBlacklistFragment;
import com.selreno.hyt.wedate.view.fragment.contacts.FriendListFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import q.rorbin.badgeview.QBadgeView;
import stubs.server.Peer;
import stubs.server.Store;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbfriend;
import www.dittor.chat.Pbgroup;

/** The contacts screens, driven as a user would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * JUnit builds a new instance of this class for each test, so every test gets its own rule,
     * with its server store, sign-in and peers.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * The uids addUser returns, set again before every test; a is the user the tests usually sign
     * in as and b is the other party.
     */
    private long a;
    private long b;

    @Before
    public void users() {
        a = app.addUser("13800000001", "Alice");
        b = app.addUser("13800000002", "张三");
    }

    @Test
    public void findsAUserByPhoneAndApplies() {
        app.signIn("13800000001");
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.search)).setText("13800000002");
        add.findViewById(R.id.btn_search).performClick();
        ListView list = add.findViewById(R.id.list);
        // The search result arrives asynchronously, so the test polls until the adapter exists and
        // holds exactly one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row is built straight from the adapter rather than taken from the laid-out ListView,
        // so the test does not depend on the list being measured.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.new_name)).getText().toString());

        row.findViewById(R.id.item_view).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        // Tapping the row starts the detail screen and passes the found user's uid, which must be
        // b.
        assertEquals(b, next.getLongExtra("intent_to_user_info_ui", 0));
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, next).setup().get();
        detail.findViewById(R.id.add_friend).performClick();
        waitFor(() -> "发送成功".equals(toast()));
        // rel returns a bit set; masking it with Store.NEW keeps only that bit, so the check
        // passes only when the relation stored under (b, a) carries NEW, whatever other bits it
        // has.
        assertEquals(Store.NEW, app.server.store().rel(b, a) & Store.NEW);
    }

    @Test
    public void aPhoneNoUserHasIsReportedAsNotFound() {
        app.signIn("13800000001");
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.search)).setText("13900000009");
        add.findViewById(R.id.btn_search).performClick();
        TextView text = add.findViewById(R.id.search_text);
        // A number that no user has makes the screen write its not-found text, which the test
        // waits for.
        waitFor(() -> "该用户不存在!".equals(text.getText().toString()));

        // six letters are not taken as a uid
        ((EditText) add.findViewById(R.id.search)).setText("abcdef");
        add.findViewById(R.id.btn_search).performClick();
        assertEquals("该用户不存在!", text.getText().toString());
    }

    @Test
    public void approvedFriendsListInPinyinOrderUnderTheirLetterAndANoteRenames() throws Exception {
        long c = app.addUser("13800000003", "李四");
        // C is made a friend directly in the store, while B becomes a friend through the app's own
        // flow below, so both paths feed the same list.
        app.server.store().befriend(a, c);
        app.signIn("13800000001");
        // A applies to B through ChatPresenter, and call blocks until the callback answers.
        app.<Pbfriend.FriendsApplyResponse>call(cb -> ChatPresenter.getInstance().addFriends(b, cb));
        // try-with-resources closes B's peer connection as soon as B has approved A's application.
        try (Peer peer = app.peer(b)) {
            peer.call(786, Pbfriend.FriendsApprove.newBuilder().setUid(a).build());
        }
        // 李 sorts before 张 by pinyin (L, Z), though not by code point
        assertEquals("[L 李四, Z 张三]", friendRows(show(new FriendListFragment()), "[L 李四, Z 张三]"));

        // The note is set from B's chat settings, the same screen the chat's settings button
        // opens.
        ChatSettingActivity settings = chatSettings(b);
        settings.findViewById(R.id.single_nick).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.et_modify)).setText("阿花");
        note.findViewById(R.id.confirm).performClick();
        // The dialog's confirm saves the note on the server; the success toast signals that it has
        // finished.
        waitFor(() -> "修改备注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The note replaces the name and moves the row under the note's own letter, which now
        // sorts ahead of L.
        assertEquals("[A 阿花, L 李四]", friendRows(show(new FriendListFragment()), "[A 阿花, L 李四]"));
    }

    @Test
    public void aLocalSearchFindsAFriendByPinyinAndOpensTheDetail() throws Exception {
        app.server.store().befriend(a, b);
        app.signIn("13800000001");
        // the friend list stores the friends it loads
        friendRows(show(new FriendListFragment()), "[Z 张三]");
        // The search reads friends stored locally, so it only finds B after the friend list above
        // has loaded.
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("zhang");
        ExpandableListView list = search.findViewById(R.id.expand);
        // One group means the local search matched; getChildView then builds that group's first
        // row directly.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.item).performClick();
        // Tapping the match opens the detail screen with B's uid, as the phone search does.
        assertEquals(b, shadowOf(search).getNextStartedActivity().getLongExtra("intent_to_user_info_ui", 0));
    }

    @Test
    public void anApplicationFromAPeerShowsABadgeOnTheContactsTab() throws Exception {
        app.signIn("13800000001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try (Peer peer = app.peer(b)) {
            // B applies to A while A's main screen is open, so the badge has to appear on the open
            // screen.
            peer.call(785, Pbfriend.FriendsApply.newBuilder().setUid(a).build());
            View contactsTab = main.get().findViewById(R.id.ll_contacts);
            // The badge count is read off the view placed next to the contacts tab, as badge()
            // shows.
            waitFor(() -> badge(contactsTab) == 1);
            // the contacts tab's new-friends row shows it; the group chat page's edit mode hides
            // it, and confirming shows it again
            main.get().findViewById(R.id.navigation_contacts).performClick();
            waitFor(() -> main.get().findViewById(R.id.number) != null && badge(main.get().findViewById(R.id.number)) == 1);
            ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            main.get().findViewById(R.id.contacts_edit).performClick();
            assertEquals(0, badge(main.get().findViewById(R.id.number)));
            main.get().findViewById(R.id.confirm).performClick();
            assertEquals(1, badge(main.get().findViewById(R.id.number)));
            // opening the applications clears it
            Robolectric.buildActivity(NewFriendsActivity.class).setup();
            assertEquals(0, badge(contactsTab));
        } finally {
            // The finally block runs even when an assertion fails, so MainActivity is always taken
            // through pause, stop and destroy.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void anApplicationMadeWhileSignedOutShowsTheBadgesAfterSignIn() throws Exception {
        // B applies before A has signed in, so the badge can only come from what A loads after
        // signing in.
        try (Peer peer = app.peer(b)) {
            peer.call(785, Pbfriend.FriendsApply.newBuilder().setUid(a).build());
        }
        app.signIn("13800000001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // The main screen reads the pending application on start, so the badge shows without
            // any new message arriving.
            waitFor(() -> badge(main.get().findViewById(R.id.ll_contacts)) == 1);
            // and the new-friends row of the contacts tab
            main.get().findViewById(R.id.navigation_contacts).performClick();
            waitFor(() -> main.get().findViewById(R.id.number) != null && badge(main.get().findViewById(R.id.number)) == 1);
        } finally {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void aFriendDeletedInTheChatSettingsLeavesTheList() throws Exception {
        app.server.store().befriend(a, b);
        app.signIn("13800000001");
        // The fragment's view is kept and checked again at the end, so it must be this same list
        // that drops the friend.
        View friends = show(new FriendListFragment());
        assertEquals("[Z 张三]", friendRows(friends, "[Z 张三]"));

        // the detail's chat button, the chat's settings, then delete
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("intent_to_user_info_ui", b)).setup().get();
        detail.findViewById(R.id.friend_send_chat).performClick();
        // The intent the detail screen started is replayed into ChatActivity, and the same is done
        // for the settings screen, following the user's taps step by step.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        chat.get().findViewById(R.id.btn_setting).performClick();
        ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class,
                shadowOf(chat.get()).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.btn_delete).performClick();
        // Deleting finishes the settings screen once the server has answered, so the test waits
        // for that before reading the store.
        waitFor(settings::isFinishing);
        // Masking with Store.FRIEND shows the friend bit is gone from A's relation to B, whatever
        // other bits remain.
        assertEquals(0, app.server.store().rel(a, b) & Store.FRIEND);
        assertEquals("[]", friendRows(friends, "[]"));
        chat.pause().stop().destroy();
    }

    @Test
    public void aPhoneContactWhoIsAUserShowsOnTheMatchScreen() {
        app.signIn("13800000001");
        // Registers PhoneBook under the contacts authority, so the match screen's contact query
        // reaches it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Without this permission the screen would not be able to read the phone book.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactMatchActivity match = Robolectric.buildActivity(ContactMatchActivity.class).setup().get();
        RecyclerView list = match.findViewById(R.id.recy);
        // Each poll idles the looper and lays the list out, since rows only appear once the
        // matches come back and a layout pass runs.
        waitFor(() -> {
            layout(list);
            return list.getChildCount() == 1;
        });
        // the name in the phone book, then the user's name
        assertEquals("小张", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("张三", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tel)).getText().toString());
    }

    /** The phone's contacts: B's number, written as a phone book writes it, under another name. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection as its columns; a null projection would
            // make the for-each below throw a NullPointerException.
            MatrixCursor rows = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = rows.newRow();
            for (String column : projection) {
                // Each requested column gets the contact name, except the phone number column,
                // which gets number() so a subclass can change the number alone.
                row.add(ContactsContract.CommonDataKinds.Phone.NUMBER.equals(column) ? number() : "小张");
            }
            return rows;
        }

        protected String number() {
            return "138 0000 0002";
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider has loaded, with nothing to set up.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The methods from here on are never needed by the screens under test, so they do
            // nothing and return null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aSavedGroupChatIsListedAndOpensItsChat() {
        app.signIn("13800000001");
        // The group is written only to the local dao, not to the server store, so the list shows
        // what is saved on the phone.
        APP.Companion.getInstance().getFollowDao().insertOrReplace(new GroupInfo().setGid(901L).setName("Hikers").setType(1)
                .setMembers(new ArrayList<>(java.util.Arrays.asList(a, b))));
        RecyclerView list = show(new ContactGroupChatFragment()).findViewById(R.id.group_recy);
        layout(list);
        // Rows are searched by name, since other saved groups may also be listed; only the
        // matching row's button is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Hikers".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                list.getChildAt(i).findViewById(R.id.cl_itemBtn).performClick();
            }
        }
        // The fragment's list lives in the activity that show() created, and the chat intent is
        // read from that activity.
        Intent chat = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("intent_to_chat_group", false));
        // A group chat passes its gid under the same extra a single chat uses for a uid, with the
        // group flag set to true.
        assertEquals(901L, chat.getLongExtra("intent_to_chat_user_info", 0));
    }

    @Test
    public void aDismissedGroupLeavesTheGroupPageForAMemberAndForTheOwner() throws Exception {
        app.signIn("13800000001");
        // One group is owned by B with A as a member, the other is owned by A with B as a member,
        // so both the member case and the owner case get covered.
        Store.Group theirs = app.server.store().addGroup("Theirs", b, Pbgroup.GroupTypes.GT_Normal, Pbct.GroupJoinTypes.GJT_None);
        Store.Group mine = app.server.store().addGroup("Mine", a, Pbgroup.GroupTypes.GT_Normal, Pbct.GroupJoinTypes.GJT_None);
        theirs.members.add(a);
        mine.members.add(b);
        // Each group is also saved locally with its member list, so the group page lists both
        // before anything happens.
        for (Store.Group g : new Store.Group[]{theirs, mine}) {
            APP.Companion.getInstance().getFollowDao().insertOrReplace(new GroupInfo().setGid(g.gid).setName(g.name).setType(1)
                    .setMembers(new ArrayList<>(g.members)));
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = show(new ContactGroupChatFragment()).findViewById(R.id.group_recy);
        // The starting count is recorded first, so each check only has to count the rows removed
        // from it, whatever else the page lists.
        int shown = list.getAdapter().getItemCount();
        try (Peer owner = app.peer(b)) {
            // When the owner dismisses the group on the server, A's page must drop it without A
            // doing anything.
            owner.call(16415, Pbgroup.GroupDismiss.newBuilder().setGid(theirs.gid).build());
            waitFor(() -> list.getAdapter().getItemCount() == shown - 1);
        }
        // the owner picks every member in its chat settings, once they show the group from the server
        Robolectric.buildActivity(ChatSettingActivity.class, new Intent().putExtra("intent_setting_group", true)
                .putExtra("intent_setting_gid", mine.gid)).setup();
        // Waiting for the owner id shows that the settings screen has loaded the group from the
        // server; a member removal tried before that point would not run as the owner's.
        waitFor(() -> APP.Companion.getInstance().getFollowDao().findById(mine.gid).getOwnerId() == a);
        // Posts the event that a member picker would send, naming B as the only member to remove.
        EventBus.getDefault().post(new RemoveMemberCb(new HashSet<>(Collections.singletonList(new DBUser().setUid(b))), true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == shown - 2);
        main.pause().stop().destroy();
    }

    /** A phone book with a number no user has. */
    public static class NewPhoneBook extends PhoneBook {
        @Override
        protected String number() {
            // A number no user has, so the invite screen lists this contact.
            return "139 0000 0009";
        }
    }

    @Test
    public void aPhoneContactWhoIsNoUserIsInvitedBySms() {
        app.signIn("13800000001");
        Robolectric.setupContentProvider(NewPhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        RecyclerView list = invite.findViewById(R.id.recy);
        // The lambda below cannot assign to a local variable, so the found row is kept in a
        // one-element array.
        View[] row = new View[1];
        waitFor(() -> {
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                // The list may hold other rows, so the contact is found by name rather than by
                // position.
                if ("小张".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.add_btn).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The number from the phone book loses its spaces and gains a +86- prefix before being put
        // into the smsto URI.
        assertEquals("smsto:+86-13900000009", sms.getDataString());
    }

    /** The badge the QBadgeView stand-in put beside its target. */
    private static int badge(View target) {
        // The badge is taken to be the second child of the target's parent; a layout that put it
        // anywhere else would break this cast.
        return ((QBadgeView) ((ViewGroup) target.getParent()).getChildAt(1)).getBadgeNumber();
    }

    @Test
    public void aUserIsReportedFromTheDetail() {
        app.signIn("13800000001");
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("intent_to_user_info_ui", b)).setup().get();
        // The more button opens the report dialog; tapping a reason sends the report.
        detail.findViewById(R.id.more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.item_violence).performClick();
        // The store counts accusations, so a count of one shows exactly one report reached the
        // server.
        waitFor(() -> app.server.store().accusations() == 1);
        waitFor(() -> toast() != null && toast().startsWith("您的举报已成功提交"));
    }

    @Test
    public void aFriendIsReportedFromTheChatSettingsAndItsScoreDrops() {
        app.signIn("13800000001");
        // B is saved locally as a friend, so the chat settings open for a friend without any
        // friend list having been loaded.
        APP.Companion.getInstance().getUserDao().insertOrReplace(new DBUser().setUid(b).setName("张三").setFriend(true));
        // The score is read before the report, so the check holds whatever score B started with.
        int score = app.server.store().wyUser(b).score;
        chatSettings(b).findViewById(R.id.report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_violence).performClick();
        waitFor(() -> app.server.store().accusations() == 1);
        // One report changes the score by exactly Store.ACCUSED_SCORE.
        assertEquals(score + Store.ACCUSED_SCORE, app.server.store().wyUser(b).score);
    }

    /** A signed in, B applies to A, and A's NewFriends screen lists the application. */
    private RecyclerView newFriendsWithBsApplication() throws Exception {
        app.signIn("13800000001");
        // The peer is closed once the application is sent, before the screen is opened.
        try (Peer peer = app.peer(b)) {
            peer.call(785, Pbfriend.FriendsApply.newBuilder().setUid(a).build());
        }
        NewFriendsActivity screen = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.new_recy);
        // The application is loaded asynchronously, so the list is laid out on each poll until its
        // single row appears.
        waitFor(() -> {
            layout(list);
            return list.getChildCount() == 1;
        });
        return list;
    }

    @Test
    public void anApplicationShowsInNewFriendsAndIsAccepted() throws Exception {
        RecyclerView list = newFriendsWithBsApplication();
        View row = list.getChildAt(0);
        assertEquals("张三", ((TextView) row.findViewById(R.id.new_name)).getText().toString());
        row.findViewById(R.id.new_acc).performClick();
        // A's side becomes a friend once the server handles the accept, and B's side is checked
        // straight after, so both directions must hold.
        waitFor(() -> (app.server.store().rel(a, b) & Store.FRIEND) != 0);
        assertEquals(Store.FRIEND, app.server.store().rel(b, a) & Store.FRIEND);
    }

    @Test
    public void anApplicationIgnoredInNewFriendsIsDroppedOnTheServer() throws Exception {
        RecyclerView list = newFriendsWithBsApplication();
        list.getChildAt(0).findViewById(R.id.new_ignore).performClick();
        waitFor(() -> "忽略成功".equals(toast()));
        // Ignoring has to clear both the pending bit and the friend bit from A's relation to B.
        assertEquals(0, app.server.store().rel(a, b) & (Store.NEW | Store.FRIEND));
    }

    @Test
    public void aFriendMovedToTheBlacklistIsListedThereAndTakenOff() throws Exception {
        app.server.store().befriend(a, b);
        app.signIn("13800000001");
        View friends = show(new FriendListFragment());
        friendRows(friends, "[Z 张三]");
        chatSettings(b).findViewById(R.id.black_layout).performClick();
        // Blacklisting from B's chat settings sets the BLACK bit on the server and takes B off A's
        // friend list.
        waitFor(() -> (app.server.store().rel(a, b) & Store.BLACK) != 0);
        assertEquals("[]", friendRows(friends, "[]"));
        ContactBlacklistFragment blacklist = new ContactBlacklistFragment();
        // the screen's lists are built at once (AppTestRule resets this), so its refresh from the server
        // (done when it keeps its page) is on the list before the edit mode starts, as a user would see it
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RecyclerView list = show(blacklist).findViewById(R.id.black_recy);
        waitFor(() -> {
            layout(list);
            // The prefs key written for A has to exist as well as the row, so the check waits for
            // the server refresh and not only the rows that were cached.
            return list.getChildCount() == 1 && AppPrefs.INSTANCE.contains("up_bla_" + a);
        });
        assertEquals("张三", ((TextView) list.getChildAt(0).findViewById(R.id.note_name)).getText().toString());

        // as ContactsFragment's edit mode does: all rows deletable, one tapped, then confirmed
        blacklist.applyFilter(true);
        layout(list);
        list.getChildAt(0).findViewById(R.id.black_Lay).performClick();
        blacklist.setFlatMode(true);
        blacklist.applyFilter(false);
        waitFor(() -> "移除黑名单成功".equals(toast()));
        // Removing B from the blacklist clears the BLACK bit on the server.
        assertEquals(0, app.server.store().rel(a, b) & Store.BLACK);
    }

    @Test
    public void aScannedQrCodeOpensItsUsersDetail() throws Exception {
        // B signs in and opens A's personal code, since the extras ask for a user code for uid a
        // rather than a group code.
        app.signIn("13800000002");
        Intent mine = new Intent().putExtra("intent_to_my_qr_code_group", false).putExtra("intent_to_my_qr_code", a);
        MyQRcodeActivity qr = Robolectric.buildActivity(MyQRcodeActivity.class, mine).setup().get();
        ImageView code = qr.findViewById(R.id.qrcode);
        waitFor(() -> code.getDrawable() != null);

        // The shown bitmap is decoded back to its text, and that text is handled as the scanner
        // would hand it over.
        String text = QrCodeUtils.decodeQrCode(((BitmapDrawable) code.getDrawable()).getBitmap()).getText();
        ChatNoticeFormatter.Companion.handleScannedText(qr, text);
        Intent next = shadowOf(qr).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, next).setup().get();
        TextView name = detail.findViewById(R.id.note_name);
        // The detail screen loads the user asynchronously, so the test waits for A's name.
        waitFor(() -> "Alice".equals(name.getText().toString()));
        // The id line is the text ID: followed by the uid.
        assertEquals("ID:" + a, ((TextView) detail.findViewById(R.id.id_copy)).getText().toString());
    }

    @Test
    public void aScannedLinkOpensTheWebPageAndOtherTextIsShown() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // No sign-in is needed: a link starts WebPageActivity, and any other text is shown as a
        // toast.
        ChatNoticeFormatter.Companion.handleScannedText(screen, "https://example.com/a");
        assertEquals(WebPageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ChatNoticeFormatter.Companion.handleScannedText(screen, "see you at six");
        assertEquals("see you at six", toast());
    }

    /** A's chat settings for that user, opened as the chat screen's settings button opens them. */
    private static ChatSettingActivity chatSettings(long uid) {
        // The group flag is false and the uid is passed as the user, the same extras the chat
        // screen's settings button sends.
        return Robolectric.buildActivity(ChatSettingActivity.class, new Intent()
                .putExtra("intent_setting_group", false).putExtra("intent_setting_user", uid)).setup().get();
    }

    /** The friend rows shown, each as its letter header (when shown) and name, once they are as expected. */
    private static String friendRows(View fragmentView, String expected) throws InterruptedException {
        RecyclerView list = fragmentView.findViewById(R.id.recycler);
        List<String> rows = new ArrayList<>();
        // Polls for up to ten seconds, because the rows come from asynchronous loads.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            layout(list);
            // Rows are cleared on every pass, so only the latest layout counts.
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
                TextView head = list.getChildAt(i).findViewById(R.id.tv_head);
                // Rows without a name view, or with an empty name, are skipped; with a header
                // shown, a row reads like L name, and the list prints as [L x, Z y].
                if (name != null && name.getText().length() > 0) {
                    // isShown is false when the header or any of its parents is hidden, so the
                    // letter appears only on the first row of each letter.
                    String letter = head.isShown() ? head.getText() + " " : "";
                    rows.add(letter + name.getText());
                }
            }
            if (rows.toString().equals(expected)) {
                break;
            }
            Thread.sleep(10);
        }
        // The last rows are returned even when they never match, so the caller's assertEquals
        // reports what the screen actually showed.
        return rows.toString();
    }

    /** Lets the main looper run its tasks and the list lay out its rows. */
    private static void layout(RecyclerView list) {
        // idleFor moves the looper clock ahead by 20 ms, so tasks posted with short delays run as
        // well, not just tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The fixed 480 by 2000 size is tall enough to fit the rows these tests expect in a single
        // layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }
}
