package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

import com.lanrivo.dao.DaoMaster;
import com.lanrivo.dao.DaoSession;

import org.greenrobot.greendao.database.Database;

/**
 * Holds the one open database file and its greenDAO session for every store. Stores open it in
 * their constructor and close it in close(); the file is closed when the last store closes.
 */
public class DatabaseManager {
    private static DatabaseManager instance;

    private DaoOpenHelper helper;
    private String name;
    private Database database;
    private DaoSession daoSession;
    private int openCount;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * Points the manager at the file dbName. While stores still hold the current file open, the
     * same name keeps it; another name, or no open store, starts over on the new file.
     */
    public synchronized void init(Context context, String dbName) {
        if (helper != null && dbName.equals(name) && openCount > 0) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        helper = new DaoOpenHelper(context.getApplicationContext(), dbName, null);
        name = dbName;
        database = null;
        daoSession = null;
    }

    public synchronized Database openDatabase() {
        openCount++;
        if (database == null) {
            database = helper.getWritableDb();
            daoSession = new DaoMaster(database).newSession();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0 && helper != null) {
            helper.close();
            database = null;
            daoSession = null;
        }
    }

    public synchronized DaoSession getDaoSession() {
        return daoSession;
    }
}
