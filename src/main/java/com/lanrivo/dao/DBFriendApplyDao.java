/*
 * Persists ChatSession objects as rows of DBFRIEND_APPLY through greenDAO's AbstractDao, keyed by
 * the APPLY_ID column. The columns are filled from ChatSession fields with different names:
 * getRecordId, getTime, getTitle, getContent, getType, getUnread and getPriority go to _ID through
 * READ in order. readEntity reverses that mapping at the same offsets. getKey and readKey both
 * refer to the APPLY_ID value. Column order, property ordinals, bind indexes and cursor offsets
 * must change together.
 */
package com.lanrivo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selreno.hyt.wedate.dao.ChatSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps friend applications (ChatSession) to table DBFRIEND_APPLY, keyed by the applicant's uid (applyId).
 */
public class DBFriendApplyDao extends AbstractDao<ChatSession, Long> {

    public static final String TABLENAME = "DBFRIEND_APPLY";

    /**
     * applyId is declared long.class and bound without a null check. Every column except _ID, NAME
     * and AVATAR is NOT NULL.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", false, "_ID");
        public final static Property applyId = new Property(1, long.class, "applyId", true, "APPLY_ID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property gender = new Property(4, int.class, "gender", false, "GENDER");
        public final static Property birthday = new Property(5, int.class, "birthday", false, "BIRTHDAY");
        public final static Property read = new Property(6, int.class, "read", false, "READ");
    }

    public DBFriendApplyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists turns this into CREATE TABLE IF NOT EXISTS, so repeating it is harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBFRIEND_APPLY\" (" + //
                "\"_ID\" INTEGER," + // 0: id
                "\"APPLY_ID\" INTEGER PRIMARY KEY," + // 1: applyId
                "\"NAME\" TEXT," + // 2: name
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"GENDER\" INTEGER NOT NULL," + // 4: gender
                "\"BIRTHDAY\" INTEGER NOT NULL," + // 5: birthday
                "\"READ\" INTEGER NOT NULL);"); // 6: read
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBFRIEND_APPLY\"";
        db.execSQL(sql);
    }

    /**
     * Clearing first lets a null record id, title or content be skipped and stored as NULL instead
     * of the previous row's value.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatSession entity) {
        stmt.clearBindings();
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // APPLY_ID, the primary key, takes getTime. NAME and AVATAR take getTitle and getContent.
        stmt.bindLong(2, entity.getTime());
        String name = entity.getTitle();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String avatar = entity.getContent();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        // GENDER, BIRTHDAY and READ take getType, getUnread and getPriority with no null checks,
        // matching their NOT NULL columns.
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getUnread());
        stmt.bindLong(7, entity.getPriority());
    }

    /**
     * This overload mirrors the DatabaseStatement bindings for a plain Android SQLiteStatement.
     * Both must use the same indexes and getters.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatSession entity) {
        stmt.clearBindings();
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
        String name = entity.getTitle();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String avatar = entity.getContent();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getUnread());
        stmt.bindLong(7, entity.getPriority());
    }

    /**
     * The key is the column after offset. At offset 0 that is APPLY_ID at cursor column 1.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    @Override
    public ChatSession readEntity(Cursor cursor, int offset) {
        ChatSession entity = new ChatSession();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * setTime reads APPLY_ID at offset+1, so the key written by bindValues returns to the same
     * field getKey reads. setRecordId is the only numeric setter given null.
     */
    @Override
    public void readEntity(Cursor cursor, ChatSession entity, int offset) {
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setUnread(cursor.getInt(offset + 5));
        entity.setPriority(cursor.getInt(offset + 6));
    }

    /**
     * APPLY_ID is INTEGER PRIMARY KEY and thus the rowid. An application whose getTime is 1001
     * inserts with rowId 1001, the value getKey returns.
     */
    @Override
    protected final Long updateKeyAfterInsert(ChatSession entity, long rowId) {
        // The key is the record's own applyId, not the rowid.
        return getKey(entity);
    }

    /**
     * The key comes from getTime, the same value bound to APPLY_ID. A null entity gives null.
     */
    @Override
    public Long getKey(ChatSession entity) {
        if(entity != null) {
            return entity.getTime();
        } else {
            return null;
        }
    }

    /**
     * The result is false for a null entity. Otherwise it depends on what getTime returns.
     */
    @Override
    public boolean hasKey(ChatSession entity) {
        return getKey(entity) != null;
    }

    /**
     * Returning true allows in-place refresh of a loaded instance through the three-argument
     * readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
