/*
 * Persists DBConversation objects as rows of DBCHAT through greenDAO's AbstractDao, keyed by the
 * TARGET_ID column. Both bindValues overloads write sixteen parameters in column order, and
 * readEntity reads the same sixteen columns back at matching offsets. Several columns carry fields
 * whose names differ from the column names, so the mapping in bindValues and readEntity, not the
 * Properties names, tells where each field lives. createTable and dropTable are static helpers run
 * against a Database before or apart from DAO use. Column order, property ordinals, bind indexes
 * and cursor offsets must stay aligned.
 */
package com.lanrivo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selreno.hyt.wedate.dao.DBConversation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps conversation rows (DBConversation) to table DBCHAT, keyed by the target uid or gid.
 */
public class DBChatDao extends AbstractDao<DBConversation, Long> {

    public static final String TABLENAME = "DBCHAT";

    /**
     * targetId, lastMessageId and unread are boxed types and may be null. They are the only
     * numeric columns created without NOT NULL; every other numeric property is primitive.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", false, "_ID");
        public final static Property targetId = new Property(1, Long.class, "targetId", true, "TARGET_ID");
        public final static Property lastMessageId = new Property(2, Long.class, "lastMessageId", false, "LAST_MESSAGE_ID");
        public final static Property unread = new Property(3, Integer.class, "unread", false, "UNREAD");
        public final static Property lastTime = new Property(4, long.class, "lastTime", false, "LAST_TIME");
        public final static Property type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property name = new Property(6, String.class, "name", false, "NAME");
        public final static Property content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property digest = new Property(8, String.class, "digest", false, "DIGEST");
        public final static Property time = new Property(9, int.class, "time", false, "TIME");
        public final static Property top = new Property(10, boolean.class, "top", false, "TOP");
        public final static Property pinned = new Property(11, boolean.class, "pinned", false, "PINNED");
        public final static Property read = new Property(12, boolean.class, "read", false, "READ");
        public final static Property group = new Property(13, boolean.class, "group", false, "IS_GROUP");
        public final static Property badge = new Property(14, int.class, "badge", false, "BADGE");
        public final static Property mid = new Property(15, long.class, "mid", false, "MID");
    }

    public DBChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, making a repeat call a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TARGET_ID is INTEGER PRIMARY KEY and so becomes SQLite's rowid; _ID is an ordinary
        // column with no constraint. Columns marked NOT NULL are exactly those bound without a
        // null check.
        db.execSQL("CREATE TABLE " + constraint + "\"DBCHAT\" (" + //
                "\"_ID\" INTEGER," + // 0: id
                "\"TARGET_ID\" INTEGER PRIMARY KEY," + // 1: targetId
                "\"LAST_MESSAGE_ID\" INTEGER," + // 2: lastMessageId
                "\"UNREAD\" INTEGER," + // 3: unread
                "\"LAST_TIME\" INTEGER NOT NULL," + // 4: lastTime
                "\"TYPE\" INTEGER NOT NULL," + // 5: type
                "\"NAME\" TEXT," + // 6: name
                "\"CONTENT\" TEXT," + // 7: content
                "\"DIGEST\" TEXT," + // 8: digest
                "\"TIME\" INTEGER NOT NULL," + // 9: time
                "\"TOP\" INTEGER NOT NULL," + // 10: top
                "\"PINNED\" INTEGER NOT NULL," + // 11: pinned
                "\"READ\" INTEGER NOT NULL," + // 12: read
                "\"IS_GROUP\" INTEGER NOT NULL," + // 13: group
                "\"BADGE\" INTEGER NOT NULL," + // 14: badge
                "\"MID\" INTEGER NOT NULL);"); // 15: mid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBCHAT\"";
        db.execSQL(sql);
    }

    /**
     * Clearing first lets each of the five nullable fields that is null (id, targetId,
     * lastMessageId, unread and the strings) be skipped and stored as NULL. Without it, the reused
     * statement would carry the previous row's value.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBConversation entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A null targetId leaves parameter 2 unbound, so the insert writes NULL into the rowid
        // column and SQLite assigns the next rowid itself.
        Long targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindLong(2, targetId);
        }
        Long lastMessageId = entity.getLastMessageId();
        if (lastMessageId != null) {
            stmt.bindLong(3, lastMessageId);
        }
        Integer unread = entity.getUnread();
        if (unread != null) {
            stmt.bindLong(4, unread);
        }
        stmt.bindLong(5, entity.getLastTime());
        stmt.bindLong(6, entity.getType());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
        // The CONTENT column receives getAvatar and DIGEST receives getDraft. readEntity puts them
        // back with setAvatar and setDraft.
        String content = entity.getAvatar();
        if (content != null) {
            stmt.bindString(8, content);
        }
        String digest = entity.getDraft();
        if (digest != null) {
            stmt.bindString(9, digest);
        }
        // TIME takes getOrder. TOP, PINNED, READ and IS_GROUP take isMute, isPinned, isHidden and
        // isLocked as 1 or 0, and MID takes getSeq.
        stmt.bindLong(10, entity.getOrder());
        stmt.bindLong(11, entity.isMute() ? 1L: 0L);
        stmt.bindLong(12, entity.isPinned() ? 1L: 0L);
        stmt.bindLong(13, entity.isHidden() ? 1L: 0L);
        stmt.bindLong(14, entity.isLocked() ? 1L: 0L);
        stmt.bindLong(15, entity.getBadge());
        stmt.bindLong(16, entity.getSeq());
    }

    /**
     * This overload repeats the DatabaseStatement bindings for a plain Android SQLiteStatement.
     * The two must stay identical in index and source field.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBConversation entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindLong(2, targetId);
        }
        Long lastMessageId = entity.getLastMessageId();
        if (lastMessageId != null) {
            stmt.bindLong(3, lastMessageId);
        }
        Integer unread = entity.getUnread();
        if (unread != null) {
            stmt.bindLong(4, unread);
        }
        stmt.bindLong(5, entity.getLastTime());
        stmt.bindLong(6, entity.getType());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
        String content = entity.getAvatar();
        if (content != null) {
            stmt.bindString(8, content);
        }
        String digest = entity.getDraft();
        if (digest != null) {
            stmt.bindString(9, digest);
        }
        stmt.bindLong(10, entity.getOrder());
        stmt.bindLong(11, entity.isMute() ? 1L: 0L);
        stmt.bindLong(12, entity.isPinned() ? 1L: 0L);
        stmt.bindLong(13, entity.isHidden() ? 1L: 0L);
        stmt.bindLong(14, entity.isLocked() ? 1L: 0L);
        stmt.bindLong(15, entity.getBadge());
        stmt.bindLong(16, entity.getSeq());
    }

    /**
     * The key is the second column of this entity's block. For offset 0 that is cursor column 1,
     * and a NULL there gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    @Override
    public DBConversation readEntity(Cursor cursor, int offset) {
        DBConversation entity = new DBConversation();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Nullable columns are checked with isNull first because getLong and getInt return primitives
     * and cannot express NULL. Without the check, a missing unread count or lastMessageId would
     * come back as a number.
     */
    @Override
    public void readEntity(Cursor cursor, DBConversation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTargetId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLastMessageId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUnread(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLastTime(cursor.getLong(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDraft(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // TIME is read with getInt into setOrder and MID with getLong into setSeq. The four flags
        // count any nonzero short as true.
        entity.setOrder(cursor.getInt(offset + 9));
        entity.setMute(cursor.getShort(offset + 10) != 0);
        entity.setPinned(cursor.getShort(offset + 11) != 0);
        entity.setHidden(cursor.getShort(offset + 12) != 0);
        entity.setLocked(cursor.getShort(offset + 13) != 0);
        entity.setBadge(cursor.getInt(offset + 14));
        entity.setSeq(cursor.getLong(offset + 15));
    }

    /**
     * Because TARGET_ID is the rowid, inserting with targetId 7 gives rowId 7, the same value
     * getKey returns.
     */
    @Override
    protected final Long updateKeyAfterInsert(DBConversation entity, long rowId) {
        // The key is the record's own targetId, not the rowid.
        return getKey(entity);
    }

    /**
     * The result is null for a null entity and for an entity whose targetId is null.
     */
    @Override
    public Long getKey(DBConversation entity) {
        if(entity != null) {
            return entity.getTargetId();
        } else {
            return null;
        }
    }

    /**
     * The result is false both for a null entity and for a conversation with no targetId.
     */
    @Override
    public boolean hasKey(DBConversation entity) {
        return getKey(entity) != null;
    }

    /**
     * Returning true allows an already loaded instance to be refilled in place through the
     * three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
