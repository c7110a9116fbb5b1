package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

import com.lanrivo.dao.DBWyEvaluateDao;

import java.util.List;

/**
 * Evaluations of the members of finished meetups, by meetup group.
 */
public class WyEvaluateDao<T> extends BaseStore<T> {
    public WyEvaluateDao(Context context, long userId) {
        super(context, userId);
    }

    /**
     * The evaluations of the meetup with this gid.
     */
    public List<T> queryByGid(long gid) {
        return (List<T>) dbManager.getDaoSession().getWyEvaluateDao().queryBuilder()
                .where(DBWyEvaluateDao.Properties.gidProperty.eq(gid)).list();
    }
}
