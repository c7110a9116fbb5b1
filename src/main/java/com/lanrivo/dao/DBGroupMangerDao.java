/*
 * Stores GroupManagement records in the SQLite table DBGROUP_MANGER through greenDAO, using mid as
 * the primary key. The six columns keep one order across Properties, createTable, bindValues (slot
 * = column + 1) and readEntity (cursor position = offset + column). Only the record id, md and
 * data may be NULL, and data is stored as a BLOB.
 */
package com.lanrivo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selreno.hyt.wedate.dao.GroupManagement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps group invitation and apply notices (GroupManagement) to table DBGROUP_MANGER, keyed by the message id mid.
 */
public class DBGroupMangerDao extends AbstractDao<GroupManagement, Long> {

    public static final String TABLENAME = "DBGROUP_MANGER";

    /**
     * Only mid passes true as the fourth Property argument, which makes it the primary key. time
     * is declared int here, whereas the group table's time is a long.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", false, "_ID");
        public final static Property mid = new Property(1, long.class, "mid", true, "MID");
        public final static Property fid = new Property(2, long.class, "fid", false, "FID");
        public final static Property time = new Property(3, int.class, "time", false, "TIME");
        public final static Property md = new Property(4, String.class, "md", false, "MD");
        public final static Property data = new Property(5, byte[].class, "data", false, "DATA");
    }

    public DBGroupMangerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MID is INTEGER PRIMARY KEY, SQLite's rowid alias, so each row's rowid is its mid. With
        // ifNotExists false, creation fails if the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"DBGROUP_MANGER\" (" + //
                "\"_ID\" INTEGER," + // 0: id
                "\"MID\" INTEGER PRIMARY KEY," + // 1: mid
                "\"FID\" INTEGER NOT NULL," + // 2: fid
                "\"TIME\" INTEGER NOT NULL," + // 3: time
                "\"MD\" TEXT," + // 4: md
                "\"DATA\" BLOB);"); // 5: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBGROUP_MANGER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupManagement entity) {
        // md and data are skipped when null, so clearing first stops a reused statement from
        // keeping the previous record's values in slots 5 and 6. A skipped slot is written as
        // NULL.
        stmt.clearBindings();
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMid());
        stmt.bindLong(3, entity.getFid());
        stmt.bindLong(4, entity.getTime());
        String md = entity.getMd();
        if (md != null) {
            stmt.bindString(5, md);
        }
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(6, data);
        }
    }

    /**
     * Repeats the DatabaseStatement overload for SQLiteStatement, so both must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupManagement entity) {
        stmt.clearBindings();
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMid());
        stmt.bindLong(3, entity.getFid());
        stmt.bindLong(4, entity.getTime());
        String md = entity.getMd();
        if (md != null) {
            stmt.bindString(5, md);
        }
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(6, data);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 1 holds the key mid, while column 0 is the separate nullable record id.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    @Override
    public GroupManagement readEntity(Cursor cursor, int offset) {
        // Creates an empty record and delegates to the three-argument overload, keeping one
        // mapping for both read paths.
        GroupManagement entity = new GroupManagement();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupManagement entity, int offset) {
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.getLong(offset + 1));
        entity.setFid(cursor.getLong(offset + 2));
        entity.setTime(cursor.getInt(offset + 3));
        entity.setMd(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // A NULL DATA column becomes a null array, not an empty one.
        entity.setData(cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5));
    }

    /**
     * rowId is ignored and mid is returned unchanged; for example, a notice inserted with mid 7
     * has key 7.
     */
    @Override
    protected final Long updateKeyAfterInsert(GroupManagement entity, long rowId) {
        // The key is the record's own mid, not the rowid.
        return getKey(entity);
    }

    @Override
    public Long getKey(GroupManagement entity) {
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    /**
     * Returns false for a null entity, through getKey. Otherwise it returns true whenever getMid
     * yields a value.
     */
    @Override
    public boolean hasKey(GroupManagement entity) {
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
