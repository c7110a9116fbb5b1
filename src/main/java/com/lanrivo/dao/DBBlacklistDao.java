/*
 * Persists DBFriend objects as rows of DBBLACKLIST through greenDAO's AbstractDao, with the UID
 * column as primary key. Writes go through one of the two bindValues overloads, which put fields
 * into statement parameters in column order. Reads come back through readEntity at the same
 * positions, and readKey and getKey supply the key the base class works with. createTable and
 * dropTable are static and act on a Database directly, so the table must exist before any DAO
 * instance queries it. The Properties ordinals, the CREATE TABLE column order, the bind indexes
 * (ordinal plus one) and the cursor offsets must all change together.
 */
package com.lanrivo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selreno.hyt.wedate.dao.DBFriend;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps blacklist rows (DBFriend) to table DBBLACKLIST, keyed by the blocked user's uid. DBFriend keeps the avatar in note and the note in avatar.
 */
public class DBBlacklistDao extends AbstractDao<DBFriend, Long> {

    public static final String TABLENAME = "DBBLACKLIST";

    /**
     * Each Property's first argument is its column position, so uid (ordinal 1) is read at cursor
     * offset+1 and bound to parameter 2. The fourth argument, true only for uid, marks it as the
     * primary key.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", false, "_ID");
        public final static Property uid = new Property(1, long.class, "uid", true, "UID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property note = new Property(4, String.class, "note", false, "NOTE");
        public final static Property gender = new Property(5, int.class, "gender", false, "GENDER");
        public final static Property age = new Property(6, int.class, "age", false, "AGE");
        public final static Property verified = new Property(7, boolean.class, "verified", false, "VERIFIED");
    }

    public DBBlacklistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBBLACKLIST\" (" + //
                "\"_ID\" INTEGER," + // 0: id
                "\"UID\" INTEGER PRIMARY KEY," + // 1: uid
                "\"NAME\" TEXT," + // 2: name
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"NOTE\" TEXT," + // 4: note
                "\"GENDER\" INTEGER NOT NULL," + // 5: gender
                "\"AGE\" INTEGER NOT NULL," + // 6: age
                "\"VERIFIED\" INTEGER NOT NULL);"); // 7: verified
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBBLACKLIST\"";
        db.execSQL(sql);
    }

    /**
     * The statement is reused across rows, so bindings are cleared first. A null id, name or
     * string field is then skipped and goes in as NULL rather than keeping the previous row's
     * value.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBFriend entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUid());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // The AVATAR parameter (4) takes getNote and the NOTE parameter (5) takes getAvatar.
        // readEntity reverses this with setNote from offset 3 and setAvatar from offset 4, so a
        // round trip returns each value to the field it came from.
        String avatar = entity.getNote();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        String note = entity.getAvatar();
        if (note != null) {
            stmt.bindString(5, note);
        }
        stmt.bindLong(6, entity.getGender());
        // The AGE column is filled from getCount and read back with setCount. verified is stored
        // as 1 or 0.
        stmt.bindLong(7, entity.getCount());
        stmt.bindLong(8, entity.isVerified() ? 1L: 0L);
    }

    /**
     * This overload does the same binding as the DatabaseStatement one, but for a plain Android
     * SQLiteStatement. A change to either overload must be made to both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBFriend entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUid());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String avatar = entity.getNote();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        String note = entity.getAvatar();
        if (note != null) {
            stmt.bindString(5, note);
        }
        stmt.bindLong(6, entity.getGender());
        stmt.bindLong(7, entity.getCount());
        stmt.bindLong(8, entity.isVerified() ? 1L: 0L);
    }

    /**
     * offset is where this entity's first column sits in the cursor. With offset 0 the key is
     * column 1; with offset 5 it is column 6.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    @Override
    public DBFriend readEntity(Cursor cursor, int offset) {
        DBFriend entity = new DBFriend();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Fills an existing instance, which the two-argument readEntity builds on. VERIFIED is read as
     * a short, and any nonzero value counts as true.
     */
    @Override
    public void readEntity(Cursor cursor, DBFriend entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNote(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.getInt(offset + 5));
        entity.setCount(cursor.getInt(offset + 6));
        entity.setVerified(cursor.getShort(offset + 7) != 0);
    }

    /**
     * UID is INTEGER PRIMARY KEY and so is SQLite's rowid. A successful insert with uid 42
     * therefore reports rowId 42, the same value getKey returns.
     */
    @Override
    protected final Long updateKeyAfterInsert(DBFriend entity, long rowId) {
        // The key is the record's own uid, not the rowid.
        return getKey(entity);
    }

    @Override
    public Long getKey(DBFriend entity) {
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /**
     * A null entity yields false. For any other entity the result rests only on what getUid
     * returns.
     */
    @Override
    public boolean hasKey(DBFriend entity) {
        return getKey(entity) != null;
    }

    /**
     * Returning true lets the base class overwrite an already loaded instance in place through the
     * three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
