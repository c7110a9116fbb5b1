/*
 * Generic base for the per-entity stores: the constructor points a DatabaseManager at a database
 * named after the user and opens it, and the data methods then work through that manager's
 * DaoSession. The InTx variants wrap the same call in runInTx, and deleteAllAsync runs on a
 * greenDAO AsyncSession and reports back on the main thread. Subclasses add their own queries on
 * top of dbManager and the two text flags.
 */
package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

import java.util.List;

import org.greenrobot.greendao.async.AsyncSession;

public abstract class BaseStore<T> {

    DatabaseManager dbManager;
    /**
     * Boolean-like columns hold these strings; GroupStore compares save, dismiss and out against
     * them rather than against Java booleans.
     */
    protected final String trueText = "TRUE";
    protected final String falseText = "FALSE";

    public BaseStore(Context context, long userId) {
        dbManager = DatabaseManager.getInstance();
        // Each user gets their own database name: userId 42 gives "woyue_db_42".
        dbManager.init(context, "woyue_db_" + userId);
        dbManager.openDatabase();
    }

    public boolean save(T t) {
        // A returned row id of -1 counts as failure; any other id means the row was written.
        return dbManager.getDaoSession().insertOrReplace(t) != -1;
    }

    /**
     * Each table is keyed by the record's own uid, mid or gid, so inserting a record that is
     * already stored replaces it instead of adding a second row.
     */
    public long insert(T t) {
        return dbManager.getDaoSession().insertOrReplace(t);
    }

    public long insertOrReplace(T t) {
        return dbManager.getDaoSession().insertOrReplace(t);
    }

    public void saveInTx(final T t) {
        dbManager.getDaoSession().runInTx(() -> {
            save(t);
        });
    }

    public void insertOrReplaceInTx(T t) {
        dbManager.getDaoSession().runInTx(() -> {
            dbManager.getDaoSession().insertOrReplace(t);
        });
    }

    public void delete(T t) {
        dbManager.getDaoSession().delete(t);
    }

    public void deleteInTx(final T t) {
        dbManager.getDaoSession().runInTx(() -> {
            delete(t);
        });
    }

    public void deleteAll(Class<T> tClass) {
        dbManager.getDaoSession().getDao(tClass).deleteAll();
    }

    public void deleteAllInTx(final Class<T> tClass) {
        dbManager.getDaoSession().runInTx(() -> {
            deleteAll(tClass);
        });
    }

    public void update(T t) {
        dbManager.getDaoSession().update(t);
    }

    public void updateInTx(T t) {
        dbManager.getDaoSession().runInTx(() -> {
            update(t);
        });
    }

    public List<T> loadAll(Class<T> tClass) {
        return dbManager.getDaoSession().loadAll(tClass);
    }

    public void deleteAllAsync(Class<T> tClass, final CompletionCallback completionCallback) {
        AsyncSession asyncSession = dbManager.getDaoSession().startAsyncSession();
        // The listener is registered before deleteAll is queued, so the background operation
        // cannot finish unobserved. Only one branch fires: true on success, false on failure.
        asyncSession.setListenerMainThread(operation -> {
            if (operation.isCompleted() && !operation.isFailed()) {
                completionCallback.onComplete(true);
            }
            if (operation.isFailed()) {
                completionCallback.onComplete(false);
            }
        });
        asyncSession.deleteAll(tClass);
    }

    public void close() {
        dbManager.closeDatabase();
    }

    public interface CompletionCallback {
        void onComplete(boolean success);
    }

    public interface ListCallback<T> {
        void onResult(List<T> list);
    }
}
