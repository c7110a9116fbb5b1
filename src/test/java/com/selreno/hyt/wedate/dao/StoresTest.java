/*
 * Exercises the per-user stores that DaoSession hands out. Rows are written through one store and
 * read back through the same store or a newly obtained one. Each test asks the session for a store
 * by user id and interface class. tearDown releases every store, so the next test, or the reopen
 * inside a test, gets new stores over the same database. The cases show which fields act as keys:
 * a repeated key leaves one row, and where asserted the later write wins. The last test shows that
 * another user id sees none of these rows.
 */
package com.selreno.hyt.wedate.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selreno.hyt.wedate.dao.base.BlacklistDao;
import com.selreno.hyt.wedate.dao.base.ChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.FriendApplyStore;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The per-user stores as the app gets them from DaoSession, on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoresTest {
    private static final long ME = 1001L;
    /**
     * JUnit makes a new instance for each test method, so each test gets its own session over the
     * Robolectric application.
     */
    private final DaoSession session = new DaoSession(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // Releases every store the session opened, so no store from one test is still held when
        // the next one starts.
        session.releaseAll();
    }

    /**
     * The cast is unchecked: the caller's target type or type witness picks S, so a wrong type
     * fails at first use rather than here. Every store returned is for user ME.
     */
    private <S> S store(Class<?> cls) {
        return (S) session.getDao(ME, cls);
    }

    @Test
    public void chatHistoryIsReadBackBothWaysAfterReopening() {
        ChatHistoryStore<DBChatHistory> chats = store(ChatHistoryStore.class);
        chats.insert(new DBChatHistory().setSendUid(ME).setReceiveUid(7L).setMid(1L).setType(1).setData("hi").setTime(100));
        // Neither of these saves sets a time, unlike the insert above.
        chats.save(new DBChatHistory().setSendUid(7L).setReceiveUid(ME).setMid(2L).setType(1).setData("hello"));
        // A message from uid 8 belongs to another conversation and must not appear in the page for
        // 7.
        chats.save(new DBChatHistory().setSendUid(8L).setReceiveUid(ME).setMid(3L).setData("other"));
        // Releasing and then asking again makes the read below go through a newly opened store.
        session.releaseAll();

        List<DBChatHistory> page = this.<ChatHistoryStore<DBChatHistory>>store(ChatHistoryStore.class).loadConversationPage(ME, 7L);
        // Both directions of the ME-7 conversation come back, with "hello" (mid 2, from 7) ahead
        // of "hi" (mid 1, from ME).
        assertEquals(2, page.size());
        assertEquals("hello", page.get(0).getData());
        assertEquals("hi", page.get(1).getData());
        // The value given to setTime on insert is the one getTimestamp returns.
        assertEquals(100, page.get(1).getTimestamp());
    }

    @Test
    public void sameMessageSavedTwiceIsOneRow() {
        ChatHistoryStore<DBChatHistory> chats = store(ChatHistoryStore.class);
        chats.insert(new DBChatHistory().setSendUid(ME).setReceiveUid(7L).setMid(5L).setSuccess(false));
        // Sender, receiver and mid match the insert, so saveInTx replaces that row, and the
        // success flag set here is what isSented reads back.
        chats.saveInTx(new DBChatHistory().setSendUid(ME).setReceiveUid(7L).setMid(5L).setSuccess(true));
        GroupChatHistoryStore<Contact> groups = store(GroupChatHistoryStore.class);
        groups.insert(new Contact().setGid(50L).setUid(7L).setMid(9L).setData("a"));
        // The same gid, uid and mid twice; loadLatest below counts one row.
        groups.insert(new Contact().setGid(50L).setUid(7L).setMid(9L).setData("a"));

        List<DBChatHistory> history = chats.loadConversation(ME, 7L);
        assertEquals(1, history.size());
        assertTrue(history.get(0).isSented());
        assertEquals(1, groups.loadLatest(50L).size());
    }

    @Test
    public void groupHistoryIsReadBackAndClearedWhole() {
        GroupChatHistoryStore<Contact> groups = store(GroupChatHistoryStore.class);
        for (long mid = 1; mid <= 20; mid++) {
            // Twenty messages for group 50 with mids 1 to 20; the row for group 60 checks that
            // deleteByContact stays within one group.
            groups.save(new Contact().setGid(50L).setUid(7L).setMid(mid).setType(1).setDigest("md").setData("m" + mid));
        }
        groups.save(new Contact().setGid(60L).setUid(7L).setMid(21L).setData("elsewhere"));

        List<Contact> latest = groups.loadLatest(50L);
        // Twenty rows are stored but loadLatest returns fifteen, newest first. The data of mid 20
        // comes back through getRemark, and findLatest reports mid 20 through getContactId.
        assertEquals(15, latest.size());
        assertEquals("m20", latest.get(0).getRemark());
        assertEquals(Long.valueOf(20L), groups.findLatest(50L).getContactId());

        groups.deleteByContact(50L);
        // loadSince from 0 finds nothing left for group 50, while group 60 keeps its row.
        assertTrue(groups.loadSince(50L, 0L).isEmpty());
        assertEquals(1, groups.loadLatest(60L).size());
    }

    @Test
    public void friendApplicationIsStoredOncePerApplicant() {
        FriendApplyStore<ChatSession> applies = store(FriendApplyStore.class);
        // The time value is the key here: findById(7) returns this application.
        applies.save(new ChatSession().setName("Ann").setAvatar("a.png").setTime(7L).setRead(0));
        ChatSession again = applies.findById(7L);
        again.setRead(1);
        // The read flag set to 1 is what getPriority returns below.
        applies.update(again);
        applies.save(new ChatSession().setName("Bob").setTime(8L));

        // Ann, saved and then updated, plus Bob make two rows, not three.
        assertEquals(2, applies.loadAll(ChatSession.class).size());
        assertEquals("Ann", applies.findById(7L).getName());
        assertEquals(1, applies.findById(7L).getPriority());
        assertNull(applies.findById(9L));
    }

    @Test
    public void blacklistAddsAndRemovesByUid() {
        BlacklistDao<DBFriend> blacklist = store(BlacklistDao.class);
        blacklist.insert(new DBFriend().setUid(7L).setName("Ann").setAge(19900101));
        // Uid 7 again: the table keeps one row, and the second name replaces the first.
        blacklist.insert(new DBFriend().setUid(7L).setName("Ann B"));

        assertEquals(1, blacklist.loadAll(DBFriend.class).size());
        assertEquals("Ann B", blacklist.queryById(7L).getName());
        blacklist.delete(blacklist.queryById(7L));
        assertNull(blacklist.queryById(7L));
    }

    @Test
    public void groupSearchMatchesNameOrPinyinOfVisibleGroupsOnly() {
        GroupStore<GroupInfo> groups = store(GroupStore.class);
        List<Long> members = new ArrayList<>();
        members.add(7L);
        // One group per case: gid 1 is type 1 with members, gid 2 is type 2 and saved, gid 3 is
        // type 2 and not saved, gid 4 is type 1 and dismissed.
        groups.insert(new GroupInfo().setGid(1L).setType(1).setName("Hiking").setPinyin("hiking").setMembers(members));
        groups.insert(new GroupInfo().setGid(2L).setType(2).setName("徒步").setPinyin("tubu").setSave(true));
        groups.insert(new GroupInfo().setGid(3L).setType(2).setName("徒步二").setPinyin("tubuer"));
        groups.insert(new GroupInfo().setGid(4L).setType(1).setName("徒步三").setPinyin("tubusan").setDismiss(true));

        // The member list stored with gid 1 comes back equal from a search by name prefix.
        assertEquals(members, groups.search("Hik").get(0).getMembers());
        List<GroupInfo> found = groups.search("tub");
        // "tub" matches the pinyin of gids 2, 3 and 4, yet only the saved type-2 group 2 is
        // returned. The unsaved type-2 group and the dismissed group are left out, and the name
        // search below behaves the same way.
        assertEquals(1, found.size());
        assertEquals(2L, found.get(0).getGid());
        assertEquals(1, groups.search("徒").size());
    }

    @Test
    public void eachUserHasOwnDatabase() {
        this.<BlacklistDao<DBFriend>>store(BlacklistDao.class).insert(new DBFriend().setUid(7L));
        session.releaseAll();
        // The same session with another user id does not find the row written for ME.
        BlacklistDao<DBFriend> other = (BlacklistDao<DBFriend>) session.getDao(2002L, BlacklistDao.class);
        assertNull(other.queryById(7L));
    }
}
