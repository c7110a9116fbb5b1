package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

import com.selreno.hyt.wedate.dao.DBUser;
import com.lanrivo.dao.DBUserDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Users the signed-in user has met, friends and others, keyed by uid.
 */
public class UserDao<T> extends BaseStore<T> {
    public UserDao(Context context, long userId) {
        super(context, userId);
    }

    /**
     * The user with this uid, or null when none is stored or uid is null.
     */
    public T load(Long uid) {
        if (uid == null) {
            return null;
        }
        return (T) dbManager.getDaoSession().getUserDao().load(uid);
    }

    /**
     * Users whose friend flag equals the given one.
     */
    public List<DBUser> loadAll(boolean friend) {
        return dbManager.getDaoSession().getUserDao().queryBuilder()
                .where(DBUserDao.Properties.friend.eq(friend)).list();
    }

    /**
     * Friends whose name, note or the pinyin of either contains key.
     */
    public List<DBUser> search(String key) {
        QueryBuilder<DBUser> queryBuilder = dbManager.getDaoSession().getUserDao().queryBuilder();
        String like = "%" + key + "%";
        queryBuilder.where(DBUserDao.Properties.friend.eq(true),
                queryBuilder.or(DBUserDao.Properties.name.like(like), DBUserDao.Properties.pinyin.like(like),
                        DBUserDao.Properties.note.like(like), DBUserDao.Properties.notePinyin.like(like)));
        return queryBuilder.list();
    }

    /**
     * Friends in the friend group with this mark.
     */
    public List<DBUser> queryByMark(String mark) {
        return dbManager.getDaoSession().getUserDao().queryBuilder()
                .where(DBUserDao.Properties.friend.eq(true), DBUserDao.Properties.mark.eq(mark)).list();
    }

    /**
     * The stored users among these uids.
     */
    public List<DBUser> findByIds(List<Long> uids) {
        return dbManager.getDaoSession().getUserDao().queryBuilder()
                .where(DBUserDao.Properties.uid.in(uids)).list();
    }

    /**
     * The first user with this phone number, or null.
     */
    public T findByPhone(Object phone) {
        List<DBUser> list = dbManager.getDaoSession().getUserDao().queryBuilder()
                .where(DBUserDao.Properties.phone.eq(phone)).limit(1).list();
        return list.isEmpty() ? null : (T) list.get(0);
    }
}
