/*
 * Looks up a contact by uid, or lists contacts by their boolean flag column, through the contact
 * DAO's query builder.
 */
package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

import com.selreno.hyt.wedate.dao.DBContact;
import com.lanrivo.dao.DBContactDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ContactStore<T> extends BaseStore<T> {
    public ContactStore(Context context, long userId) {
        super(context, userId);
    }

    /**
     * unique() yields the single contact whose uid equals key, or null when none matches; the
     * result is cast unchecked to T.
     */
    public T findByKey(Object key) {
        QueryBuilder<DBContact> queryBuilder = dbManager.getDaoSession().getContactDao().queryBuilder();
        if (queryBuilder != null) {
            DBContact unique = queryBuilder.where(DBContactDao.Properties.uid.eq(key)).unique();
            if (unique == null) {
                return null;
            }
            return (T) unique;
        }
        return null;
    }

    public List<DBContact> loadByFlag(boolean flag) {
        QueryBuilder<DBContact> queryBuilder = dbManager.getDaoSession().getContactDao().queryBuilder();
        if (queryBuilder != null) {
            return queryBuilder.where(DBContactDao.Properties.flag.eq(flag)).list();
        }
        return null;
    }
}
