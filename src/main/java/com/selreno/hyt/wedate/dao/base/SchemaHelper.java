/*
 * Runs in four steps: snapshot each existing listed table into a temporary "_TEMP" table, let the
 * listener drop and recreate every table, copy back only columns present in both the new table and
 * its snapshot, then drop the snapshot. Listed tables missing from the old schema get no snapshot
 * and start empty; columns the new schema lacks are lost, and new columns take their column
 * default.
 */
package com.selreno.hyt.wedate.dao.base;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Schema upgrade that keeps the rows: the listed tables are copied to temporary tables, all tables
 * are dropped and created anew, and the columns both versions share are copied back.
 */
public class SchemaHelper {

    public interface SchemaListener {
        void createAllTables(Database db, boolean ifNotExists);

        void dropAllTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database db, SchemaListener listener, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            if (exists(db, table)) {
                // Drops any snapshot of the same name first, since CREATE TABLE would fail if one
                // already existed.
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "_TEMP\"");
                db.execSQL("CREATE TEMPORARY TABLE \"" + table + "_TEMP\" AS SELECT * FROM \"" + table + "\"");
                tables.add(table);
            }
        }
        listener.dropAllTables(db, true);
        // ifNotExists false is fine here because every table was just dropped.
        listener.createAllTables(db, false);
        for (String table : tables) {
            List<String> shared = columns(db, table);
            // Keeps only names present in both, e.g. new (id, name, age) and old (id, name, nick)
            // leave id and name.
            shared.retainAll(columns(db, table + "_TEMP"));
            if (!shared.isEmpty()) {
                String list = "\"" + String.join("\",\"", shared) + "\"";
                db.execSQL("INSERT OR REPLACE INTO \"" + table + "\" (" + list + ") SELECT " + list + " FROM \"" + table + "_TEMP\"");
            }
            db.execSQL("DROP TABLE \"" + table + "_TEMP\"");
        }
    }

    private static boolean exists(Database db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return cursor.moveToFirst();
        }
    }

    private static List<String> columns(Database db, String table) {
        List<String> names = new ArrayList<>();
        // LIMIT 0 reads no rows; the cursor still reports the column names.
        try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null)) {
            for (String column : cursor.getColumnNames()) {
                names.add(column);
            }
        }
        return names;
    }
}
