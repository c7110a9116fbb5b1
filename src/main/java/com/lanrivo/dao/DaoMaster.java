/*
 * Builds the schema and sessions for the eleven DAO classes named here. createAllTables and
 * dropAllTables call each DAO's static table method in turn, the constructor registers every DAO
 * class so the base class holds one DaoConfig per class, and newSession hands that config map to a
 * DaoSession. SCHEMA_VERSION goes both to the base class and to OpenHelper, whose onCreate builds
 * all tables on a new database.
 */
package com.lanrivo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 38): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the Android open helper as the database version; a stored database with another
     * version goes to the helper's upgrade or downgrade path, not to onCreate.
     */
    public static final int SCHEMA_VERSION = 38;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DBBlacklistDao.createTable(db, ifNotExists);
        DBChatDao.createTable(db, ifNotExists);
        DBChatHistoryDao.createTable(db, ifNotExists);
        DBContactDao.createTable(db, ifNotExists);
        DBFriendApplyDao.createTable(db, ifNotExists);
        DBGroupDao.createTable(db, ifNotExists);
        DBGroupChatHistoryDao.createTable(db, ifNotExists);
        DBGroupMangerDao.createTable(db, ifNotExists);
        DBUserDao.createTable(db, ifNotExists);
        DBWYAideDao.createTable(db, ifNotExists);
        DBWyEvaluateDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        DBBlacklistDao.dropTable(db, ifExists);
        DBChatDao.dropTable(db, ifExists);
        DBChatHistoryDao.dropTable(db, ifExists);
        DBContactDao.dropTable(db, ifExists);
        DBFriendApplyDao.dropTable(db, ifExists);
        DBGroupDao.dropTable(db, ifExists);
        DBGroupChatHistoryDao.dropTable(db, ifExists);
        DBGroupMangerDao.dropTable(db, ifExists);
        DBUserDao.dropTable(db, ifExists);
        DBWYAideDao.dropTable(db, ifExists);
        DBWyEvaluateDao.dropTable(db, ifExists);
    }
    
    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's StandardDatabase adapter so both
        // constructors share one path.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap; a DAO that DaoSession looks up
        // without being registered here would get null from its map lookup.
        registerDaoClass(DBBlacklistDao.class);
        registerDaoClass(DBChatDao.class);
        registerDaoClass(DBChatHistoryDao.class);
        registerDaoClass(DBContactDao.class);
        registerDaoClass(DBFriendApplyDao.class);
        registerDaoClass(DBGroupDao.class);
        registerDaoClass(DBGroupChatHistoryDao.class);
        registerDaoClass(DBGroupMangerDao.class);
        registerDaoClass(DBUserDao.class);
        registerDaoClass(DBWYAideDao.class);
        registerDaoClass(DBWyEvaluateDao.class);
    }
    
    public DaoSession newSession() {
        // Session identity scope: within one session, loading the same key returns the same cached
        // entity object until the session is cleared.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a database with no stored
            // version, where none of these tables should exist yet.
            createAllTables(db, false);
        }
    }

}
