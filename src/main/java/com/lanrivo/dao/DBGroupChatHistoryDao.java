/*
 * Persists Contact objects as rows of DBGROUP_CHAT_HISTORY through greenDAO's AbstractDao, keyed
 * by the MID column, which is filled from getContactId. Both bindValues overloads fill eleven
 * parameters in column order from Contact getters. readEntity reads them back into the matching
 * setters at the same offsets. readKey and getKey supply the MID value as the key. Property
 * ordinals, CREATE TABLE order, bind indexes and cursor offsets must stay aligned.
 */
package com.lanrivo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selreno.hyt.wedate.dao.Contact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps group messages (Contact) to table DBGROUP_CHAT_HISTORY, keyed by the message id mid.
 */
public class DBGroupChatHistoryDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "DBGROUP_CHAT_HISTORY";

    /**
     * Only id, mid, data and md are nullable. The other properties are primitives and map to NOT
     * NULL columns.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", false, "_ID");
        public final static Property mid = new Property(1, Long.class, "mid", true, "MID");
        public final static Property groupId = new Property(2, long.class, "groupId", false, "GROUP_ID");
        public final static Property fid = new Property(3, long.class, "fid", false, "FID");
        public final static Property mt = new Property(4, int.class, "mt", false, "MT");
        public final static Property level = new Property(5, int.class, "level", false, "LEVEL");
        public final static Property blocked = new Property(6, boolean.class, "blocked", false, "BLOCKED");
        public final static Property tm = new Property(7, int.class, "tm", false, "TM");
        public final static Property data = new Property(8, String.class, "data", false, "DATA");
        public final static Property md = new Property(9, String.class, "md", false, "MD");
        public final static Property success = new Property(10, boolean.class, "success", false, "SUCCESS");
    }

    public DBGroupChatHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS so that calling this on an existing table does not throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MID is INTEGER PRIMARY KEY, making it SQLite's rowid; _ID is a plain column.
        db.execSQL("CREATE TABLE " + constraint + "\"DBGROUP_CHAT_HISTORY\" (" + //
                "\"_ID\" INTEGER," + // 0: id
                "\"MID\" INTEGER PRIMARY KEY," + // 1: mid
                "\"GROUP_ID\" INTEGER NOT NULL," + // 2: groupId
                "\"FID\" INTEGER NOT NULL," + // 3: fid
                "\"MT\" INTEGER NOT NULL," + // 4: mt
                "\"LEVEL\" INTEGER NOT NULL," + // 5: level
                "\"BLOCKED\" INTEGER NOT NULL," + // 6: blocked
                "\"TM\" INTEGER NOT NULL," + // 7: tm
                "\"DATA\" TEXT," + // 8: data
                "\"MD\" TEXT," + // 9: md
                "\"SUCCESS\" INTEGER NOT NULL);"); // 10: success
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBGROUP_CHAT_HISTORY\"";
        db.execSQL(sql);
    }

    /**
     * Clearing first makes each skipped null field go in as NULL instead of the previous row's
     * binding. _ID takes getUserId.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Contact entity) {
        stmt.clearBindings();
        Long id = entity.getUserId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // MID takes getContactId. When that is null, parameter 2 stays unbound and SQLite assigns
        // the rowid on insert.
        Long mid = entity.getContactId();
        if (mid != null) {
            stmt.bindLong(2, mid);
        }
        // GROUP_ID, FID, MT and LEVEL take getCreateTime, getUpdateTime, getStatus and getLevel.
        // BLOCKED stores isBlocked as 1 or 0, and TM takes getSource.
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getUpdateTime());
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getLevel());
        stmt.bindLong(7, entity.isBlocked() ? 1L: 0L);
        stmt.bindLong(8, entity.getSource());
        // DATA and MD hold getRemark and getAlias and are stored as NULL when those are null.
        // SUCCESS stores isStarred as 1 or 0.
        String data = entity.getRemark();
        if (data != null) {
            stmt.bindString(9, data);
        }
        String md = entity.getAlias();
        if (md != null) {
            stmt.bindString(10, md);
        }
        stmt.bindLong(11, entity.isStarred() ? 1L: 0L);
    }

    /**
     * This overload repeats the DatabaseStatement bindings for a plain Android SQLiteStatement.
     * Both must keep the same indexes and getters.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Contact entity) {
        stmt.clearBindings();
        Long id = entity.getUserId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long mid = entity.getContactId();
        if (mid != null) {
            stmt.bindLong(2, mid);
        }
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getUpdateTime());
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getLevel());
        stmt.bindLong(7, entity.isBlocked() ? 1L: 0L);
        stmt.bindLong(8, entity.getSource());
        String data = entity.getRemark();
        if (data != null) {
            stmt.bindString(9, data);
        }
        String md = entity.getAlias();
        if (md != null) {
            stmt.bindString(10, md);
        }
        stmt.bindLong(11, entity.isStarred() ? 1L: 0L);
    }

    /**
     * The key is read from the column after offset. For offset 2 that is cursor column 3.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        Contact entity = new Contact();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Each setter mirrors the getter used for the same column in bindValues, so a stored Contact
     * reads back field for field. BLOCKED and SUCCESS count any nonzero short as true.
     */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContactId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setUpdateTime(cursor.getLong(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setLevel(cursor.getInt(offset + 5));
        entity.setBlocked(cursor.getShort(offset + 6) != 0);
        entity.setSource(cursor.getInt(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAlias(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStarred(cursor.getShort(offset + 10) != 0);
    }

    /**
     * Since MID is the rowid, a Contact with contactId 55 inserts with rowId 55, the value getKey
     * returns.
     */
    @Override
    protected final Long updateKeyAfterInsert(Contact entity, long rowId) {
        // The key is the record's own mid, not the rowid.
        return getKey(entity);
    }

    /**
     * The key is getContactId, the value bound to MID. It is null for a null entity or a null
     * contactId.
     */
    @Override
    public Long getKey(Contact entity) {
        if(entity != null) {
            return entity.getContactId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Contact entity) {
        return getKey(entity) != null;
    }

    /**
     * Returning true lets the base class refill an existing instance in place via the
     * three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
