/*
 * Lazily builds and caches one store per store class for the context given to the constructor.
 * getDao matches the requested class by simple name against eleven store classes, constructs the
 * store with the context and uid the first time, and hands back the cached instance on every later
 * call. The uid is used only at construction, so a later call with another uid still gets the
 * store built for the first one. That lasts until releaseAll closes and clears every cache field;
 * the next getDao after that builds a new store.
 */
package com.selreno.hyt.wedate.dao;

import android.content.Context;

import com.selreno.hyt.wedate.dao.base.BaseStore;
import com.selreno.hyt.wedate.dao.base.BlacklistDao;
import com.selreno.hyt.wedate.dao.base.ChatDao;
import com.selreno.hyt.wedate.dao.base.ChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.ContactStore;
import com.selreno.hyt.wedate.dao.base.EntityDao;
import com.selreno.hyt.wedate.dao.base.FriendApplyStore;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupManagerStore;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.dao.base.WyEvaluateDao;

/**
 * Caches one store per store type for a user and releases them together.
 */
public class DaoSession {
    private Context context;

    public DaoSession(Context context) {
        // Fails here, before any store is built from the context.
        if(context == null) {
            throw new IllegalArgumentException("The context must be not null.");
        }
        this.context = context;
    }

    /**
     * Each field stays null until getDao is first asked for its class, and releaseAll sets it back
     * to null.
     */
    private UserDao<DBUser> userDao = null;
    private ChatDao<DBConversation> accountDao = null;
    private GroupStore<GroupInfo> groupDao = null;
    private BlacklistDao<DBFriend> groupMemberDao = null;
    private ChatHistoryStore<DBChatHistory> messageDao = null;
    private GroupChatHistoryStore<Contact> friendDao = null;
    private FriendApplyStore<ChatSession> sessionDao = null;
    private ContactStore<DBContact> momentDao = null;
    private GroupManagerStore<GroupManagement> groupManagerDao = null;
    private EntityDao<DBWYAide> aideDao = null;
    private WyEvaluateDao<Profile> profileDao = null;



    // Returns the store whose class has the same simple name as cls, creating it on first use; null if none matches.
    public <T extends BaseStore> T getDao(long uid, Class<?> cls) {
        // Stays null when no branch matches, which is how an unrecognised class yields null.
        Object obj = null;
        // Comparing simple names instead of the Class objects means a class from another package
        // with the same simple name gets this store too. The casts are unchecked because of
        // erasure. Asking for UserDao.class while assigning to a ChatDao variable therefore
        // compiles and fails with ClassCastException at the caller.
        if(cls.getSimpleName().equals(UserDao.class.getSimpleName())) {
            if(userDao == null) {
                // uid is used here only; later calls ignore it while userDao is cached.
                userDao = new UserDao<DBUser>(context, uid);
            }
            obj = (T)userDao;
        } else if(cls.getSimpleName().equals(ChatDao.class.getSimpleName())) {
            if(accountDao == null) {
                accountDao = new ChatDao<DBConversation>(context, uid);
            }
            obj = (T)accountDao;
        } else if(cls.getSimpleName().equals(GroupStore.class.getSimpleName())) {
            if(groupDao == null) {
                groupDao = new GroupStore<GroupInfo>(context, uid);
            }
            obj = (T)groupDao;
        } else if(cls.getSimpleName().equals(BlacklistDao.class.getSimpleName())) {
            if(groupMemberDao == null) {
                groupMemberDao = new BlacklistDao<DBFriend>(context, uid);
            }
            obj = (T)groupMemberDao;
        } else if(cls.getSimpleName().equals(ChatHistoryStore.class.getSimpleName())) {
            if(messageDao == null) {
                messageDao = new ChatHistoryStore<DBChatHistory>(context, uid);
            }
            obj = (T)messageDao;
        } else if(cls.getSimpleName().equals(GroupChatHistoryStore.class.getSimpleName())) {
            if(friendDao == null) {
                friendDao = new GroupChatHistoryStore<Contact>(context, uid);
            }
            obj = (T)friendDao;
        } else if(cls.getSimpleName().equals(FriendApplyStore.class.getSimpleName())) {
            if(sessionDao == null) {
                sessionDao = new FriendApplyStore<ChatSession>(context, uid);
            }
            obj = (T)sessionDao;
        } else if(cls.getSimpleName().equals(ContactStore.class.getSimpleName())) {
            if(momentDao == null) {
                momentDao = new ContactStore<DBContact>(context, uid);
            }
            obj = (T) momentDao;
        } else if(cls.getSimpleName().equals(GroupManagerStore.class.getSimpleName())) {
            if(groupManagerDao == null) {
                groupManagerDao = new GroupManagerStore<GroupManagement>(context, uid);
            }
            obj = (T)groupManagerDao;
        } else if(cls.getSimpleName().equals(EntityDao.class.getSimpleName())) {
            if(aideDao == null) {
                aideDao = new EntityDao<DBWYAide>(context, uid);
            }
            obj = (T)aideDao;
        }else if(cls.getSimpleName().equals(WyEvaluateDao.class.getSimpleName())) {
            if(profileDao == null) {
                profileDao = new WyEvaluateDao<Profile>(context, uid);
            }
            obj = (T)profileDao;
        }

        // The cast is not checked at run time; a mismatch with the caller's T surfaces where the
        // result is used.
        return (T)obj;
    }

    // Closes and drops every cached store.
    public void releaseAll() {
        // Nulling each field after close lets the next getDao create a fresh store, and makes a
        // second releaseAll call skip every block.
        if(userDao != null) {
            userDao.close();
            userDao = null;
        }

        if(accountDao != null) {
            accountDao.close();
            accountDao = null;
        }

        if(groupDao != null) {
            groupDao.close();
            groupDao = null;
        }

        if(groupMemberDao != null) {
            groupMemberDao.close();
            groupMemberDao = null;
        }

        if(messageDao != null) {
            messageDao.close();
            messageDao = null;
        }

        if(friendDao != null) {
            friendDao.close();
            friendDao = null;
        }

        if(sessionDao != null) {
            sessionDao.close();
            sessionDao = null;
        }

        if(momentDao != null) {
            momentDao.close();
            momentDao = null;
        }

        if(groupManagerDao != null) {
            groupManagerDao.close();
            groupManagerDao = null;
        }

        if(aideDao != null) {
            aideDao.close();
            aideDao = null;
        }

        // profileDao is the last of the eleven. A new cache field needs both a branch in getDao
        // and a matching block here to be closed with the rest.
        if(profileDao != null) {
            profileDao.close();
            profileDao = null;
        }

    }

}
