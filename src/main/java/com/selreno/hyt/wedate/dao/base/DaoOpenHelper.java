/*
 * Extends the generated DaoMaster.OpenHelper and adds a schema migration when the version rises.
 * The constructor forwards the name and cursor factory unchanged. onUpgrade hands table creation
 * and dropping to the generated DaoMaster routines through a SchemaHelper listener.
 */
package com.selreno.hyt.wedate.dao.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanrivo.dao.DBBlacklistDao;
import com.lanrivo.dao.DBChatDao;
import com.lanrivo.dao.DBChatHistoryDao;
import com.lanrivo.dao.DBContactDao;
import com.lanrivo.dao.DBFriendApplyDao;
import com.lanrivo.dao.DBGroupChatHistoryDao;
import com.lanrivo.dao.DBGroupDao;
import com.lanrivo.dao.DBGroupMangerDao;
import com.lanrivo.dao.DBUserDao;
import com.lanrivo.dao.DBWYAideDao;
import com.lanrivo.dao.DBWyEvaluateDao;
import com.lanrivo.dao.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DaoOpenHelper extends DaoMaster.OpenHelper {

    public DaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The generated upgrade runs first, then the migration, which keeps the rows of every table.
        super.onUpgrade(db, oldVersion, newVersion);
        // The listener lets SchemaHelper call the generated drop and create code. The eleven DAO
        // classes listed after it are the tables handed to the migration, so a new entity must be
        // added to this list to be included.
        SchemaHelper.migrate(db, new SchemaHelper.SchemaListener() {
            @Override
            public void createAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void dropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, DBUserDao.class, DBChatDao.class, DBContactDao.class, DBGroupDao.class, DBBlacklistDao.class,
                DBFriendApplyDao.class, DBChatHistoryDao.class, DBGroupChatHistoryDao.class, DBGroupMangerDao.class,
                DBWYAideDao.class, DBWyEvaluateDao.class);
    }
}
