package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

/**
 * Users the signed-in user has blocked, keyed by uid.
 */
public class BlacklistDao<T> extends BaseStore<T> {
    public BlacklistDao(Context context, long userId) {
        super(context, userId);
    }

    /**
     * The blocked user with this uid, or null when the user is not blocked.
     */
    public T queryById(Long uid) {
        if (uid == null) {
            return null;
        }
        return (T) dbManager.getDaoSession().getBlacklistDao().load(uid);
    }
}
