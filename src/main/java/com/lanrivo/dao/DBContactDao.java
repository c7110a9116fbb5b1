/*
 * Persists DBContact objects as rows of DBCONTACT through greenDAO's AbstractDao. Unlike the
 * integer-keyed tables, this one uses a String key taken from getPhone and stored in the UID
 * column. The two bindValues overloads write five parameters in column order, and readEntity reads
 * them back at the same offsets. readKey and getKey both point at that phone value. createTable
 * and dropTable act statically on a Database.
 */
package com.lanrivo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selreno.hyt.wedate.dao.DBContact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps phone contacts (DBContact) to table DBCONTACT, keyed by the phone number (column UID).
 */
public class DBContactDao extends AbstractDao<DBContact, String> {

    public static final String TABLENAME = "DBCONTACT";

    /**
     * uid has ordinal 2, so the key is the third column: cursor offset+2 and bind parameter 3.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", false, "_ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property uid = new Property(2, String.class, "uid", true, "UID");
        public final static Property flag = new Property(3, boolean.class, "flag", false, "FLAG");
        public final static Property matchUid = new Property(4, long.class, "matchUid", false, "MATCH_UID");
    }

    public DBContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS so that a second call does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UID is TEXT PRIMARY KEY, so unlike an INTEGER PRIMARY KEY it is not the rowid. SQLite
        // keeps a separate rowid alongside both UID and _ID.
        db.execSQL("CREATE TABLE " + constraint + "\"DBCONTACT\" (" + //
                "\"_ID\" INTEGER," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"UID\" TEXT PRIMARY KEY," + // 2: uid
                "\"FLAG\" INTEGER NOT NULL," + // 3: flag
                "\"MATCH_UID\" INTEGER NOT NULL);"); // 4: matchUid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBCONTACT\"";
        db.execSQL(sql);
    }

    /**
     * Clearing first means a null id, name or phone is stored as NULL rather than inheriting the
     * previous row's binding.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBContact entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // The phone number from getPhone goes into UID (parameter 3). FLAG stores isBlocked as 1
        // or 0, and MATCH_UID takes getCreateTime.
        String uid = entity.getPhone();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
        stmt.bindLong(4, entity.isBlocked() ? 1L: 0L);
        stmt.bindLong(5, entity.getCreateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBContact entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String uid = entity.getPhone();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
        stmt.bindLong(4, entity.isBlocked() ? 1L: 0L);
        stmt.bindLong(5, entity.getCreateTime());
    }

    /**
     * The key is read as a string from column offset+2. A NULL there gives a null key.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    public DBContact readEntity(Cursor cursor, int offset) {
        DBContact entity = new DBContact();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * setPhone reads the UID column, so a phone written by bindValues returns to the field getKey
     * uses. FLAG counts any nonzero short as true, and MATCH_UID goes to setCreateTime.
     */
    @Override
    public void readEntity(Cursor cursor, DBContact entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBlocked(cursor.getShort(offset + 3) != 0);
        entity.setCreateTime(cursor.getLong(offset + 4));
    }

    /**
     * The rowId passed in is SQLite's own row number, which is separate from the text key, so it
     * plays no part in the result.
     */
    @Override
    protected final String updateKeyAfterInsert(DBContact entity, long rowId) {
        // The key is the record's own uid, not the rowid.
        return getKey(entity);
    }

    @Override
    public String getKey(DBContact entity) {
        if(entity != null) {
            return entity.getPhone();
        } else {
            return null;
        }
    }

    /**
     * The result is false for a null entity and for a contact whose phone is null.
     */
    @Override
    public boolean hasKey(DBContact entity) {
        return getKey(entity) != null;
    }

    /**
     * Returning true lets the base class overwrite a loaded instance in place through the
     * three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
