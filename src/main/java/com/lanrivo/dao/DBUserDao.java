/*
 * Stores DBUser records in the SQLite table DBUSER through greenDAO, using uid as the primary key.
 * The 24 columns (0 to 23) keep one order across Properties, createTable, bindValues (bind slot =
 * column + 1) and readEntity (cursor position = offset + column). Adding or moving a column
 * therefore means changing all four. Both ids and every text field are nullable and are left
 * unbound when null. gender, birthday, online, offline and the boolean flags are NOT NULL, and
 * booleans are stored as 1 or 0. Unlike the group tables, the key uid is a nullable Long.
 */
package com.lanrivo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selreno.hyt.wedate.dao.DBUser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps DBUser rows to table DBUSER, keyed by the user's uid, so saving a user again replaces the row.
 */
public class DBUserDao extends AbstractDao<DBUser, Long> {

    public static final String TABLENAME = "DBUSER";

    /**
     * Property ordinals must match the column positions. Only uid passes true as the fourth
     * argument, which marks it as the primary key, and it is declared Long.class so it may be
     * null.
     */
    public static class Properties {
        /**
         * id maps to _ID, a plain nullable column with no key role; rows are found by uid.
         */
        public final static Property id = new Property(0, Long.class, "id", false, "_ID");
        public final static Property uid = new Property(1, Long.class, "uid", true, "UID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property pinyin = new Property(3, String.class, "pinyin", false, "PINYIN");
        public final static Property note = new Property(4, String.class, "note", false, "NOTE");
        public final static Property notePinyin = new Property(5, String.class, "notePinyin", false, "NOTE_PINYIN");
        public final static Property gender = new Property(6, int.class, "gender", false, "GENDER");
        public final static Property avatar = new Property(7, String.class, "avatar", false, "AVATAR");
        public final static Property country = new Property(8, String.class, "country", false, "COUNTRY");
        public final static Property province = new Property(9, String.class, "province", false, "PROVINCE");
        public final static Property city = new Property(10, String.class, "city", false, "CITY");
        public final static Property signature = new Property(11, String.class, "signature", false, "SIGNATURE");
        /**
         * The Java property group is stored in column GROUP_NAME. Raw SQL must therefore use
         * GROUP_NAME, while property-based queries go through this descriptor.
         */
        public final static Property group = new Property(12, String.class, "group", false, "GROUP_NAME");
        public final static Property mute = new Property(13, boolean.class, "mute", false, "MUTE");
        public final static Property top = new Property(14, boolean.class, "top", false, "TOP");
        public final static Property phone = new Property(15, String.class, "phone", false, "PHONE");
        public final static Property mark = new Property(16, String.class, "mark", false, "MARK");
        public final static Property letter = new Property(17, String.class, "letter", false, "LETTER");
        public final static Property birthday = new Property(18, int.class, "birthday", false, "BIRTHDAY");
        public final static Property friend = new Property(19, boolean.class, "friend", false, "FRIEND");
        public final static Property state = new Property(20, String.class, "state", false, "STATE");
        public final static Property online = new Property(21, int.class, "online", false, "ONLINE");
        public final static Property offline = new Property(22, int.class, "offline", false, "OFFLINE");
        public final static Property device = new Property(23, String.class, "device", false, "DEVICE");
    }

