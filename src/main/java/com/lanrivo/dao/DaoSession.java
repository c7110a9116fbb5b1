/*
 * Holds one instance of each DAO for a single session and registers each under an entity class, so
 * the greenDAO base session can route calls made with an entity type to its DAO. The constructor
 * clones every DaoConfig from the master's map, gives each clone an identity scope of the
 * requested type, builds the DAOs on those clones and only then registers them; clear empties
 * every identity scope. The getters return the DAOs built in the constructor, so all callers of
 * one session share the same DAO objects and caches.
 */
package com.lanrivo.dao;

import com.selreno.hyt.wedate.dao.ChatSession;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.selreno.hyt.wedate.dao.DBContact;
import com.selreno.hyt.wedate.dao.DBConversation;
import com.selreno.hyt.wedate.dao.DBFriend;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.DBWYAide;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.GroupManagement;
import com.selreno.hyt.wedate.dao.Profile;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries this session's identity scope,
     * which clear empties.
     */
    private final DaoConfig blacklistConfig;
    private final DaoConfig chatConfig;
    private final DaoConfig chatHistoryConfig;
    private final DaoConfig contactConfig;
    private final DaoConfig friendApplyConfig;
    private final DaoConfig groupConfig;
    private final DaoConfig groupChatHistoryConfig;
    private final DaoConfig groupManagerConfig;
    private final DaoConfig userConfig;
    private final DaoConfig wyAideConfig;
    private final DaoConfig wyEvaluateConfig;

    private final DBBlacklistDao blacklistDao;
    private final DBChatDao chatDao;
    private final DBChatHistoryDao chatHistoryDao;
    private final DBContactDao contactDao;
    private final DBFriendApplyDao friendApplyDao;
    private final DBGroupDao groupDao;
    private final DBGroupChatHistoryDao groupChatHistoryDao;
    private final DBGroupMangerDao groupManagerDao;
    private final DBUserDao userDao;
    private final DBWYAideDao wyAideDao;
    private final DBWyEvaluateDao wyEvaluateDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope out of the master's shared map, so two sessions made
        // from one DaoMaster do not share cached entities; the class must be registered in
        // DaoMaster or get returns null before clone is called.
        blacklistConfig = daoConfigMap.get(DBBlacklistDao.class).clone();
        blacklistConfig.initIdentityScope(type);

        chatConfig = daoConfigMap.get(DBChatDao.class).clone();
        chatConfig.initIdentityScope(type);

        chatHistoryConfig = daoConfigMap.get(DBChatHistoryDao.class).clone();
        chatHistoryConfig.initIdentityScope(type);

        contactConfig = daoConfigMap.get(DBContactDao.class).clone();
        contactConfig.initIdentityScope(type);

        friendApplyConfig = daoConfigMap.get(DBFriendApplyDao.class).clone();
        friendApplyConfig.initIdentityScope(type);

        groupConfig = daoConfigMap.get(DBGroupDao.class).clone();
        groupConfig.initIdentityScope(type);

        groupChatHistoryConfig = daoConfigMap.get(DBGroupChatHistoryDao.class).clone();
        groupChatHistoryConfig.initIdentityScope(type);

        groupManagerConfig = daoConfigMap.get(DBGroupMangerDao.class).clone();
        groupManagerConfig.initIdentityScope(type);

        userConfig = daoConfigMap.get(DBUserDao.class).clone();
        userConfig.initIdentityScope(type);

        wyAideConfig = daoConfigMap.get(DBWYAideDao.class).clone();
        wyAideConfig.initIdentityScope(type);

        wyEvaluateConfig = daoConfigMap.get(DBWyEvaluateDao.class).clone();
        wyEvaluateConfig.initIdentityScope(type);

        // DAOs are created only after every config is ready, and receive this session while its
        // constructor is still running.
        blacklistDao = new DBBlacklistDao(blacklistConfig, this);
        chatDao = new DBChatDao(chatConfig, this);
        chatHistoryDao = new DBChatHistoryDao(chatHistoryConfig, this);
        contactDao = new DBContactDao(contactConfig, this);
        friendApplyDao = new DBFriendApplyDao(friendApplyConfig, this);
        groupDao = new DBGroupDao(groupConfig, this);
        groupChatHistoryDao = new DBGroupChatHistoryDao(groupChatHistoryConfig, this);
        groupManagerDao = new DBGroupMangerDao(groupManagerConfig, this);
        userDao = new DBUserDao(userConfig, this);
        wyAideDao = new DBWYAideDao(wyAideConfig, this);
        wyEvaluateDao = new DBWyEvaluateDao(wyEvaluateConfig, this);

        // The entity class given here is the key the base session uses to find a DAO; Profile maps
        // to DBWyEvaluateDao, matching that DAO's entity type, and the other pairings are taken as
        // written.
        registerDao(DBFriend.class, blacklistDao);
        registerDao(DBConversation.class, chatDao);
        registerDao(DBChatHistory.class, chatHistoryDao);
        registerDao(DBContact.class, contactDao);
        registerDao(ChatSession.class, friendApplyDao);
        registerDao(GroupInfo.class, groupDao);
        registerDao(Contact.class, groupChatHistoryDao);
        registerDao(GroupManagement.class, groupManagerDao);
        registerDao(DBUser.class, userDao);
        registerDao(DBWYAide.class, wyAideDao);
        registerDao(Profile.class, wyEvaluateDao);
    }
    
    /**
     * Empties each DAO's identity scope; later loads read rows from the database again and build
     * new entity objects, while objects returned earlier are no longer tracked.
     */
    public void clear() {
        blacklistConfig.clearIdentityScope();
        chatConfig.clearIdentityScope();
        chatHistoryConfig.clearIdentityScope();
        contactConfig.clearIdentityScope();
        friendApplyConfig.clearIdentityScope();
        groupConfig.clearIdentityScope();
        groupChatHistoryConfig.clearIdentityScope();
        groupManagerConfig.clearIdentityScope();
        userConfig.clearIdentityScope();
        wyAideConfig.clearIdentityScope();
        wyEvaluateConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO built in the constructor, the same instance for every call on this session.
     */
    public DBBlacklistDao getBlacklistDao() {
        return blacklistDao;
    }

    public DBChatDao getChatDao() {
        return chatDao;
    }

    public DBChatHistoryDao getChatHistoryDao() {
        return chatHistoryDao;
    }

    public DBContactDao getContactDao() {
        return contactDao;
    }

    public DBFriendApplyDao getFriendApplyDao() {
        return friendApplyDao;
    }

    public DBGroupDao getGroupDao() {
        return groupDao;
    }

    public DBGroupChatHistoryDao getGroupChatHistoryDao() {
        return groupChatHistoryDao;
    }

    public DBGroupMangerDao getGroupManagerDao() {
        return groupManagerDao;
    }

    public DBUserDao getUserDao() {
        return userDao;
    }

    public DBWYAideDao getWyAideDao() {
        return wyAideDao;
    }

    public DBWyEvaluateDao getWyEvaluateDao() {
        return wyEvaluateDao;
    }

}
