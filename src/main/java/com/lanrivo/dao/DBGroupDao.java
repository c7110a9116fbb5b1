/*
 * Stores GroupInfo objects in the SQLite table DBGROUP through greenDAO's AbstractDao, using the
 * group id gid as the primary key. Four places describe the same 18 columns and must agree: the
 * Properties ordinals, the column order in createTable, the bind slots in bindValues and the
 * cursor positions in readEntity. A column at ordinal n is bound at slot n + 1 and read at offset
 * + n. On write, bindValues copies an entity into a statement; on read, readEntity copies a cursor
 * row back into an entity. The member id list goes both ways as text through the one shared
 * membersConverter.
 */
package com.lanrivo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.LongListConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps groups (GroupInfo) to table DBGROUP, keyed by the group id gid.
 */
public class DBGroupDao extends AbstractDao<GroupInfo, Long> {

    public static final String TABLENAME = "DBGROUP";

    /**
     * Each Property's first argument is its column position, which must match createTable,
     * bindValues and readEntity. Only groupId passes true as the fourth argument, and that marks
     * it as the primary key. The groupId property is filled from getGid and setGid.
     */
    public static class Properties {
        /**
         * id maps to _ID, a plain nullable INTEGER filled from getRecordId. It plays no part in
         * finding rows.
         */
        public final static Property id = new Property(0, Long.class, "id", false, "_ID");
        public final static Property groupId = new Property(1, long.class, "groupId", true, "GROUP_ID");
        public final static Property ownerId = new Property(2, long.class, "ownerId", false, "OWNER_ID");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property note = new Property(4, String.class, "note", false, "NOTE");
        public final static Property pinyin = new Property(5, String.class, "pinyin", false, "PINYIN");
        public final static Property avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        public final static Property mute = new Property(7, boolean.class, "mute", false, "MUTE");
        public final static Property top = new Property(8, boolean.class, "top", false, "TOP");
        public final static Property time = new Property(9, long.class, "time", false, "TIME");
        public final static Property count = new Property(10, int.class, "count", false, "COUNT");
        public final static Property type = new Property(11, int.class, "type", false, "TYPE");
        public final static Property joinType = new Property(12, int.class, "joinType", false, "JOIN_TYPE");
        public final static Property save = new Property(13, boolean.class, "save", false, "SAVE");
        public final static Property dismiss = new Property(14, boolean.class, "dismiss", false, "DISMISS");
        public final static Property out = new Property(15, boolean.class, "out", false, "OUT");
        /**
         * members is a List<Long> on the entity but a TEXT column in the table, and
         * membersConverter translates between the two.
         */
        public final static Property members = new Property(16, String.class, "members", false, "MEMBERS");
        public final static Property local = new Property(17, boolean.class, "local", false, "LOCAL");
    }

    /**
     * Both bindValues overloads and readEntity use this one converter, so a list written through
     * it is read back through the same conversion.
     */
    private final LongListConverter membersConverter = new LongListConverter();

