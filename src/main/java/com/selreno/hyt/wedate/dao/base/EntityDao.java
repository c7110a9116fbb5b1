package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

import com.selreno.hyt.wedate.dao.DBWYAide;

import java.util.List;

import org.greenrobot.greendao.async.AsyncSession;

/**
 * The meetup assistant's entries (invitations, applications, notices).
 */
public class EntityDao<T> extends BaseStore<T> {
    public EntityDao(Context context, long userId) {
        super(context, userId);
    }

    /**
     * Loads every entry in the background and hands the list to the callback on the main thread;
     * the callback gets null when the load fails.
     */
    public void loadAllAsync(final ListCallback<T> listCallback) {
        AsyncSession asyncSession = dbManager.getDaoSession().startAsyncSession();
        asyncSession.setListenerMainThread(operation -> {
            if (operation.isCompleted() && !operation.isFailed() && operation.getResult() instanceof List) {
                listCallback.onResult((List<T>) operation.getResult());
            } else if (operation.isFailed()) {
                listCallback.onResult(null);
            }
        });
        asyncSession.loadAll(DBWYAide.class);
    }
}
