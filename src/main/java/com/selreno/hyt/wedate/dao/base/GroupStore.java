/*
 * Finds groups by groupId and lists the groups the user still belongs to. A group is listed when
 * it has type 1, or type 2 with save set to trueText, and both dismiss and out equal falseText.
 * search adds a name or pinyin text match to that filter.
 */
package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

import com.selreno.hyt.wedate.dao.GroupInfo;
import com.lanrivo.dao.DBGroupDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class GroupStore<T> extends BaseStore<T> {
    public GroupStore(Context context, long userId) {
        super(context, userId);
    }

    public T findById(Object objId) {
        QueryBuilder<GroupInfo> queryBuilder = dbManager.getDaoSession().getGroupDao().queryBuilder();
        if (queryBuilder != null) {
            return (T) queryBuilder.where(DBGroupDao.Properties.groupId.eq(objId)).unique();
        }
        return null;
    }

    public void deleteById(Long objId) {
        // Unlike the other stores' deleteById, the lookup and the delete here run outside a
        // transaction.
        T t = findById(objId);
        if (t != null)
            super.delete(t);
    }

    public List<GroupInfo> search(String key) {
        QueryBuilder<GroupInfo> queryBuilder = dbManager.getDaoSession().getGroupDao().queryBuilder();
        if (queryBuilder != null) {
            // The arguments combine with AND. A key of "li" becomes "%li%", which matches any
            // group whose pinyin or name contains it.
            queryBuilder.where(queryBuilder.or(DBGroupDao.Properties.type.eq(1),
                    queryBuilder.and(DBGroupDao.Properties.type.eq(2), DBGroupDao.Properties.save.eq(trueText))),
                    queryBuilder.or(DBGroupDao.Properties.pinyin.like("%" + key + "%"), DBGroupDao.Properties.name.like("%" + key + "%")),
                    DBGroupDao.Properties.dismiss.eq(falseText), DBGroupDao.Properties.out.eq(falseText));
            return queryBuilder.list();
        }
        return null;
    }

    public List<GroupInfo> loadVisible() {
        QueryBuilder<GroupInfo> queryBuilder = dbManager.getDaoSession().getGroupDao().queryBuilder();
        if (queryBuilder != null) {
            return queryBuilder.whereOr(DBGroupDao.Properties.type.eq(1),
                    queryBuilder.and(DBGroupDao.Properties.type.eq(2), DBGroupDao.Properties.save.eq(trueText)))
                    .where(DBGroupDao.Properties.dismiss.eq(falseText), DBGroupDao.Properties.out.eq(falseText)).list();
        }
        return null;
    }
}