    public DBGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if DBGROUP already exists. With true, an
        // existing table is kept as it is, even if its columns differ.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GROUP_ID is declared INTEGER PRIMARY KEY, which SQLite treats as an alias for the rowid,
        // so each row's rowid equals its group id.
        db.execSQL("CREATE TABLE " + constraint + "\"DBGROUP\" (" + //
                "\"_ID\" INTEGER," + // 0: id
                "\"GROUP_ID\" INTEGER PRIMARY KEY," + // 1: groupId
                "\"OWNER_ID\" INTEGER NOT NULL," + // 2: ownerId
                "\"NAME\" TEXT," + // 3: name
                "\"NOTE\" TEXT," + // 4: note
                "\"PINYIN\" TEXT," + // 5: pinyin
                "\"AVATAR\" TEXT," + // 6: avatar
                "\"MUTE\" INTEGER NOT NULL," + // 7: mute
                "\"TOP\" INTEGER NOT NULL," + // 8: top
                "\"TIME\" INTEGER NOT NULL," + // 9: time
                "\"COUNT\" INTEGER NOT NULL," + // 10: count
                "\"TYPE\" INTEGER NOT NULL," + // 11: type
                "\"JOIN_TYPE\" INTEGER NOT NULL," + // 12: joinType
                "\"SAVE\" INTEGER NOT NULL," + // 13: save
                "\"DISMISS\" INTEGER NOT NULL," + // 14: dismiss
                "\"OUT\" INTEGER NOT NULL," + // 15: out
                "\"MEMBERS\" TEXT," + // 16: members
                "\"LOCAL\" INTEGER NOT NULL);"); // 17: local
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBGROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupInfo entity) {
        // Null fields are skipped rather than bound, and a skipped slot is written as NULL.
        // Clearing first stops a reused statement from keeping the previous entity's value in such
        // a slot.
        stmt.clearBindings();
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getGid());
        stmt.bindLong(3, entity.getOwnerId());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(6, pinyin);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
        // Booleans are stored as 1 or 0, and readEntity reads any nonzero value back as true.
        stmt.bindLong(8, entity.isMute() ? 1L: 0L);
        stmt.bindLong(9, entity.isTop() ? 1L: 0L);
        stmt.bindLong(10, entity.getTime());
        stmt.bindLong(11, entity.getMemberCount());
        stmt.bindLong(12, entity.getType());
        stmt.bindLong(13, entity.getJoinType());
        stmt.bindLong(14, entity.isSave() ? 1L: 0L);
        stmt.bindLong(15, entity.isDismiss() ? 1L: 0L);
        stmt.bindLong(16, entity.isOut() ? 1L: 0L);
        // A null list leaves MEMBERS as NULL, which readEntity turns back into null, not an empty
        // list. A non-null list is stored as the converter's string.
        List<Long> members = entity.getMembers();
        if (members != null) {
            stmt.bindString(17, membersConverter.convertToDatabaseValue(members));
        }
        stmt.bindLong(18, entity.isLocal() ? 1L: 0L);
    }

    /**
     * Repeats the DatabaseStatement overload for Android's SQLiteStatement, so any column change
     * must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupInfo entity) {
        stmt.clearBindings();
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getGid());
        stmt.bindLong(3, entity.getOwnerId());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(6, pinyin);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
        stmt.bindLong(8, entity.isMute() ? 1L: 0L);
        stmt.bindLong(9, entity.isTop() ? 1L: 0L);
        stmt.bindLong(10, entity.getTime());
        stmt.bindLong(11, entity.getMemberCount());
        stmt.bindLong(12, entity.getType());
        stmt.bindLong(13, entity.getJoinType());
        stmt.bindLong(14, entity.isSave() ? 1L: 0L);
        stmt.bindLong(15, entity.isDismiss() ? 1L: 0L);
        stmt.bindLong(16, entity.isOut() ? 1L: 0L);
        List<Long> members = entity.getMembers();
        if (members != null) {
            stmt.bindString(17, membersConverter.convertToDatabaseValue(members));
        }
        stmt.bindLong(18, entity.isLocal() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset + 1 (GROUP_ID), because offset + 0 holds the separate _ID
        // record id.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    @Override
    public GroupInfo readEntity(Cursor cursor, int offset) {
        // Creates an empty GroupInfo and fills it through the three-argument overload, so both
        // read paths share one column mapping.
        GroupInfo entity = new GroupInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupInfo entity, int offset) {
        // offset is where this table's columns begin in the cursor row, so the mapping still works
        // when other columns come first. Nullable columns are checked with isNull so that SQL NULL
        // becomes Java null.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGid(cursor.getLong(offset + 1));
        entity.setOwnerId(cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPinyin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // getShort(...) != 0 reads back the 1 or 0 that bindValues stored. A stored 2 would also
        // read as true.
        entity.setMute(cursor.getShort(offset + 7) != 0);
        entity.setTop(cursor.getShort(offset + 8) != 0);
        entity.setTime(cursor.getLong(offset + 9));
        entity.setMemberCount(cursor.getInt(offset + 10));
        entity.setType(cursor.getInt(offset + 11));
        entity.setJoinType(cursor.getInt(offset + 12));
        entity.setSave(cursor.getShort(offset + 13) != 0);
        entity.setDismiss(cursor.getShort(offset + 14) != 0);
        entity.setOut(cursor.getShort(offset + 15) != 0);
        entity.setMembers(cursor.isNull(offset + 16) ? null : membersConverter.convertToEntityProperty(cursor.getString(offset + 16)));
        entity.setLocal(cursor.getShort(offset + 17) != 0);
    }

    /**
     * rowId is ignored and the entity is left unchanged; the result is just its gid. For example,
     * inserting a group with gid 1001 gives key 1001, which is also the value the rowid alias
     * receives.
     */
    @Override
    protected final Long updateKeyAfterInsert(GroupInfo entity, long rowId) {
        // The key is the record's own groupId, not the rowid.
        return getKey(entity);
    }

    @Override
    public Long getKey(GroupInfo entity) {
        if(entity != null) {
            return entity.getGid();
        } else {
            return null;
        }
    }

    /**
     * Returns false for a null entity, through getKey. Otherwise it returns true whenever getGid
     * yields a value.
     */
    @Override
    public boolean hasKey(GroupInfo entity) {
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
