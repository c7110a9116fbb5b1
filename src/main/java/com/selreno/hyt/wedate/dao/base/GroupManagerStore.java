/*
 * Stores group-management records, with a lookup of the newest record by time and a transactional
 * delete by mid.
 */
package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

import com.selreno.hyt.wedate.dao.GroupManagement;
import com.lanrivo.dao.DBGroupMangerDao;

import org.greenrobot.greendao.query.QueryBuilder;

public class GroupManagerStore<T> extends BaseStore<T> {

    public GroupManagerStore(Context context, long userId) {
        super(context, userId);
    }

    public GroupManagement findLatest() {
        QueryBuilder<GroupManagement> queryBuilder = dbManager.getDaoSession().getGroupManagerDao().queryBuilder();
        if (queryBuilder != null) {
            // Sorting by time descending with limit(1) returns the most recent record, or null for
            // an empty table.
            queryBuilder.limit(1).orderDesc(DBGroupMangerDao.Properties.time);
            return queryBuilder.unique();
        }
        return null;
    }

    public void deleteById(final Long mid) {
        dbManager.getDaoSession().runInTx(() -> {
            // The lookup and the delete share one transaction; an unknown mid deletes nothing.
            T t = (T) dbManager.getDaoSession().getGroupManagerDao().queryBuilder()
                    .where(DBGroupMangerDao.Properties.mid.eq(mid)).unique();
            if (t != null) {
                delete(t);
            }
        });
    }
}
