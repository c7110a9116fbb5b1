/*
 * Stores friend requests and finds an application by its applyId.
 */
package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

import com.selreno.hyt.wedate.dao.ChatSession;
import com.lanrivo.dao.DBFriendApplyDao;

import org.greenrobot.greendao.query.QueryBuilder;

public class FriendApplyStore<T> extends BaseStore<T> {
    public FriendApplyStore(Context context, long userId) {
        super(context, userId);
    }

    public T findById(long id) {
        QueryBuilder<ChatSession> queryBuilder = dbManager.getDaoSession().getFriendApplyDao().queryBuilder();
        if (queryBuilder != null) {
            // unique() gives the single matching row or null; the row is cast unchecked to T.
            return (T) queryBuilder.where(DBFriendApplyDao.Properties.applyId.eq(id)).unique();
        }
        return null;
    }
}
