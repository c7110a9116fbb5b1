/*
 * Maps Profile objects to rows of the DBWY_EVALUATE table for greenDAO. createTable and dropTable
 * manage the schema, the two bindValues overloads copy an entity into a prepared statement, and
 * readKey and both readEntity overloads build an entity back from a cursor row. All of them share
 * one column order: Properties ordinals, CREATE TABLE order, bind index (ordinal plus one) and
 * cursor position (offset plus ordinal), so adding or moving a column means changing every one.
 * The one tags converter writes a string list as TEXT and parses it back.
 */
package com.lanrivo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selreno.hyt.wedate.dao.Profile;
import com.selreno.hyt.wedate.dao.StringListConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBWyEvaluateDao extends AbstractDao<Profile, Long> {

    public static final String TABLENAME = "DBWY_EVALUATE";

    /**
     * Ordinals are the zero-based column positions that readEntity adds to its offset; the column
     * names match createTable, and only _id is marked as the primary key.
     */
    public static class Properties {
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property uidProperty = new Property(1, long.class, "uid", false, "UID");
        public final static Property gidProperty = new Property(2, long.class, "gid", false, "GID");
        public final static Property nameProperty = new Property(3, String.class, "name", false, "NAME");
        public final static Property noteProperty = new Property(4, String.class, "note", false, "NOTE");
        public final static Property genderProperty = new Property(5, int.class, "gender", false, "GENDER");
        public final static Property birthdayProperty = new Property(6, int.class, "birthday", false, "BIRTHDAY");
        public final static Property avatarProperty = new Property(7, String.class, "avatar", false, "AVATAR");
        public final static Property handleProperty = new Property(8, boolean.class, "handle", false, "HANDLE");
        public final static Property approvalProperty = new Property(9, boolean.class, "approval", false, "APPROVAL");
        public final static Property tagsProperty = new Property(10, String.class, "tags", false, "TAGS");
    }

    /**
     * One converter per DAO instance, shared by both bindValues and both readEntity overloads; a
     * NULL TAGS column is read back as a null list without calling it.
     */
    private final StringListConverter tagsConverter = new StringListConverter();


    public DBWyEvaluateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left untouched; with false, creating over an
        // existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBWY_EVALUATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" INTEGER NOT NULL ," + // 1: uid
                "\"GID\" INTEGER NOT NULL ," + // 2: gid
                "\"NAME\" TEXT," + // 3: name
                "\"NOTE\" TEXT," + // 4: note
                "\"GENDER\" INTEGER NOT NULL ," + // 5: gender
                "\"BIRTHDAY\" INTEGER NOT NULL ," + // 6: birthday
                "\"AVATAR\" TEXT," + // 7: avatar
                "\"HANDLE\" INTEGER NOT NULL ," + // 8: handle
                "\"APPROVAL\" INTEGER NOT NULL ," + // 9: approval
                "\"TAGS\" TEXT);"); // 10: tags
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBWY_EVALUATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Profile entity) {
        // The statement is reused between rows, so bindings are cleared first; parameters skipped
        // below for null values then stay unbound, which SQLite reads as NULL, rather than keeping
        // the previous row's value.
        stmt.clearBindings();
 
        Long idd = entity.getRecordId();
        // A null record id leaves parameter 1 unbound, so the INTEGER PRIMARY KEY gets NULL and
        // SQLite assigns a new rowid, which updateKeyAfterInsert writes back.
        if (idd != null) {
            stmt.bindLong(1, idd);
        }
        // Parameter N fills the column with ordinal N-1: GID takes getTimestamp, GENDER takes
        // getAge, BIRTHDAY takes getGender, HANDLE takes isVerified and APPROVAL takes isOnline,
        // and both readEntity overloads read them back into the matching getters' fields.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getTimestamp());
 
        String name = entity.getNickname();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String note = entity.getSignature();
        if (note != null) {
            stmt.bindString(5, note);
        }
        stmt.bindLong(6, entity.getAge());
        stmt.bindLong(7, entity.getGender());
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }
        // Booleans are stored as 1 or 0 in NOT NULL INTEGER columns; reading treats any non-zero
        // value as true.
        stmt.bindLong(9, entity.isVerified() ? 1L: 0L);
        stmt.bindLong(10, entity.isOnline() ? 1L: 0L);
 
        List<String> tags = entity.getTags();
        if (tags != null) {
            // The whole list goes into one TEXT value made by the converter; a null list leaves
            // TAGS as NULL.
            stmt.bindString(11, tagsConverter.serializeStringList(tags));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Profile entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; both
        // must change together when a column does.
        stmt.clearBindings();
 
        Long idd = entity.getRecordId();
        if (idd != null) {
            stmt.bindLong(1, idd);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getTimestamp());
 
        String name = entity.getNickname();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String note = entity.getSignature();
        if (note != null) {
            stmt.bindString(5, note);
        }
        stmt.bindLong(6, entity.getAge());
        stmt.bindLong(7, entity.getGender());
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }
        stmt.bindLong(9, entity.isVerified() ? 1L: 0L);
        stmt.bindLong(10, entity.isOnline() ? 1L: 0L);
 
        List<String> tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(11, tagsConverter.serializeStringList(tags));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Position offset+0 is _id; a NULL there gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Profile readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, so with offset 0 the GENDER value at position 5 becomes
        // the sixth argument; NOT NULL columns are read directly, nullable ones are checked with
        // isNull first.
        Profile entity = new Profile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // uid
            cursor.getLong(offset + 2), // gid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // note
            cursor.getInt(offset + 5), // gender
            cursor.getInt(offset + 6), // birthday
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // avatar
            cursor.getShort(offset + 8) != 0, // handle
            cursor.getShort(offset + 9) != 0, // approval
            cursor.isNull(offset + 10) ? null : tagsConverter.parseStringList(cursor.getString(offset + 10)) // tags
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Profile entity, int offset) {
        // Refills an existing entity in place from the same positions, using the setters that
        // mirror bindValues' getters, such as setAge for position 5.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSignature(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAge(cursor.getInt(offset + 5));
        entity.setGender(cursor.getInt(offset + 6));
        entity.setAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVerified(cursor.getShort(offset + 8) != 0);
        entity.setOnline(cursor.getShort(offset + 9) != 0);
        entity.setTags(cursor.isNull(offset + 10) ? null : tagsConverter.parseStringList(cursor.getString(offset + 10)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Profile entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the rowid is the _id value, so the entity holds its key
        // right after insert.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Profile entity) {
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Profile entity) {
        return entity.getRecordId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
