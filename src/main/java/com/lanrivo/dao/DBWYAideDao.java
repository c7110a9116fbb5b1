/*
 * Maps DBWYAide entities to and from the DBWYAIDE SQLite table for greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an entity's sixteen values into an insert or
 * update statement, and readEntity rebuilds an entity from a cursor row. Four things follow the
 * same sequence: the column order in createTable, the Property ordinals, the bind slots (ordinal
 * plus one) and the cursor offsets (offset plus ordinal). A column that is added or moved must
 * therefore change all four together. The key is the nullable _id column; after an insert,
 * greenDAO passes the new row id to updateKeyAfterInsert, which writes it back onto the entity.
 */
package com.lanrivo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selreno.hyt.wedate.dao.DBWYAide;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps meetup assistant entries (DBWYAide) to table DBWYAIDE with a Long key.
 */
public class DBWYAideDao extends AbstractDao<DBWYAide, Long> {

    public static final String TABLENAME = "DBWYAIDE";

    /**
     * Column metadata used when building queries. Each Property's first argument is its ordinal,
     * which is also the cursor offset readEntity uses, and its last argument is the column name;
     * only id is marked as the primary key.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property updDate = new Property(2, int.class, "updDate", false, "UPD_DATE");
        public final static Property tmd = new Property(3, int.class, "tmd", false, "TMD");
        public final static Property msgId = new Property(4, long.class, "msgId", false, "MSG_ID");
        /**
         * The property from is stored in column FROM_UID, and to below is stored in TO_UID, so raw
         * SQL must use these column names.
         */
        public final static Property from = new Property(5, long.class, "from", false, "FROM_UID");
        public final static Property fromName = new Property(6, String.class, "fromName", false, "FROM_NAME");
        public final static Property to = new Property(7, long.class, "to", false, "TO_UID");
        public final static Property toName = new Property(8, String.class, "toName", false, "TO_NAME");
        public final static Property gId = new Property(9, long.class, "gId", false, "G_ID");
        public final static Property content = new Property(10, String.class, "content", false, "CONTENT");
        public final static Property visible = new Property(11, boolean.class, "visible", false, "VISIBLE");
        public final static Property ok = new Property(12, boolean.class, "ok", false, "OK");
        public final static Property level = new Property(13, int.class, "level", false, "LEVEL");
        public final static Property note = new Property(14, String.class, "note", false, "NOTE");
        public final static Property companion = new Property(15, int.class, "companion", false, "COMPANION");
    }

    public DBWYAideDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "DBWYAIDE" (...),
        // so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id and the four TEXT columns allow NULL; every other INTEGER column is NOT NULL,
        // which is why bindValues binds those slots unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "\"DBWYAIDE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"TYPE\" INTEGER NOT NULL," + // 1: type
                "\"UPD_DATE\" INTEGER NOT NULL," + // 2: updDate
                "\"TMD\" INTEGER NOT NULL," + // 3: tmd
                "\"MSG_ID\" INTEGER NOT NULL," + // 4: msgId
                "\"FROM_UID\" INTEGER NOT NULL," + // 5: from
                "\"FROM_NAME\" TEXT," + // 6: fromName
                "\"TO_UID\" INTEGER NOT NULL," + // 7: to
                "\"TO_NAME\" TEXT," + // 8: toName
                "\"G_ID\" INTEGER NOT NULL," + // 9: gId
                "\"CONTENT\" TEXT," + // 10: content
                "\"VISIBLE\" INTEGER NOT NULL," + // 11: visible
                "\"OK\" INTEGER NOT NULL," + // 12: ok
                "\"LEVEL\" INTEGER NOT NULL," + // 13: level
                "\"NOTE\" TEXT," + // 14: note
                "\"COMPANION\" INTEGER NOT NULL);"); // 15: companion
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite reports an error when the table is not there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBWYAIDE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBWYAide entity) {
        // Clearing first means a slot left unbound for a null value ends up NULL, not whatever an
        // earlier bind on this statement put there.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns a new rowid to the INTEGER PRIMARY KEY
        // column on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Slots follow the column order at ordinal plus one: slot 3 (UPD_DATE) takes getStatus,
        // slot 4 (TMD) takes getCount, slot 5 (MSG_ID) takes getTime and slot 6 (FROM_UID) takes
        // getCreateTime. readEntity reads the same offsets back into the matching setters.
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getCount());
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, entity.getCreateTime());
        // getName, getAvatar and getTitle feed FROM_NAME, TO_NAME and CONTENT; a null string is
        // left unbound and stored as NULL.
        String fromName = entity.getName();
        if (fromName != null) {
            stmt.bindString(7, fromName);
        }
        stmt.bindLong(8, entity.getUpdateTime());
        String toName = entity.getAvatar();
        if (toName != null) {
            stmt.bindString(9, toName);
        }
        stmt.bindLong(10, entity.getEndTime());
        String content = entity.getTitle();
        if (content != null) {
            stmt.bindString(11, content);
        }
        // Booleans are stored as 1 or 0 in NOT NULL INTEGER columns; readEntity turns any nonzero
        // value back into true.
        stmt.bindLong(12, entity.isVisible() ? 1L: 0L);
        stmt.bindLong(13, entity.isEnabled() ? 1L: 0L);
        stmt.bindLong(14, entity.getLevel());
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(15, note);
        }
        // getRank fills COMPANION, the last column.
        stmt.bindLong(16, entity.getRank());
    }

    /**
     * Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement. A
     * change to one overload must be made to the other, or the two paths write different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBWYAide entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getCount());
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, entity.getCreateTime());
        String fromName = entity.getName();
        if (fromName != null) {
            stmt.bindString(7, fromName);
        }
        stmt.bindLong(8, entity.getUpdateTime());
        String toName = entity.getAvatar();
        if (toName != null) {
            stmt.bindString(9, toName);
        }
        stmt.bindLong(10, entity.getEndTime());
        String content = entity.getTitle();
        if (content != null) {
            stmt.bindString(11, content);
        }
        stmt.bindLong(12, entity.isVisible() ? 1L: 0L);
        stmt.bindLong(13, entity.isEnabled() ? 1L: 0L);
        stmt.bindLong(14, entity.getLevel());
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(15, note);
        }
        stmt.bindLong(16, entity.getRank());
    }

    /**
     * Reads only the key, from the column at offset plus 0, giving null for a NULL _id; offset is
     * where this entity's columns start in the cursor row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a fresh entity and fills it through the three-argument readEntity, so all column
     * reading stays in one place.
     */
    @Override
    public DBWYAide readEntity(Cursor cursor, int offset) {
        DBWYAide entity = new DBWYAide();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBWYAide entity, int offset) {
        // Offsets are the bind slots minus one: offset+2 (UPD_DATE) goes to setStatus and offset+4
        // (MSG_ID) goes to setTime, mirroring bindValues. Nullable columns are checked with isNull
        // first, while NOT NULL columns are read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
        entity.setAvatar(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEndTime(cursor.getLong(offset + 9));
        entity.setTitle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // getShort(...) != 0 turns the stored flag back into a boolean; for example, a stored 1
        // gives true and 0 gives false.
        entity.setVisible(cursor.getShort(offset + 11) != 0);
        entity.setEnabled(cursor.getShort(offset + 12) != 0);
        entity.setLevel(cursor.getInt(offset + 13));
        entity.setNote(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRank(cursor.getInt(offset + 15));
    }

    /**
     * Called after an insert with the new row id, say 42; it stores 42 on the entity so later
     * updates and deletes find the row, and returns 42 as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(DBWYAide entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity yields a null key rather than an exception. hasKey builds on this, so both a
     * null entity and one without an id count as having no key.
     */
    @Override
    public Long getKey(DBWYAide entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBWYAide entity) {
        return getKey(entity) != null;
    }

    /**
     * Returning true lets greenDAO update existing rows of this table, not only insert and delete
     * them.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
