package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

import com.lanrivo.dao.DBChatDao;

/**
 * The conversation list: one row per peer or group, keyed by its uid or gid.
 */
public class ChatDao<T> extends BaseStore<T> {
    public ChatDao(Context context, long userId) {
        super(context, userId);
    }

    /**
     * The conversation with this uid or gid, or null.
     */
    public T findById(Long targetId) {
        if (targetId == null) {
            return null;
        }
        return (T) dbManager.getDaoSession().getChatDao().load(targetId);
    }

    public void deleteById(Long targetId) {
        if (targetId != null) {
            dbManager.getDaoSession().getChatDao().deleteByKey(targetId);
        }
    }

    /**
     * Deletes the one-to-one conversation with this user.
     */
    public void deleteByUserId(long uid) {
        dbManager.getDaoSession().getChatDao().queryBuilder()
                .where(DBChatDao.Properties.targetId.eq(uid), DBChatDao.Properties.group.eq(false))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dbManager.getDaoSession().getChatDao().detachAll();
    }

    /**
     * Deletes the conversation of this group.
     */
    public void deleteByGroupId(long gid) {
        dbManager.getDaoSession().getChatDao().queryBuilder()
                .where(DBChatDao.Properties.targetId.eq(gid), DBChatDao.Properties.group.eq(true))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dbManager.getDaoSession().getChatDao().detachAll();
    }
}
