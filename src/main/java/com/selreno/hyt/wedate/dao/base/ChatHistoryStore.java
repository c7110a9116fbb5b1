/*
 * Stores one-to-one chat history. Every query matches a pair of users in both directions, A to B
 * or B to A, so a conversation is found whichever side sent each message. The paged reads order by
 * mid, and the synchronous ones return newest first. The async older-page read returns its page
 * oldest first. Deletes look up and remove rows inside one runInTx.
 */
package com.selreno.hyt.wedate.dao.base;

import android.content.Context;

import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.lanrivo.dao.DBChatHistoryDao;
import com.lanrivo.dao.DaoSession;

import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.query.QueryBuilder;

public class ChatHistoryStore<T> extends BaseStore<T> {
    public ChatHistoryStore(Context context, long userId) {
        super(context, userId);
    }

    /**
     * Returns the whole conversation with no order or limit; deleteConversation uses it to collect
     * the rows it removes.
     */
    public List<DBChatHistory> loadConversation(Long from, Long to) {
        QueryBuilder<DBChatHistory> queryBuilder = dbManager.getDaoSession().getChatHistoryDao().queryBuilder();
        if (queryBuilder != null) {
            queryBuilder.whereOr(queryBuilder.and(DBChatHistoryDao.Properties.from.eq(from), DBChatHistoryDao.Properties.to.eq(to)),
                    queryBuilder.and(DBChatHistoryDao.Properties.from.eq(to), DBChatHistoryDao.Properties.to.eq(from)));
            return queryBuilder.list();
        }
        return null;
    }

    public DBChatHistory findLatestConversation(Long who, Long with) {
        QueryBuilder<DBChatHistory> queryBuilder = dbManager.getDaoSession().getChatHistoryDao().queryBuilder();
        if (queryBuilder != null) {
            queryBuilder.whereOr(queryBuilder.and(DBChatHistoryDao.Properties.from.eq(who), DBChatHistoryDao.Properties.to.eq(with)),
                    queryBuilder.and(DBChatHistoryDao.Properties.from.eq(with), DBChatHistoryDao.Properties.to.eq(who)));
            // limit(1) with descending mid keeps unique() to at most one row: the message with the
            // highest mid, or null for an empty conversation.
            queryBuilder.limit(1).orderDesc(DBChatHistoryDao.Properties.mid);
            return queryBuilder.unique();
        }
        return null;
    }

    public DBChatHistory findById(Long mid) {
        QueryBuilder<DBChatHistory> queryBuilder = dbManager.getDaoSession().getChatHistoryDao().queryBuilder();
        if (queryBuilder != null) {
            return queryBuilder.where(DBChatHistoryDao.Properties.mid.eq(mid)).unique();
        }
        return null;
    }

    public void deleteById(final long mid) {
        dbManager.getDaoSession().runInTx(() -> {
            DBChatHistory history = dbManager.getDaoSession().getChatHistoryDao().queryBuilder()
                    .where(DBChatHistoryDao.Properties.mid.eq(mid)).unique();
            // An unknown mid leaves the table untouched.
            if (history != null) {
                delete((T) history);
            }
        });
    }

    /**
     * The first page of a conversation: the 10 messages with the highest mid, newest first.
     */
    public List<DBChatHistory> loadConversationPage(long who, long with) {
        QueryBuilder<DBChatHistory> queryBuilder = dbManager.getDaoSession().getChatHistoryDao().queryBuilder();
        queryBuilder.whereOr(queryBuilder.and(DBChatHistoryDao.Properties.from.eq(who), DBChatHistoryDao.Properties.to.eq(with)),
                queryBuilder.and(DBChatHistoryDao.Properties.from.eq(with), DBChatHistoryDao.Properties.to.eq(who))).limit(10);
        queryBuilder.orderDesc(DBChatHistoryDao.Properties.mid);
        return queryBuilder.list();
    }

    public List<DBChatHistory> loadConversationSince(long who, long with, long mid) {
        QueryBuilder<DBChatHistory> queryBuilder = dbManager.getDaoSession().getChatHistoryDao().queryBuilder();
        queryBuilder.whereOr(queryBuilder.and(DBChatHistoryDao.Properties.from.eq(who), DBChatHistoryDao.Properties.to.eq(with)),
                queryBuilder.and(DBChatHistoryDao.Properties.from.eq(with), DBChatHistoryDao.Properties.to.eq(who)));
        // ge makes the bound inclusive, so the message with that mid is returned too. No limit is
        // set, so every newer message comes back, newest first.
        queryBuilder.where(DBChatHistoryDao.Properties.mid.ge(mid));
        queryBuilder.orderDesc(DBChatHistoryDao.Properties.mid);
        return queryBuilder.list();
    }

    public void loadConversationOlderAsync(long who, long with, long mid, final ListCallback<T> listCallback) {
        AsyncSession asyncSession = dbManager.getDaoSession().startAsyncSession();
        QueryBuilder<DBChatHistory> queryBuilder = dbManager.getDaoSession().getChatHistoryDao().queryBuilder();
        queryBuilder.whereOr(queryBuilder.and(DBChatHistoryDao.Properties.from.eq(who), DBChatHistoryDao.Properties.to.eq(with)),
                queryBuilder.and(DBChatHistoryDao.Properties.from.eq(with), DBChatHistoryDao.Properties.to.eq(who)));
        // lt excludes the anchor message. With mids 1 to 40 and mid 30, the query yields 29 down
        // to 15, fifteen rows, and the listener reverses them to 15 up to 29.
        queryBuilder.where(DBChatHistoryDao.Properties.mid.lt(mid)).orderDesc(DBChatHistoryDao.Properties.mid).limit(15);
        // Runs on the main thread once the query finishes; a non-list result or a failure is
        // reported as null.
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
        // The query runs only once it is queued here, after the listener is in place.
        asyncSession.queryList(queryBuilder.build());
    }

    public void deleteConversation(final Long who, final Long with) {
        DaoSession session = dbManager.getDaoSession();
        session.runInTx(() -> {
            // The rows are read inside the same transaction, so the deleted set matches what the
            // query saw. An empty conversation returns without changes.
            List<DBChatHistory> list = loadConversation(who, with);
            if (list == null || list.isEmpty()) {
                return;
            }
            for (DBChatHistory chatHistory : list) {
                session.delete(chatHistory);
            }
        });
    }
}
