/*
 * Persists DBChatHistory objects as rows of DBCHAT_HISTORY through greenDAO's AbstractDao, keyed
 * by the MID column. Writes go through the two bindValues overloads, which fill ten parameters in
 * column order. Reads come back through readEntity at the same offsets, and readKey and getKey
 * expose mid as the key. createTable and dropTable run statically on a Database and name the same
 * table as TABLENAME. Property ordinals, column order, bind indexes and cursor offsets must stay
 * in step.
 */
package com.lanrivo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selreno.hyt.wedate.dao.DBChatHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps one-to-one messages (DBChatHistory) to table DBCHAT_HISTORY, keyed by the message id mid.
 */
public class DBChatHistoryDao extends AbstractDao<DBChatHistory, Long> {

    public static final String TABLENAME = "DBCHAT_HISTORY";

    /**
     * The from and to properties map to the FROM_UID and TO_UID columns. Only id, mid, data and
     * digest are nullable; all other properties are primitives.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", false, "_ID");
        public final static Property mid = new Property(1, Long.class, "mid", true, "MID");
        public final static Property from = new Property(2, long.class, "from", false, "FROM_UID");
        public final static Property to = new Property(3, long.class, "to", false, "TO_UID");
        public final static Property type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property read = new Property(5, boolean.class, "read", false, "READ");
        public final static Property time = new Property(6, int.class, "time", false, "TIME");
        public final static Property data = new Property(7, String.class, "data", false, "DATA");
        public final static Property digest = new Property(8, String.class, "digest", false, "DIGEST");
        public final static Property success = new Property(9, boolean.class, "success", false, "SUCCESS");
    }

    public DBChatHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so calling this on a database that already has the table
        // does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MID is INTEGER PRIMARY KEY and therefore SQLite's rowid. If mid is null on insert,
        // SQLite assigns it.
        db.execSQL("CREATE TABLE " + constraint + "\"DBCHAT_HISTORY\" (" + //
                "\"_ID\" INTEGER," + // 0: id
                "\"MID\" INTEGER PRIMARY KEY," + // 1: mid
                "\"FROM_UID\" INTEGER NOT NULL," + // 2: from
                "\"TO_UID\" INTEGER NOT NULL," + // 3: to
                "\"TYPE\" INTEGER NOT NULL," + // 4: type
                "\"READ\" INTEGER NOT NULL," + // 5: read
                "\"TIME\" INTEGER NOT NULL," + // 6: time
                "\"DATA\" TEXT," + // 7: data
                "\"DIGEST\" TEXT," + // 8: digest
                "\"SUCCESS\" INTEGER NOT NULL);"); // 9: success
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBCHAT_HISTORY\"";
        db.execSQL(sql);
    }

    /**
     * Clearing first makes a skipped null id, mid, data or digest go in as NULL instead of keeping
     * the previous row's value on the reused statement.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBChatHistory entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long mid = entity.getMid();
        if (mid != null) {
            stmt.bindLong(2, mid);
        }
        // FROM_UID, TO_UID, TYPE and TIME take getFromId, getToId, getMessageType and getTimestamp
        // without null checks. READ and SUCCESS store isRead and isSented as 1 or 0.
        stmt.bindLong(3, entity.getFromId());
        stmt.bindLong(4, entity.getToId());
        stmt.bindLong(5, entity.getMessageType());
        stmt.bindLong(6, entity.isRead() ? 1L: 0L);
        stmt.bindLong(7, entity.getTimestamp());
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(8, data);
        }
        String digest = entity.getDigest();
        if (digest != null) {
            stmt.bindString(9, digest);
        }
        stmt.bindLong(10, entity.isSented() ? 1L: 0L);
    }

    /**
     * This overload repeats the DatabaseStatement bindings for a plain Android SQLiteStatement.
     * Any change to one must be mirrored in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBChatHistory entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long mid = entity.getMid();
        if (mid != null) {
            stmt.bindLong(2, mid);
        }
        stmt.bindLong(3, entity.getFromId());
        stmt.bindLong(4, entity.getToId());
        stmt.bindLong(5, entity.getMessageType());
        stmt.bindLong(6, entity.isRead() ? 1L: 0L);
        stmt.bindLong(7, entity.getTimestamp());
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(8, data);
        }
        String digest = entity.getDigest();
        if (digest != null) {
            stmt.bindString(9, digest);
        }
        stmt.bindLong(10, entity.isSented() ? 1L: 0L);
    }

    /**
     * The key sits one column after offset. With offset 4 it is cursor column 5, and a NULL there
     * yields a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    @Override
    public DBChatHistory readEntity(Cursor cursor, int offset) {
        DBChatHistory entity = new DBChatHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * TIME comes back through getInt into setTimestamp. A message stored with READ 1 reads back as
     * true, since any nonzero short counts as true; SUCCESS is handled the same way.
     */
    @Override
    public void readEntity(Cursor cursor, DBChatHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFromId(cursor.getLong(offset + 2));
        entity.setToId(cursor.getLong(offset + 3));
        entity.setMessageType(cursor.getInt(offset + 4));
        entity.setRead(cursor.getShort(offset + 5) != 0);
        entity.setTimestamp(cursor.getInt(offset + 6));
        entity.setData(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDigest(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSented(cursor.getShort(offset + 9) != 0);
    }

    /**
     * Since MID is the rowid, inserting a message with mid 3001 yields rowId 3001, the value
     * getKey returns.
     */
    @Override
    protected final Long updateKeyAfterInsert(DBChatHistory entity, long rowId) {
        // The key is the record's own mid, not the rowid.
        return getKey(entity);
    }

    /**
     * The result is null for a null entity or for a message whose mid is null.
     */
    @Override
    public Long getKey(DBChatHistory entity) {
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBChatHistory entity) {
        return getKey(entity) != null;
    }

    /**
     * Returning true lets the base class refresh an existing instance in place via the
     * three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