    public DBUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if DBUSER already exists. With true, an
        // existing table is kept unchanged.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid alias. A row
        // inserted with UID NULL is given a new rowid, so no stored row keeps a NULL UID.
        db.execSQL("CREATE TABLE " + constraint + "\"DBUSER\" (" + //
                "\"_ID\" INTEGER," + // 0: id
                "\"UID\" INTEGER PRIMARY KEY," + // 1: uid
                "\"NAME\" TEXT," + // 2: name
                "\"PINYIN\" TEXT," + // 3: pinyin
                "\"NOTE\" TEXT," + // 4: note
                "\"NOTE_PINYIN\" TEXT," + // 5: notePinyin
                "\"GENDER\" INTEGER NOT NULL," + // 6: gender
                "\"AVATAR\" TEXT," + // 7: avatar
                "\"COUNTRY\" TEXT," + // 8: country
                "\"PROVINCE\" TEXT," + // 9: province
                "\"CITY\" TEXT," + // 10: city
                "\"SIGNATURE\" TEXT," + // 11: signature
                "\"GROUP_NAME\" TEXT," + // 12: group
                "\"MUTE\" INTEGER NOT NULL," + // 13: mute
                "\"TOP\" INTEGER NOT NULL," + // 14: top
                "\"PHONE\" TEXT," + // 15: phone
                "\"MARK\" TEXT," + // 16: mark
                "\"LETTER\" TEXT," + // 17: letter
                "\"BIRTHDAY\" INTEGER NOT NULL," + // 18: birthday
                "\"FRIEND\" INTEGER NOT NULL," + // 19: friend
                "\"STATE\" TEXT," + // 20: state
                "\"ONLINE\" INTEGER NOT NULL," + // 21: online
                "\"OFFLINE\" INTEGER NOT NULL," + // 22: offline
                "\"DEVICE\" TEXT);"); // 23: device
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBUSER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBUser entity) {
        // Most fields are skipped when null, and every skipped slot is written as NULL. Clearing
        // first stops a reused statement from keeping the previous user's values.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A null uid leaves slot 2 unbound. On insert, SQLite then assigns a fresh rowid as the
        // UID.
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(4, pinyin);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
        String notePinyin = entity.getNotePinyin();
        if (notePinyin != null) {
            stmt.bindString(6, notePinyin);
        }
        // Primitive int fields such as gender are bound without a null check, which matches their
        // NOT NULL columns.
        stmt.bindLong(7, entity.getGender());
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(9, country);
        }
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(10, province);
        }
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(11, city);
        }
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(12, signature);
        }
        // The group field goes to slot 13, which is column 12, GROUP_NAME.
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(13, group);
        }
        // Booleans are stored as 1 or 0, and readEntity reads any nonzero value as true.
        stmt.bindLong(14, entity.isMute() ? 1L: 0L);
        stmt.bindLong(15, entity.isTop() ? 1L: 0L);
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(16, phone);
        }
        String mark = entity.getMark();
        if (mark != null) {
            stmt.bindString(17, mark);
        }
        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(18, letter);
        }
        // birthday, online and offline are bound as longs and read back with getInt, matching
        // their int properties.
        stmt.bindLong(19, entity.getBirthday());
        stmt.bindLong(20, entity.isFriend() ? 1L: 0L);
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(21, state);
        }
        stmt.bindLong(22, entity.getOnline());
        stmt.bindLong(23, entity.getOffline());
        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(24, device);
        }
    }

    /**
     * Identical bindings for Android's SQLiteStatement. Any column change must be repeated here
     * and in the DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBUser entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(4, pinyin);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
        String notePinyin = entity.getNotePinyin();
        if (notePinyin != null) {
            stmt.bindString(6, notePinyin);
        }
        stmt.bindLong(7, entity.getGender());
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(9, country);
        }
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(10, province);
        }
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(11, city);
        }
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(12, signature);
        }
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(13, group);
        }
        stmt.bindLong(14, entity.isMute() ? 1L: 0L);
        stmt.bindLong(15, entity.isTop() ? 1L: 0L);
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(16, phone);
        }
        String mark = entity.getMark();
        if (mark != null) {
            stmt.bindString(17, mark);
        }
        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(18, letter);
        }
        stmt.bindLong(19, entity.getBirthday());
        stmt.bindLong(20, entity.isFriend() ? 1L: 0L);
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(21, state);
        }
        stmt.bindLong(22, entity.getOnline());
        stmt.bindLong(23, entity.getOffline());
        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(24, device);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads UID at offset + 1 and returns null when it is NULL; column 0 is the record id, not
        // the key.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    @Override
    public DBUser readEntity(Cursor cursor, int offset) {
        // Creates an empty DBUser and fills it through the three-argument overload, so both read
        // paths share the mapping.
        DBUser entity = new DBUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBUser entity, int offset) {
        // Each nullable column is checked with isNull so SQL NULL becomes Java null. offset is
        // where this table's columns start in the cursor row; for example, with offset 3 the name
        // is read from position 5.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPinyin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNotePinyin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGender(cursor.getInt(offset + 6));
        entity.setAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCountry(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setProvince(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCity(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSignature(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGroup(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // getShort(...) != 0 turns the stored 1 or 0 back into a boolean.
        entity.setMute(cursor.getShort(offset + 13) != 0);
        entity.setTop(cursor.getShort(offset + 14) != 0);
        entity.setPhone(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMark(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLetter(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setBirthday(cursor.getInt(offset + 18));
        entity.setFriend(cursor.getShort(offset + 19) != 0);
        entity.setState(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setOnline(cursor.getInt(offset + 21));
        entity.setOffline(cursor.getInt(offset + 22));
        entity.setDevice(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
    }

    /**
     * rowId is ignored and the entity is not changed; the result is getUid(). For example, a user
     * inserted with uid 42 reports key 42, and a null uid gives null.
     */
    @Override
    protected final Long updateKeyAfterInsert(DBUser entity, long rowId) {
        // The key is the record's own uid, not the rowid.
        return getKey(entity);
    }

    @Override
    public Long getKey(DBUser entity) {
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /**
     * Returns false for a null entity or one whose uid is null, and true otherwise.
     */
    @Override
    public boolean hasKey(DBUser entity) {
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
