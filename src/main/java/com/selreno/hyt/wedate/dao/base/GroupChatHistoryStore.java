/*
 * Stores group chat history. Every query filters messages by groupId and orders them by mid, and
 * the list reads return newest first. loadOlderAsync pages backwards from a mid on an AsyncSession
 * and hands its page back oldest first on the main thread. Deletes run inside runInTx, so lookup
 * and removal share one transaction.
 */
package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

import com.selreno.hyt.wedate.dao.Contact;
import com.lanrivo.dao.DBGroupChatHistoryDao;

import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.query.QueryBuilder;

public class GroupChatHistoryStore<T> extends BaseStore<T> {
    public GroupChatHistoryStore(Context context, long userId) {
        super(context, userId);
    }

    public List<Contact> loadLatest(long groupId) {
        QueryBuilder<Contact> queryBuilder = dbManager.getDaoSession().getGroupChatHistoryDao().queryBuilder();
        // The latest page: the 15 messages with the highest mid, newest first and not reversed,
        // unlike the async page.
        queryBuilder.where(DBGroupChatHistoryDao.Properties.groupId.eq(groupId)).limit(15);
        queryBuilder.orderDesc(DBGroupChatHistoryDao.Properties.mid);
        return queryBuilder.list();
    }

    public List<Contact> loadSince(long groupId, long mid) {
        QueryBuilder<Contact> queryBuilder = dbManager.getDaoSession().getGroupChatHistoryDao().queryBuilder();
        queryBuilder.where(DBGroupChatHistoryDao.Properties.groupId.eq(groupId));
        // The two where calls combine with AND. ge keeps the message with the given mid, and with
        // no limit every newer message is returned.
        queryBuilder.where(DBGroupChatHistoryDao.Properties.mid.ge(mid));
        queryBuilder.orderDesc(DBGroupChatHistoryDao.Properties.mid);
        return queryBuilder.list();
    }

    public void loadOlderAsync(Long groupId, Long mid, final ListCallback<T> listCallback) {
        AsyncSession asyncSession = dbManager.getDaoSession().startAsyncSession();
        QueryBuilder<Contact> queryBuilder = dbManager.getDaoSession().getGroupChatHistoryDao().queryBuilder();
        // lt excludes the anchor. For mids 1 to 40 and mid 30 this yields 29 down to 15, which the
        // listener reverses to 15 up to 29.
        queryBuilder.where(DBGroupChatHistoryDao.Properties.groupId.eq(groupId)).where(DBGroupChatHistoryDao.Properties.mid.lt(mid))
                .orderDesc(DBGroupChatHistoryDao.Properties.mid).limit(15);
        asyncSession.setListenerMainThread(operation -> {
            if (operation.isCompleted() && !operation.isFailed()) {
                Object result = operation.getResult();
                if (result instanceof List) {
                    // the query is newest-first; hand the page back oldest-first
                    List list = (List) result;
                    Collections.reverse(list);
                    listCallback.onResult(list);
                } else {
                    listCallback.onResult(null);
                }
            } else if (operation.isFailed() && listCallback != null) {
                listCallback.onResult(null);
            }
        });
        // Queued only after the listener is set, so the result cannot arrive before the listener
        // is registered.
        asyncSession.queryList(queryBuilder.build());
    }

    public Contact findLatest(Long groupId) {
        QueryBuilder<Contact> queryBuilder = dbManager.getDaoSession().getGroupChatHistoryDao().queryBuilder();
        if (queryBuilder != null) {
            queryBuilder.where(DBGroupChatHistoryDao.Properties.groupId.eq(groupId));
            // limit(1) keeps unique() to at most one row: the group's message with the highest
            // mid, or null when the group has none.
            queryBuilder.limit(1).orderDesc(DBGroupChatHistoryDao.Properties.mid);
            return queryBuilder.unique();
        }
        return null;
    }

    public T findById(Long mid) {
        T t = null;
        QueryBuilder<Contact> queryBuilder = dbManager.getDaoSession().getGroupChatHistoryDao().queryBuilder();
        if (queryBuilder != null) {
            t = (T) queryBuilder.where(DBGroupChatHistoryDao.Properties.mid.eq(mid)).unique();
        }
        return t;
    }

    public void deleteById(final Long mid) {
        dbManager.getDaoSession().runInTx(() -> {
            // Looks up through findById inside the transaction; an unknown mid deletes nothing.
            T t = findById(mid);
            if (t != null) {
                delete(t);
            }
        });
    }

    /**
     * Removes every message of the group. An empty group is a no-op.
     */
    public void deleteByContact(final Long groupId) {
        dbManager.getDaoSession().runInTx(() -> {
            List<Contact> list = dbManager.getDaoSession().getGroupChatHistoryDao().queryBuilder()
                    .where(DBGroupChatHistoryDao.Properties.groupId.eq(groupId)).list();
            if (list == null || list.isEmpty()) {
                return;
            }
            // Each row is deleted separately within the one transaction, so an exception rolls
            // back all the deletes together.
            for (Contact groupChatHistory : list) {
                dbManager.getDaoSession().delete(groupChatHistory);
            }
        });
    }
}
