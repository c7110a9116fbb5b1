/*
 * Handles event packets pushed by the server and turns them into local storage changes and UI
 * notifications. dispatchMessage acknowledges every packet first, then picks a branch by comparing
 * the packet's UTF-8 md text with the simple class names of Pbem event types, and parses the
 * payload with that type. The private handlers write users, groups, conversation rows and notice
 * messages through the stores reached via APP.Companion.getInstance(), then report to the
 * ChatMessageCallback given to the constructor or post EventBus events. Most group notices are a
 * NoticeOperation serialized to JSON and stored as a message of type 34. Some branches look up a
 * user over the network and finish inside an asynchronous callback. Several group branches return
 * early when the event concerns the chat currently open.
 */
package com.selreno.hyt.wedate.view.custom.chat.list;

import android.text.TextUtils;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.bean.ChatListBean;
import com.selreno.hyt.wedate.bean.MessageContent;
import com.selreno.hyt.wedate.bean.bus.CurrentChat;
import com.selreno.hyt.wedate.bean.bus.DeleteUserOrGroup;
import com.selreno.hyt.wedate.bean.bus.FriendsApplyBus;
import com.selreno.hyt.wedate.bean.bus.GroupInvitationBus;
import com.selreno.hyt.wedate.bean.bus.RtcEvent;
import com.selreno.hyt.wedate.bean.bus.WyGroupDisbandBus;
import com.selreno.hyt.wedate.bean.chatitem.NoticeOperation;
import com.selreno.hyt.wedate.callback.ChatMessageCallback;
import com.selreno.hyt.wedate.callback.UserInfoCallback;
import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.selreno.hyt.wedate.dao.DBConversation;
import com.selreno.hyt.wedate.dao.ChatSession;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.GroupManagement;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.DBWYAide;
import com.selreno.hyt.wedate.dao.base.ChatDao;
import com.selreno.hyt.wedate.dao.base.ChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.EntityDao;
import com.selreno.hyt.wedate.dao.base.FriendApplyStore;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupManagerStore;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.ChatNoticeFormatter;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.view.model.NetworkModel;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbmsg;
import www.dittor.chat.Pbuser;

/**
 * Holds no state besides the callback. Each storage write is guarded by null checks on the app
 * instance and on the store, so a missing store silently skips that write while the rest of the
 * branch, including its callback, still runs.
 */
public final class ChatMessageDispatcher {
    /**
     * Each event kind reports through one fixed callback method chosen in its branch; for example
     * group joins go to onMessageCountdown, Wy notices to onSendFailed and kick-outs to
     * onMessageReceivedWithFlag.
     */
    private final ChatMessageCallback chatView;

    /***
     * 消息推送回调
     * @param impl 回调处理
     */
    public ChatMessageDispatcher(ChatMessageCallback impl) {
        // The same listener serves every packet for the dispatcher's lifetime; nothing in this
        // class replaces it.
        this.chatView = impl;
    }

    /***
     * 反馈消息已接收
     * @param gid 群id
     * @param uid 发送人id
     * @param mid 包序列号
     */
    private final void sendFeedback(long gid, long uid, long mid) {
         //反馈消息接收
        ChatPresenter.getInstance().feedbackReceived(gid, uid, mid,  (ProtoSendCallback) new MessageReadCallback());
    }

    /***
     * 将用户标记为好友并保存到本地
     * @param user 用户信息
     */
    private final void cacheUserInfo(long uid, int status, Pbct.UserInfo user) {
        // Looks the user up by the uid inside the UserInfo, not by the uid parameter; a missing
        // app or user store leaves dbUser null, which sends control to the insert path below.
        APP app = APP.Companion.getInstance();
        UserDao<DBUser> userDao;
        DBUser dbUser;
        if (app != null && (userDao = app.getUserDao()) != null) {
            dbUser = userDao.load(Long.valueOf(user.getUid()));
        } else {
            dbUser = null;
        }

        // An existing row keeps its stored fields and only gains the friend flag; otherwise a new
        // row is built from the packet by DataConverter.toDBUser. In both paths the write is
        // skipped if the store is unavailable at that moment.
        if (dbUser != null) {
            dbUser.setFriend(true);
            APP app1 = APP.Companion.getInstance();
            if (app1 != null) {
                UserDao<DBUser> userDao1 = app1.getUserDao();
                if (userDao1 != null) {
                    userDao1.updateInTx(dbUser);
                }
            }
        } else {
            DBUser user2DBUser = DataConverter.toDBUser(user);
            // The converted row is flagged before it is saved, so the inserted user is stored as a
            // friend.
            user2DBUser.setFriend(true);
            APP app1 = APP.Companion.getInstance();
            if (app1 != null) {
                UserDao<DBUser> userDao1 = app1.getUserDao();
                if (userDao1 != null) {
                    userDao1.saveInTx(user2DBUser);
                }
            }
        }
    }

    /***
     * 创建群聊
     * @param gid 群id
     * @param mid 消息序列号
     * @param tst 创建群时间
     * @param event 编译的套接字消息处理结果
     */
    private final void handleGroupCreate(long gid, long mid, int tst, Pbem.EventGroupCreate event) {
        // An event with no members produces nothing: no notice, no conversation row, no list
        // callback and no invitation bus event.
        List<Pbct.UidName> usersList = event.getUsersList();
        if (usersList.isEmpty()) {
            return;
        }

        // The chat-list row starts with an unread count of 1 and the event time, and is keyed by
        // the gid in the event body, while the stored notice below uses the envelope gid.
        ChatListBean item = (new ChatListBean()).setGroup(true).setGid(event.getGid()).setTimestamp(tst).setNewSum(1);
        ArrayList<NoticeOperation.MembersBean> data = new ArrayList<>();
        // Each listed member becomes a MembersBean in packet order; the creator goes in the
        // executor slot of an "add" operation, so the stored notice has the same shape as a member
        // addition.
        for (Pbct.UidName m : usersList) {
            NoticeOperation.MembersBean bean = new NoticeOperation.MembersBean();
            bean.setName(m.getName());
            bean.setUid(m.getUid());
            data.add(bean);
        }

        NoticeOperation operation = new NoticeOperation();
        NoticeOperation.MembersBean admin = new NoticeOperation.MembersBean();
        admin.setName(event.getUid().getName());
        admin.setUid(event.getUid().getUid());
        operation.setOperation("add");
        operation.setExcutor(admin);
        operation.setMembers((List<NoticeOperation.MembersBean>) data);
        // The Gson JSON of the operation becomes the md body of a type 34 message; the other group
        // notices in this class are built the same way.
        String byData = new Gson().toJson(operation);
        MessageContent message = (new MessageContent()).setMd(byData).setGid(gid).setTm(tst).setMt(34).setMid(mid);
        APP daoTmp = APP.Companion.getInstance();
        if (daoTmp != null) {
            GroupChatHistoryStore<Contact> groupChatStore = daoTmp.getMomentDao();
            if (groupChatStore != null) {
                // The message is converted by DataConverter.toDaoMessage with the flag false, as
                // for every notice stored here, and saved in the getMomentDao store.
                groupChatStore.saveInTx(DataConverter.toDaoMessage(message, false));
            }
        }

        // The preview text comes from ChatNoticeFormatter using the message type, body and raw
        // data; it is kept on the chat-list item and then reused as the conversation row's avatar
        // value.
        item.setLastMsg(ChatNoticeFormatter.Companion.formatChatPreview(message.getMt(), null, message.getMd(), message.getData(), true));
        // The conversation row is keyed by gid and ordered by the event time; its badge copies the
        // item's unread count of 1, the draft holds the notice JSON, and setLocked(true) is
        // applied to every created group.
        DBConversation returnConversation = (new DBConversation()).setOrder(tst).setType(message.getMt()).setDraft(message.getMd()).setTargetId(Long.valueOf(gid)).setLocked(true).setBadge(item.getNewSum()).setAvatar(item.getLastMsg());
        APP settingApp = APP.Companion.getInstance();
        if (settingApp != null) {
            ChatDao<DBConversation> settings = settingApp.getSettingDao();
            if (settings != null) {
                settings.saveInTx(returnConversation);
            }
        }

        // The list callback runs before the bus event is posted, so the row is handed to the view
        // first.
        this.chatView.onChatListUpdated(event.getGid(), item);
        // The count on the bus is the size of the event's user list; for example a create event
        // listing four users posts a count of 4.
        GroupInvitationBus bus = (new GroupInvitationBus()).setGid(event.getGid()).setAvatar(item.getGavatar()).setName(item.getGname()).setCount(event.getUsersList().size());
        EventBus.getDefault().post(bus);
    }

    /***
     * 接收撤回消息
     * @param uid 用户id
     * @param tm  收到消息事件
     * @param event 编译的套接字消息处理结果
     * @param current 当前会话人信息
     */
    private final void handleMessageRecall(long uid, int tm, final Pbem.EventMessageRecall event, CurrentChat current) {
        // A non-zero gid marks a group recall; a zero gid means a one-to-one recall, which the
        // code after this block handles.
        if (event.getGid() != 0L) {
            // A recall in the group chat that is open is skipped completely: no row is deleted, no
            // notice stored and no callback made.
            if (current != null && current.isGroup() && event.getGid() == current.getId()) {
                return;
            }

            NoticeOperation operation = new NoticeOperation();
            NoticeOperation.MembersBean excutor1 = new NoticeOperation.MembersBean();
            excutor1.setName(event.getUser().getName());
            excutor1.setUid(event.getUser().getUid());
            operation.setExcutor(excutor1);
            operation.setOperation("recall");
            String byData = (new Gson()).toJson(operation);
            APP daoTmp = APP.Companion.getInstance();
            if (daoTmp != null) {
                GroupChatHistoryStore<Contact> historyStore = daoTmp.getMomentDao();
                if (historyStore != null) {
                    // The recalled row is deleted by its mid before the notice is saved under that
                    // same mid, so the notice takes the recalled message's place in the group
                    // history.
                    historyStore.deleteById(Long.valueOf(event.getMid()));
                }
            }

            // The Contact fields hold values unlike their names: alias holds the notice JSON,
            // updateTime the sender uid, createTime the gid, status the type 34, contactId the mid
            // and source the time.
            Contact historyMessage = (new Contact()).setAlias(byData).setUpdateTime(uid).setCreateTime(event.getGid()).setStatus(34).setContactId(Long.valueOf(event.getMid())).setSource(tm);
            APP historyApp = APP.Companion.getInstance();
            if (historyApp != null) {
                GroupChatHistoryStore<Contact> temp = historyApp.getMomentDao();
                if (temp != null) {
                    temp.saveInTx(historyMessage);
                }
            }

            MessageContent message = (new MessageContent()).setMd(byData).setGid(event.getGid()).setTm(tm).setMt(34).setMid(event.getMid());
            // The callback receives the same JSON and mid as the stored row, with the envelope
            // sender uid.
            this.chatView.onMessageAdded(uid, message);
            return;
        }

        // For a one-to-one recall the open chat is matched on the sender uid and must not be a
        // group chat.
        if (current != null && !current.isGroup() && uid == current.getId()) {
            return;
        }

        NoticeOperation operation = new NoticeOperation();
        NoticeOperation.MembersBean excutor1 = new NoticeOperation.MembersBean();
        excutor1.setName(event.getUser().getName());
        excutor1.setUid(event.getUser().getUid());
        operation.setExcutor(excutor1);
        operation.setOperation("recall");
        String byData1 = (new Gson()).toJson(operation);
        APP daoTmp1 = APP.Companion.getInstance();
        if (daoTmp1 != null) {
            ChatHistoryStore<DBChatHistory> chatStore = daoTmp1.getChatDao();
            if (chatStore != null) {
                // Same delete-then-save order as the group branch, but in the one-to-one history
                // store, keyed by the mid.
                chatStore.deleteById(event.getMid());
            }
        }

        DBChatHistory historyMessage2 = new DBChatHistory().setDigest(byData1).setFromId(uid);
        // The stored row runs from the sender uid to the signed-in user returned by
        // APP.Companion.getUserInfo().
        Pbct.UserInfo myInfo = APP.Companion.getUserInfo();
        DBChatHistory myUserInfo = historyMessage2.setToId(myInfo.getUid()).setMessageType(34).setMid(Long.valueOf(event.getMid())).setTimestamp(tm);
        APP temp = APP.Companion.getInstance();
        if (temp != null) {
            ChatHistoryStore<DBChatHistory> chatStore = temp.getChatDao();
            if (chatStore != null) {
                chatStore.saveInTx(myUserInfo);
            }
        }

        // event.getGid() is 0 on this path, so the reported message carries gid 0.
        MessageContent message2 = (new MessageContent()).setMd(byData1).setGid(event.getGid()).setTm(tm).setMt(34).setMid(event.getMid());
        this.chatView.onMessageAdded(uid, message2);
    }

    /***
     * 群成员退群
     * @param gid 群id
     * @param mid 消息序列号
     * @param tm  消息接受时间
     * @param leave 退群的用户
     * @param oid 原管理员id
     * @param nid 新管理员id
     */
    private final void handleGroupQuit(final long gid, final long mid, final int tm, final Pbct.UidName leave, long oid, long nid) {
        // The group's member list is updated before the notice is built, so the leaver is removed
        // even if the notice is never stored.
        this.updateGroupMembers(gid, leave.getUid(), false);
        final NoticeOperation operation = new NoticeOperation();
        NoticeOperation.MembersBean excutor = new NoticeOperation.MembersBean();
        excutor.setName(leave.getName());
        excutor.setUid(leave.getUid());
        operation.setOperation("quit");
        operation.setExcutor(excutor);
        // An admin hand-over is reported only when both ids are set and differ; for example oid 10
        // with nid 12 adds the new admin as the notice's member, while oid 10 with nid 10, or
        // either id 0, gives a plain "quit" notice.
        if (oid != 0L && nid != 0L && oid != nid) {
            // memb and operation are final because the network callback below fills and serializes
            // them after this method has returned.
            final NoticeOperation.MembersBean memb = new NoticeOperation.MembersBean();
            APP userApp = APP.Companion.getInstance();
            if (userApp != null) {
                UserDao<DBUser> userStore = userApp.getUserDao();
                if (userStore != null) {
                    // A new admin found locally yields the notice at once and the method returns;
                    // otherwise control falls through to the network query, which also happens
                    // when the app or user store is missing.
                    DBUser dbUser = userStore.load(Long.valueOf(nid));
                    if (dbUser != null) {
                        memb.setName(dbUser.getName());
                        memb.setUid(nid);
                        ArrayList<NoticeOperation.MembersBean> temp = new ArrayList<>();
                        temp.add(memb);
                        operation.setMembers((List<NoticeOperation.MembersBean>) temp);
                        String byData = (new Gson()).toJson(operation);
                        MessageContent message = (new MessageContent()).setMd(byData).setFid(leave.getUid()).setGid(gid).setTm(tm).setMt(34).setMid(mid);
                        APP daoTemp = APP.Companion.getInstance();
                        if (daoTemp != null) {
                            GroupChatHistoryStore<Contact> historyStore = daoTemp.getMomentDao();
                            if (historyStore != null) {
                                historyStore.saveInTx(DataConverter.toDaoMessage(message, false));
                            }
                        }

                        this.chatView.onMessageRevoked(leave.getUid(), message);
                        return;
                    }
                }
            }

            // The query answers asynchronously, so with an unknown new admin the quit notice is
            // stored and reported only after the response; on a failed call or a status other than
            // None nothing is stored or reported.
            ChatPresenter.getInstance().queryUserInfo(nid, (ProtoSendCallback) (new ProtoSendCallback<Pbuser.UserQueryInfoResponse>() {
                @Override
                public void onSucceeded(long type, Pbuser.UserQueryInfoResponse response) throws InvalidProtocolBufferException {
                    super.onSucceeded(type, response);
                    if (type == Constants.RESPONSE_SUCCESS && response != null && response.getStatus() == Pbct.Errors.None) {
                        DBUser user1 = DataConverter.toDBUser(response.getUser());
                        APP saveApp = APP.Companion.getInstance();
                        if (saveApp != null) {
                            UserDao<DBUser> userStore = saveApp.getUserDao();
                            if (userStore != null) {
                                // The fetched user is cached with insertOrReplace, so a later
                                // hand-over to the same user is resolved locally.
                                userStore.insertOrReplaceInTx(user1);
                            }
                        }

                        memb.setName(user1.getName());
                        memb.setUid(user1.getUid());
                        ArrayList<NoticeOperation.MembersBean> sourceList = new ArrayList<>();
                        sourceList.add(memb);
                        operation.setMembers((List<NoticeOperation.MembersBean>) sourceList);
                        String data = (new Gson()).toJson(operation);
                        MessageContent message1 = (new MessageContent()).setMd(data).setFid(leave.getUid()).setGid(gid).setTm(tm).setMt(34).setMid(mid);
                        APP historyApp = APP.Companion.getInstance();
                        if (historyApp != null) {
                            GroupChatHistoryStore<Contact> historyStore = historyApp.getMomentDao();
                            if (historyStore != null) {
                                historyStore.saveInTx(DataConverter.toDaoMessage(message1, false));
                            }
                        }

                        chatView.onMessageRevoked(leave.getUid(), message1);
                    }
                }
            }));

        }  else {
            // Without a hand-over the notice holds only the executor and the "quit" operation,
            // with no members.
            String itemJson = (new Gson()).toJson(operation);
            MessageContent item = (new MessageContent()).setMd(itemJson).setFid(leave.getUid()).setGid(gid).setTm(tm).setMt(34).setMid(mid);
            APP historyApp = APP.Companion.getInstance();
            if (historyApp != null) {
                GroupChatHistoryStore<Contact> historyStore = historyApp.getMomentDao();
                if (historyStore != null) {
                    historyStore.saveInTx(DataConverter.toDaoMessage(item, false));
                }
            }

            this.chatView.onMessageRevoked(leave.getUid(), item);
        }

    }

    /***
     * 删除群成员
     * @param uid 发送人id
     * @param gid 群id
     * @param mid 消息序列号
     * @param tm  消息接受时间
     * @param remove 编译的套接字消息处理结果
     */
    private final void handleRemoveMembers(final long uid, final long gid, final long mid, final int tm, final Pbem.EventGroupRemoveMembers remove) {
        long nextAdmin;
        // nextAdmin stays 0 unless the event names a new admin different from the current one; for
        // example admin 5 with newadmin 7 gives 7, while newadmin 5 or 0 gives 0.
        if (remove.getNewadmin() != 0L && remove.getAdmin() != remove.getNewadmin()) {
            nextAdmin = remove.getNewadmin();
        } else {
            nextAdmin = 0L;
        }

        List<Pbct.UidName> dbData = remove.getUsersList();
        // With no listed users nothing at all is done, not even member-list updates.
        if (dbData.isEmpty()) {
            return;
        }

        for (Pbct.UidName m : dbData) {
            // operation and excutor1 belong to this iteration and its queued callback, so a later
            // iteration cannot change what an earlier callback writes.
            final NoticeOperation operation = new NoticeOperation();
            final NoticeOperation.MembersBean excutor1 = new NoticeOperation.MembersBean();
            // Every listed member is dropped from the stored group before the filter below, so the
            // member list stays in step even for members whose removal is not announced.
            this.updateGroupMembers(gid, m.getUid(), false);
            // 只有自己成为新管理员或自己被移除时才继续处理
            Pbct.UserInfo myInfo = APP.Companion.getUserInfo();
            // Processing continues only when this user is the new admin or is the member being
            // removed; any other member is skipped and the next one is looked at.
            if (myInfo == null || nextAdmin != myInfo.getUid()) {
                // The second check passes only if this iteration's member is the signed-in user;
                // with nextAdmin equal to the signed-in user, every listed member passes the
                // filter instead.
                long removedUid = m.getUid();
                Pbct.UserInfo myInfo1 = APP.Companion.getUserInfo();
                if (myInfo1 == null || removedUid != myInfo1.getUid()) {
                    continue;
                }
            }

            // The notice lists only this iteration's member, so several members that pass the
            // filter give one notice each, all sharing the same mid and time.
            NoticeOperation.MembersBean sourceList = new NoticeOperation.MembersBean();
            sourceList.setName(m.getName());
            sourceList.setUid(m.getUid());
            operation.setMembers(Arrays.asList(sourceList));
            operation.setOperation("remove");
            APP userApp = APP.Companion.getInstance();
            UserDao<DBUser> memebers;
            DBUser dbUser;
            if (userApp != null && (memebers = userApp.getUserDao()) != null) {
                // The executor is the event's admin, looked up locally first by uid; the result
                // decides between the synchronous and the asynchronous path below.
                dbUser = memebers.load(Long.valueOf(remove.getAdmin()));
            } else {
                dbUser = null;
            }

            // With a known admin the notice is stored and reported at once through onMessageRead
            // with the envelope sender uid.
            if (dbUser != null) {
                excutor1.setName(dbUser.getName());
                excutor1.setUid(dbUser.getUid());
                operation.setExcutor(excutor1);
                String byData = (new Gson()).toJson(operation);
                MessageContent message = (new MessageContent()).setMd(byData).setGid(gid).setTm(tm).setMt(34).setMid(mid);
                APP daoTmp = APP.Companion.getInstance();
                if (daoTmp != null) {
                    GroupChatHistoryStore<Contact> historyStore = daoTmp.getMomentDao();
                    if (historyStore != null) {
                        historyStore.saveInTx(DataConverter.toDaoMessage(message, false));
                    }
                }

                this.chatView.onMessageRead(uid, message);
            } else {
                // With an unknown admin NetworkModel.queryUserFromCacheOrNetwork answers later; on
                // failure the executor keeps the admin uid with an empty name, so a notice is
                // stored and reported in both outcomes.
                NetworkModel networkModel = new NetworkModel();
                networkModel.queryUserFromCacheOrNetwork(remove.getAdmin(), (UserInfoCallback) (new UserInfoCallback() {
                    @Override
                    public final void onUserInfoLoaded(boolean succeeded, Pbct.Errors statusType, Pbct.UserInfo user) {
                        if (succeeded && statusType == Pbct.Errors.None && user != null) {
                            DBUser dbUser1 = DataConverter.toDBUser(user);
                            APP saveApp = APP.Companion.getInstance();
                            if (saveApp != null) {
                                UserDao<DBUser> userStore = saveApp.getUserDao();
                                if (userStore != null) {
                                    userStore.saveInTx(dbUser1);
                                }
                            }

                            excutor1.setName(dbUser1.getName());
                            excutor1.setUid(dbUser1.getUid());
                            operation.setExcutor(excutor1);
                        } else {
                            excutor1.setName("");
                            excutor1.setUid(remove.getAdmin());
                            operation.setExcutor(excutor1);
                        }

                        String byData = (new Gson()).toJson(operation);
                        MessageContent message = (new MessageContent()).setMd(byData).setGid(gid).setTm(tm).setMt(34).setMid(mid);
                        APP daoTemp = APP.Companion.getInstance();
                        if (daoTemp != null) {
                            GroupChatHistoryStore<Contact> historyStore = daoTemp.getMomentDao();
                            if (historyStore != null) {
                                historyStore.saveInTx(DataConverter.toDaoMessage(message, false));
                            }
                        }

                        chatView.onMessageRead(uid, message);
                    }
                }));
            }

            // The bus event is posted once per member that passed the filter, right away, without
            // waiting for a pending admin lookup.
            WyGroupDisbandBus bus = new WyGroupDisbandBus(gid, false, false);
            EventBus.getDefault().post(bus);
        }
    }

    /***
     * 新加群成员
     * @param uid 用户id
     * @param mid 消息序列号
     * @param tm  消息接受时间
     * @param adds 编译的套接字消息处理结果
     */
    private final void handleAddMembers(long uid, long mid, int tm, Pbem.EventGroupAddMembers adds) {
        // Collects every added member into one "add" notice, where a removal writes one notice per
        // member.
        ArrayList<NoticeOperation.MembersBean> data = new ArrayList<>();
        for (Pbct.UidName m : adds.getUsersList()) {
            // Member lists are updated using the gid from the event body; the envelope gid is not
            // read in this method.
            this.updateGroupMembers(adds.getGid(), m.getUid(), true);
            NoticeOperation.MembersBean sourceList = new NoticeOperation.MembersBean();
            sourceList.setName(m.getName());
            sourceList.setUid(m.getUid());
            data.add(sourceList);
            long uidTmp = m.getUid();

            Pbct.UserInfo myInfo = APP.Companion.getUserInfo();

            // When the signed-in user is among the added members, a GroupInvitationBus carrying
            // only the gid is posted, once per match inside the loop.
            if (myInfo != null && uidTmp == myInfo.getUid()) {
                GroupInvitationBus bus = new GroupInvitationBus().setGid(adds.getGid());
                EventBus.getDefault().post(bus);
            }
        }

        NoticeOperation operation = new NoticeOperation();
        NoticeOperation.MembersBean excutor = new NoticeOperation.MembersBean();
        // The executor comes from the event's executor field; an empty user list still produces a
        // stored "add" notice with no members.
        excutor.setName(adds.getExcutor().getName());
        excutor.setUid(adds.getExcutor().getUid());
        operation.setOperation("add");
        operation.setExcutor(excutor);
        operation.setMembers((List<NoticeOperation.MembersBean>) data);
        String byData = (new Gson()).toJson(operation);
        MessageContent item = (new MessageContent()).setMd(byData).setGid(adds.getGid()).setTm(tm).setMt(34).setMid(mid);
        APP daoTmp = APP.Companion.getInstance();
        if (daoTmp != null) {
            GroupChatHistoryStore<Contact> historyStore = daoTmp.getMomentDao();
            if (historyStore != null) {
                historyStore.saveInTx(DataConverter.toDaoMessage(item, false));
            }
        }

        // Reported through onMessageDelivered with the envelope sender uid.
        this.chatView.onMessageDelivered(uid, item);
    }


    /***
     * 加入群
     * @param leave 编译的套接字消息处理结果
     * @param gid 群id
     * @param uid 用户id
     * @param mid 消息序列号
     * @param tm  消息接受时间
     */
    private final void handleGroupJoin(Pbct.UidName leave, long gid, long uid, long mid, int tm) {
        // The joining user is added before the "join" notice is built; updateGroupMembers ignores
        // a uid already present, so a caller that added it first causes no duplicate.
        this.updateGroupMembers(gid, leave.getUid(), true);
        NoticeOperation operation = new NoticeOperation();
        NoticeOperation.MembersBean excutor = new NoticeOperation.MembersBean();
        excutor.setName(leave.getName());
        excutor.setUid(leave.getUid());
        operation.setOperation("join");
        operation.setExcutor(excutor);
        String byData = (new Gson()).toJson(operation);
        // The notice's fid is the joining user, while the callback below receives the envelope
        // sender uid.
        MessageContent message = (new MessageContent()).setMd(byData).setFid(leave.getUid()).setGid(gid).setTm(tm).setMt(34).setMid(mid);
        APP daoTmp = APP.Companion.getInstance();
        if (daoTmp != null) {
            GroupChatHistoryStore<Contact> historyStore = daoTmp.getMomentDao();
            if (historyStore != null) {
                historyStore.saveInTx(DataConverter.toDaoMessage(message, false));
            }
        }

        this.chatView.onMessageCountdown(uid, message);
    }

    /***
     * 邀请加入群
     * @param get 包数据
     * @param invite 接受的数据
     */
    private final void handleGroupInvite(Pbmsg.MessageContent get, final Pbem.EventGroupInvite invite) {
        // The notice row keeps the raw payload bytes with the event's simple class name as md, the
        // same key this dispatcher matches packets on.
        GroupManagement groupNotice = (new GroupManagement()).setData(get.getData().toByteArray()).setFid(get.getFid()).setTm(get.getTm()).setMd(Pbem.EventGroupInvite.class.getSimpleName()).setMid(get.getMid());
        APP noticeApp = APP.Companion.getInstance();
        if (noticeApp != null) {
            GroupManagerStore<GroupManagement> temp = noticeApp.getNoticeDao();
            if (temp != null) {
                temp.saveInTx(groupNotice);
            }
        }

        APP userApp = APP.Companion.getInstance();
        DBUser dbUser = null;
        if (userApp != null) {
            UserDao<DBUser> dbUser1 = userApp.getUserDao();
            dbUser = dbUser1 != null ? dbUser1.load(Long.valueOf(invite.getInviter().getUid())) : null;
        }

        String subject;
        // The inviter's display name is the locally stored note when it is non-empty, otherwise
        // the name from the packet; an empty note counts as missing through TextUtils.isEmpty.
        if (dbUser != null && !TextUtils.isEmpty((CharSequence) dbUser.getNote())) {
            subject = dbUser.getNote();
        } else {
            subject = invite.getInviter().getName();
        }

        APP userApp1 = APP.Companion.getInstance();
        DBUser invitedUser = null;
        if (userApp1 != null) {
            UserDao<DBUser> temp1 = userApp1.getUserDao();
            if (temp1 != null) {
                // Only the last invited user is named; for example with 3 invited users index 2 is
                // used, while the full count 3 is passed to the callback.
                invitedUser = temp1.load(Long.valueOf(invite.getUser(invite.getUserCount() - 1).getUid()));
            }
        }

        String next;
        if (invitedUser == null || TextUtils.isEmpty((CharSequence) (next = invitedUser.getNote()))) {
            next = invite.getUser(invite.getUserCount() - 1).getName();
        }

        // The notice text quotes the inviter and then the invitee; only this text reaches
        // onGroupNotice, together with the mid, the time and the invitee count, and no notice
        // message is stored for it.
        String data = "\"" + subject + "\"邀请\"" + next + "\"进去群聊";
        this.chatView.onGroupNotice(get.getMid(), get.getTm(), invite.getUserCount(), data);
    }


    /***
     * 接收消息,进行处理
     * @param data 包数据
     * @param current 当前会话人信息
     */
    public final void dispatchMessage(final Pbmsg.MessageContent data, CurrentChat current) throws InvalidProtocolBufferException {
        // Envelope fields: fid is the sender, mid the sequence number and gid the group, which is
        // 0 outside groups as the recall handler relies on.
        long fid = data.getFid();
        long mid = data.getMid();
        long gid = data.getGid();

        int tm = data.getTm();
        // md names the event type as text; each branch compares it with a Pbem class simple name,
        // so renaming such a class changes which packets match.
        String mdTmp = data.getMd().toStringUtf8();
        // Feedback is sent before any parsing, for every packet, including md values that no
        // branch handles and payloads that later fail to parse.
        this.sendFeedback(gid, fid, mid);
        if (mdTmp.equals(Pbem.EventFriendsApply.class.getSimpleName())) {
            // parseFrom throws InvalidProtocolBufferException on a malformed payload, which leaves
            // this method to the caller; the null checks after each parse only cover a null
            // return.
            Pbem.EventFriendsApply apply = Pbem.EventFriendsApply.parseFrom(data.getData());
            if (apply == null) {
                return;
            }

            // The bus event is posted before storing, so listeners hear of the application even
            // when the app or the store turns out to be missing.
            EventBus.getDefault().post(new FriendsApplyBus(Constants.FRIEND_APPLY, apply.getUser().getUid()));
            APP applyApp = APP.Companion.getInstance();
            if (applyApp == null) {
                return;
            }

            FriendApplyStore<ChatSession> emo = applyApp.getRelationDao();
            if (emo == null) {
                return;
            }

            ChatSession emoji = new ChatSession();
            Pbct.UserInfo applyUser = apply.getUser();
            // The applicant is stored as a ChatSession with the applicant's uid in its time field
            // and a priority of 0.
            Boolean.valueOf(emo.save(emoji.setTime(applyUser.getUid()).setPriority(0)));
            return;
        }

        if (mdTmp.equals(Pbem.EventFriendsApprove.class.getSimpleName())) {
            Pbem.EventFriendsApprove approve2 = Pbem.EventFriendsApprove.parseFrom(data.getData());
            if (approve2 == null) {
                return;
            }

            EventBus.getDefault().post(new FriendsApplyBus(Constants.FRIEND_APPROVE, approve2.getUser().getUid()));
            Pbct.UserInfo temp = approve2.getUser();
            // The approving user is cached as a friend after the bus event has been posted.
            this.cacheUserInfo(mid, tm, temp);
            return;
        }

        if (mdTmp.equals(Pbem.EventGroupCreate.class.getSimpleName())) {
            Pbem.EventGroupCreate event = Pbem.EventGroupCreate.parseFrom(data.getData());
            if (event == null) {
                return;
            }

            // The envelope gid and mid tag the stored notice, while the event's own gid keys the
            // chat-list row and the bus event.
            this.handleGroupCreate(gid, mid, tm, event);
            return;
        }

        if (mdTmp.equals(Pbem.EventMessageRecall.class.getSimpleName())) {
            Pbem.EventMessageRecall event1 = Pbem.EventMessageRecall.parseFrom(data.getData());
            if (event1 == null) {
                return;
            }

            // The envelope sender uid is the peer matched against the open chat for one-to-one
            // recalls.
            this.handleMessageRecall(fid, tm, event1, current);
            return;
        }

        if (mdTmp.equals(Pbem.EventGroupQuit.class.getSimpleName())) {
            Pbem.EventGroupQuit event2 = Pbem.EventGroupQuit.parseFrom(data.getData());
            if (event2 == null) {
                return;
            }

            // The open group's events are handled here too: its chat screen shows the stored notice.
            Pbct.UidName temp1 = event2.getUser();
            // gid comes from the envelope.
            this.handleGroupQuit(gid, mid, tm, temp1, event2.getOldadmin(), event2.getNewadmin());
            return;
        }

        if (mdTmp.equals(Pbem.EventGroupRemoveMembers.class.getSimpleName())) {
            Pbem.EventGroupRemoveMembers event3 = Pbem.EventGroupRemoveMembers.parseFrom(data.getData());
            if (event3 != null) {
                // The group id is read again from the envelope, the same value as gid.
                this.handleRemoveMembers(fid, data.getGid(), mid, tm, event3);
                return;
            }

            return;
        }

        if (mdTmp.equals(Pbem.EventGroupAddMembers.class.getSimpleName())) {
            Pbem.EventGroupAddMembers event4 = Pbem.EventGroupAddMembers.parseFrom(data.getData());
            if (event4 == null) {
                return;
            }

            // The envelope sender uid goes to the callback; the group id comes from the event
            // body.
            this.handleAddMembers(fid, mid, tm, event4);
            return;
        }

        if (mdTmp.equals(Pbem.EventGroupJoin.class.getSimpleName())) {
            Pbem.EventGroupJoin join = Pbem.EventGroupJoin.parseFrom(data.getData());
            if (join == null) {
                return;
            }

            Pbct.UidName data2 = join.getUser();
            // The group id passed on is the one in the event body, and the envelope sender becomes
            // the callback's uid.
            this.handleGroupJoin(data2, join.getGid(), fid, mid, tm);

            return;
        }

        if (mdTmp.equals(Pbem.EventGroupApply.class.getSimpleName())) {
            Pbem.EventGroupApply apply2 = Pbem.EventGroupApply.parseFrom(data.getData());
            if (apply2 == null) {
                return;
            }

            // Only applications sent from Constants.GROUP_NOTICE_UID are stored and shown; an
            // EventGroupApply from any other sender is parsed and dropped.
            if (fid == Constants.GROUP_NOTICE_UID) {
                GroupManagement groupNotice = (new GroupManagement()).setData(data.getData().toByteArray()).setFid(data.getFid()).setTm(data.getTm()).setMd(Pbem.EventGroupApply.class.getSimpleName()).setMid(data.getMid());
                APP tem1 = APP.Companion.getInstance();
                if (tem1 != null) {
                    GroupManagerStore<GroupManagement> dbUser1 = tem1.getNoticeDao();
                    if (dbUser1 != null) {
                        dbUser1.saveInTx(groupNotice);
                    }
                }

                APP temp2 = APP.Companion.getInstance();
                DBUser dbUser = null;
                if (temp2 != null) {
                    UserDao<DBUser> userDao = temp2.getUserDao();
                    if (userDao != null) {
                        dbUser = userDao.load(Long.valueOf(apply2.getUser().getUid()));
                    }
                }

                String applicantName;
                // The applicant is named by the stored note when it is non-empty, otherwise by the
                // name in the packet.
                if (dbUser != null && !TextUtils.isEmpty((CharSequence) dbUser.getNote())) {
                    applicantName = dbUser.getNote();
                } else {
                    Pbct.UidName applyUser = apply2.getUser();
                    applicantName = applyUser.getName();
                }

                String sendfailed1 = "\"" + applicantName + "\"申请进入";
                // onMessageStatus receives the mid, the time and a text quoting the applicant; no
                // notice message is stored for this event.
                this.chatView.onMessageStatus(mid, tm, sendfailed1);
            }

            return;
        }

        if (mdTmp.equals(Pbem.EventGroupInvite.class.getSimpleName())) {
            Pbem.EventGroupInvite event5 = Pbem.EventGroupInvite.parseFrom(data.getData());
            if (event5 == null) {
                return;
            }

            this.handleGroupInvite(data, event5);
            return;
        }

        if (mdTmp.equals(Pbem.EventGroupInfoChanged.class.getSimpleName())) {
            Pbem.EventGroupInfoChanged update = Pbem.EventGroupInfoChanged.parseFrom(data.getData());
            if (update != null) {
                // Only the first name entry is applied; an event with an empty name list changes
                // nothing and reports nothing.
                if (!update.getNameList().isEmpty()) {
                    APP groupApp = APP.Companion.getInstance();
                    if (groupApp != null) {
                        GroupStore<GroupInfo> groupStore = groupApp.getFollowDao();
                        if (groupStore != null) {
                            GroupInfo dbGroup = groupStore.findById(Long.valueOf(update.getGid()));
                            // A group not stored locally is left alone: no rename, no stored
                            // notice and no callback.
                            if (dbGroup != null) {
                                dbGroup.setName(update.getName(0));
                                APP updateApp = APP.Companion.getInstance();
                                if (updateApp != null) {
                                    GroupStore<GroupInfo> groupStore1 = updateApp.getFollowDao();
                                    if (groupStore1 != null) {
                                        groupStore1.updateInTx(dbGroup);
                                    }
                                }

                                NoticeOperation operation = new NoticeOperation();
                                operation.setOperation("change");
                                operation.setContent(update.getName(0));
                                String byData = (new Gson()).toJson(operation);
                                MessageContent message = (new MessageContent()).setMd(byData).setGid(update.getGid()).setTm(data.getTm()).setMt(34).setMid(mid);
                                APP historyApp = APP.Companion.getInstance();
                                if (historyApp != null) {
                                    GroupChatHistoryStore<Contact> currentGroup = historyApp.getMomentDao();
                                    if (currentGroup != null) {
                                        currentGroup.saveInTx(DataConverter.toDaoMessage(message, false));
                                    }
                                }

                                // The callback receives the sender, the new name and the stored
                                // "change" notice.
                                this.chatView.onMessageSentTo(fid, update.getName(0), message);
                            }
                        }
                    }

                    return;
                }

                return;
            }

            return;
        }

        if (mdTmp.equals(Pbem.EventGroupDismiss.class.getSimpleName())) {
            Pbem.EventGroupDismiss dism = Pbem.EventGroupDismiss.parseFrom(data.getData());
            if (dism == null) {
                return;
            }

            APP dgroup = APP.Companion.getInstance();
            GroupInfo dismissedGroup = null;
            if (dgroup != null) {
                GroupStore<GroupInfo> groupStore = dgroup.getFollowDao();
                if (groupStore != null) {
                    // The group row is flagged dismissed and kept, while its history and
                    // conversation row may be deleted below.
                    dismissedGroup = groupStore.findById(Long.valueOf(dism.getGid()));
                    if (dismissedGroup != null) {
                        // flagged as the offline syncer flags it: the contacts' group page leaves it out
                        groupStore.updateInTx(dismissedGroup.setDismiss(true));
                    }
                }
            }

            if (dismissedGroup != null) {
                // Groups of type 2 lose their history and conversation row and announce the
                // deletion; other known groups keep their history and gain a stored "dismiss"
                // notice instead.
                if (dismissedGroup.getType() == 2) {
                    APP temp3 = APP.Companion.getInstance();
                    if (temp3 != null) {
                        GroupChatHistoryStore<Contact> gid1 = temp3.getMomentDao();
                        if (gid1 != null) {
                            gid1.deleteByContact(Long.valueOf(dism.getGid()));
                        }
                    }

                    APP temp4 = APP.Companion.getInstance();
                    if (temp4 != null) {
                        ChatDao<DBConversation> gid2 = temp4.getSettingDao();
                        if (gid2 != null) {
                            gid2.deleteById(Long.valueOf(dism.getGid()));
                        }
                    }

                    // The disband bus event carries the envelope gid, while the deletions and the
                    // DeleteUserOrGroup event use the event's gid.
                    WyGroupDisbandBus dgroup1 = new WyGroupDisbandBus(gid, true, true);
                    EventBus.getDefault().post(dgroup1);
                    EventBus.getDefault().post(new DeleteUserOrGroup(0L, dism.getGid(), true));

                } else {
                    WyGroupDisbandBus dgroup1 = new WyGroupDisbandBus(gid, true, true);
                    EventBus.getDefault().post(dgroup1);
                    NoticeOperation gid3 = new NoticeOperation();
                    gid3.setOperation("dismiss");
                    String byData = (new Gson()).toJson(gid3);
                    MessageContent data3 = (new MessageContent()).setMd(byData).setGid(dism.getGid()).setTm(tm).setMt(34).setMid(data.getMid());
                    APP historyApp = APP.Companion.getInstance();
                    if (historyApp != null) {
                        GroupChatHistoryStore<Contact> historyStore = historyApp.getMomentDao();
                        if (historyStore != null) {
                            historyStore.saveInTx(DataConverter.toDaoMessage(data3, false));

                        }
                    }

                    this.chatView.onMessageRemoved(fid, gid, data3);
                }
            } else {
                // A group not stored locally is handled like type 2: its history and conversation
                // row are deleted and both bus events are posted.
                APP historyApp = APP.Companion.getInstance();
                if (historyApp != null) {
                    GroupChatHistoryStore<Contact> historyStore = historyApp.getMomentDao();
                    if (historyStore != null) {
                        historyStore.deleteByContact(Long.valueOf(dism.getGid()));
                    }
                }

                APP settingApp = APP.Companion.getInstance();
                if (settingApp != null) {
                    ChatDao<DBConversation> settingDao = settingApp.getSettingDao();
                    if (settingDao != null) {
                        settingDao.deleteById(Long.valueOf(dism.getGid()));
                    }
                }

                WyGroupDisbandBus disbandBus = new WyGroupDisbandBus(gid, true, true);
                EventBus.getDefault().post(disbandBus);
                EventBus.getDefault().post(new DeleteUserOrGroup(0L, dism.getGid(), true));

            }
            return;
        }

        if (mdTmp.equals(Pbem.EventGroupApprove.class.getSimpleName())) {
            Pbem.EventGroupApprove approve3 = Pbem.EventGroupApprove.parseFrom(data.getData());
            if (approve3 == null) {
                return;
            }

            // Protobuf message getters return a default instance when the field is unset, so an
            // approval without a user still stores a notice, with an empty name and uid 0.
            if (approve3.getUser() != null) {
                NoticeOperation op = new NoticeOperation();
                NoticeOperation.MembersBean user = new NoticeOperation.MembersBean();
                user.setName(approve3.getUser().getName());
                user.setUid(approve3.getUser().getUid());
                op.setOperation("approve");
                op.setExcutor(user);
                String itemJson = (new Gson()).toJson(op);
                MessageContent md = (new MessageContent()).setMd(itemJson);
                Pbct.UidName item = approve3.getUser();
                MessageContent item1 = md.setFid(item.getUid()).setGid(gid).setTm(tm).setMt(34).setMid(mid);
                APP daoTmp = APP.Companion.getInstance();
                if (daoTmp != null) {
                    GroupChatHistoryStore<Contact> historyStore = daoTmp.getMomentDao();
                    if (historyStore != null) {
                        historyStore.saveInTx(DataConverter.toDaoMessage(item1, false));
                    }
                }

                // Reported through onMessageExpired with the envelope sender uid.
                this.chatView.onMessageExpired(fid, item1);

            }

            return;
        }

        if (mdTmp.equals(Pbem.EventWyJoinTypeModify.class.getSimpleName())) {
            Pbem.EventWyJoinTypeModify wyJoinType = Pbem.EventWyJoinTypeModify.parseFrom(data.getData());
            if (wyJoinType == null) {
                return;
            }

            // The new join type is saved on the local group if it exists; the notice below is
            // stored and reported whether or not the group is known locally.
            APP dbUser2 = APP.Companion.getInstance();
            GroupInfo dbGroup1 = null;
            if (dbUser2 != null) {
                GroupStore<GroupInfo> dbUser1 = dbUser2.getFollowDao();
                dbGroup1 = dbUser1 != null ? dbUser1.findById(Long.valueOf(wyJoinType.getGid())) : null;
            }

            if (dbGroup1 != null) {
                APP optionAr = APP.Companion.getInstance();
                if (optionAr != null) {
                    GroupStore<GroupInfo> groupStore = optionAr.getFollowDao();
                    if (groupStore != null) {
                        groupStore.update(dbGroup1.setJoinType(wyJoinType.getJtValue()));
                    }
                }
            }

            NoticeOperation optionAr4 = new NoticeOperation();
            optionAr4.setOperation("join_type");
            // The notice content is the enum constant name of the new join type, while the group
            // row stores its numeric value.
            optionAr4.setContent(wyJoinType.getJt().name());
            NoticeOperation.MembersBean subject1 = new NoticeOperation.MembersBean();
            subject1.setUid(data.getFid());
            optionAr4.setExcutor(subject1);
            String itemJson1 = (new Gson()).toJson(optionAr4);
            MessageContent item2 = (new MessageContent()).setMd(itemJson1).setFid(data.getFid()).setGid(wyJoinType.getGid()).setTm(tm).setMt(34).setMid(mid);
            APP daoTmp1 = APP.Companion.getInstance();
            if (daoTmp1 != null) {
                GroupChatHistoryStore<Contact> dbUser3 = daoTmp1.getMomentDao();
                if (dbUser3 != null) {
                    dbUser3.saveInTx(DataConverter.toDaoMessage(item2, false));
                }
            }

            this.chatView.onMessageReceived(data.getFid(), data.getMid(), item2);

            return;
        }

        if (mdTmp.equals(Pbem.EventWyApply.class.getSimpleName())) {
            Pbem.EventWyApply wyApply = Pbem.EventWyApply.parseFrom(data.getData());
            if (wyApply == null) {
                return;
            }

            DBWYAide dbwyAide = new DBWYAide();
            // For an application the signed-in user fills updateTime and avatar and the applicant
            // fills createTime and name; the invitation branch uses the same layout and the
            // approval and refusal branches swap the two users. The time goes into status, the mid
            // into time and the Wy group id into endTime.
            DBWYAide aide = dbwyAide.setUpdateTime(APP.Companion.getUserInfo().getUid())
                    .setAvatar(APP.Companion.getUserInfo().getName())
                    .setCreateTime(wyApply.getUser().getUid())
                    .setName(wyApply.getUser().getName())
                    .setEndTime(wyApply.getWy().getGid())
                    .setTitle(ChatNoticeFormatter.Companion.formatTitled(wyApply.getWy().getEtm(), wyApply.getWy().getSubject()))
                    .setStatus(tm)
                    .setRank(wyApply.getCompanion())
                    .setCount(wyApply.getWy().getTm())
                    .setTime(mid)
                    .setType(DBWYAide.AideType.TYPE_APPLY.ordinal())
                    .setEnabled(false);
            // The level is set after the chain and marks the row as an application.
            aide.setLevel(DBWYAide.AideStatus.APPLY.ordinal());
            APP daoTmp2 = APP.Companion.getInstance();
            if (daoTmp2 != null) {
                EntityDao<DBWYAide> dbConversation = daoTmp2.getAideDao();
                if (dbConversation != null) {
                    // insertOrReplace overwrites a row with the same key instead of adding a
                    // second one.
                    dbConversation.insertOrReplaceInTx(dbwyAide);
                }
            }

            // The applicant's packet name is kept unless a non-empty stored note replaces it.
            String applicantName = wyApply.getUser().getName();
            DBUser dbUser = null;
            APP dbConversation2 = APP.Companion.getInstance();
            if (dbConversation2 != null) {
                UserDao<DBUser> temp5 = dbConversation2.getUserDao();
                if (temp5 != null) {
                    dbUser = temp5.load(Long.valueOf(wyApply.getUser().getUid()));
                }
            }

            if (dbUser != null && !TextUtils.isEmpty((CharSequence) dbUser.getNote())) {
                applicantName = dbUser.getNote();
            }

            String applyText = "\"" + applicantName + "\"申请加入局";
            // Each Wy notice text is reported through onSendFailed with the time, the mid and the
            // text; no chat message is stored for these events.
            this.chatView.onSendFailed(tm, mid, applyText);
            return;
        }

        if (mdTmp.equals(Pbem.EventWyInvitation.class.getSimpleName())) {
            Pbem.EventWyInvitation wyInvitation = Pbem.EventWyInvitation.parseFrom(data.getData());
            if (wyInvitation == null) {
                return;
            }

            // Only invitations sent from Constants.WY_NOTICE_UID are stored and shown; the three
            // branches after this one apply the same sender test.
            if (data.getFid() == Constants.WY_NOTICE_UID) {
                Pbct.WyPostBasicInfo info = wyInvitation.getWy();
                DBWYAide dbwyAide = new DBWYAide();
                String title = ChatNoticeFormatter.Companion.formatTitled(info.getEtm(), info.getSubject());
                Pbct.UidName inviter = wyInvitation.getUser();
                DBWYAide aide = dbwyAide.setCreateTime(inviter.getUid())
                        .setName(wyInvitation.getUser().getName())
                        .setUpdateTime(APP.Companion.getUserInfo().getUid())
                        .setAvatar(APP.Companion.getUserInfo().getName())
                        .setEndTime(info.getGid())
                        .setTitle(title)
                        .setStatus(tm)
                        .setCount(info.getTm())
                        .setTime(data.getMid())
                        .setType(DBWYAide.AideType.TYPE_INVITE.ordinal())
                        .setEnabled(false);
                // Invitations and their answers share the invite level, while applications and
                // their answers use the apply level.
                aide.setLevel(DBWYAide.AideStatus.INVITE.ordinal());
                APP tmpApp = APP.Companion.getInstance();
                if (tmpApp != null) {
                    EntityDao<DBWYAide> dbConversation2 = tmpApp.getAideDao();
                    if (dbConversation2 != null) {
                        dbConversation2.insertOrReplaceInTx(dbwyAide);
                    }
                }

                String data4 = "邀请加入 \"" + title + "\" 局";
                this.chatView.onSendFailed(data.getTm(), data.getMid(), data4);
            }

            return;
        }

        if (mdTmp.equals(Pbem.EventWyApproveInvitation.class.getSimpleName())) {
            Pbem.EventWyApproveInvitation wyApprove = Pbem.EventWyApproveInvitation.parseFrom(data.getData());
            if (wyApprove == null) {
                return;
            }

            if (data.getFid() == Constants.WY_NOTICE_UID) {
                Pbct.WyPostBasicInfo info = wyApprove.getWy();
                DBWYAide dbwyAide = new DBWYAide();
                String wyPostBasicInfo = ChatNoticeFormatter.Companion.formatTitled(info.getEtm(), info.getSubject());
                DBWYAide aide = dbwyAide.setCreateTime(APP.Companion.getUserInfo().getUid())
                        .setName(APP.Companion.getUserInfo().getName())
                        .setUpdateTime(wyApprove.getUser().getUid())
                        .setAvatar(wyApprove.getUser().getName())
                        .setEndTime(info.getGid())
                        .setStatus(tm)
                        .setCount(info.getTm())
                        .setTime(data.getMid())
                        .setTitle(wyPostBasicInfo)
                        .setType(DBWYAide.AideType.TYPE_NOTICE.ordinal())
                        .setEnabled(true);
                aide.setLevel(DBWYAide.AideStatus.INVITE.ordinal());
                APP wySubject = APP.Companion.getInstance();
                if (wySubject != null) {
                    EntityDao<DBWYAide> s = wySubject.getAideDao();
                    if (s != null) {
                        s.insertOrReplaceInTx(dbwyAide);
                    }
                }

                String approveText = "同意邀请加入 \"" + wyPostBasicInfo + "\" 局";
                this.chatView.onSendFailed(data.getTm(), data.getMid(), approveText);
            }

            return;
        }

        if (mdTmp.equals(Pbem.EventWyInvitationRefuse.class.getSimpleName())) {
            Pbem.EventWyInvitationRefuse wyDecline = Pbem.EventWyInvitationRefuse.parseFrom(data.getData());
            if (wyDecline == null) {
                return;
            }

            if (data.getFid() == Constants.WY_NOTICE_UID) {
                Pbct.WyPostBasicInfo info = wyDecline.getWy();
                DBWYAide dbwyAide = new DBWYAide();
                String str42 = ChatNoticeFormatter.Companion.formatTitled(info.getEtm(), info.getSubject());
                DBWYAide aide = dbwyAide.setCreateTime(APP.Companion.getUserInfo().getUid())
                        .setName(APP.Companion.getUserInfo().getName())
                        .setUpdateTime(wyDecline.getUser().getUid())
                        .setAvatar(wyDecline.getUser().getName())
                        .setEndTime(info.getGid())
                        .setStatus(data.getTm())
                        .setCount(info.getTm())
                        .setTime(data.getMid())
                        .setTitle(str42)
                        .setType(DBWYAide.AideType.TYPE_NOTICE.ordinal())
                        .setEnabled(false);
                aide.setLevel(DBWYAide.AideStatus.INVITE.ordinal());
                APP subject_2 = APP.Companion.getInstance();
                if (subject_2 != null) {
                    EntityDao<DBWYAide> cont1 = subject_2.getAideDao();
                    if (cont1 != null) {
                        cont1.insertOrReplaceInTx(dbwyAide);
                    }
                }

                String refuseText = "拒绝邀请加入 \"" + str42 + "\" 局";
                this.chatView.onSendFailed(data.getTm(), data.getMid(), refuseText);
            }

            return;
        }

        if (mdTmp.equals(Pbem.EventWyApproveApply.class.getSimpleName())) {
            Pbem.EventWyApproveApply approveApply = Pbem.EventWyApproveApply.parseFrom(data.getData());
            if (approveApply == null) {
                return;
            }

            if (data.getFid() == Constants.WY_NOTICE_UID) {
                Pbct.WyPostBasicInfo info = approveApply.getWy();
                DBWYAide dbwyAide = new DBWYAide();
                String setType = ChatNoticeFormatter.Companion.formatTitled(info.getEtm(), info.getSubject());
                // Enabled is set unless refuse is exactly 1; for example refuse 0 and refuse 2 are
                // both stored as enabled.
                DBWYAide aide = dbwyAide.setCreateTime(APP.Companion.getUserInfo().getUid())
                        .setName(APP.Companion.getUserInfo().getName())
                        .setUpdateTime(approveApply.getUser().getUid())
                        .setAvatar(approveApply.getUser().getName())
                        .setEndTime(info.getGid())
                        .setStatus(tm)
                        .setCount(info.getTm())
                        .setTime(data.getMid())
                        .setTitle(setType)
                        .setType(DBWYAide.AideType.TYPE_NOTICE.ordinal())
                        .setEnabled(approveApply.getRefuse() != 1);
                aide.setLevel(DBWYAide.AideStatus.APPLY.ordinal());
                APP wyDecl2 = APP.Companion.getInstance();
                if (wyDecl2 != null) {
                    EntityDao<DBWYAide> temp5 = wyDecl2.getAideDao();
                    if (temp5 != null) {
                        temp5.insertOrReplaceInTx(dbwyAide);
                    }
                }

                // The text uses the same test as the enabled flag: refuse 1 gives the refusal
                // text, any other value the approval text.
                String subject_3 = approveApply.getRefuse() == 1 ? "拒绝申请加入 \"" + setType + "\" 局" : "同意申请加入 \"" + setType + "\" 局";
                this.chatView.onSendFailed(data.getTm(), data.getMid(), subject_3);
                // The extra callback fires only when refuse is 0, so a value other than 0 or 1
                // gives the approval text without this call.
                if (approveApply.getRefuse() == 0) {
                    // The Wy time is multiplied by 1000 as a long, for example 60 becomes 60000,
                    // with the group name, subject and geon value.
                    this.chatView.onFileUploaded(info.getName(), info.getSubject(), info.getGeon(), 1000L * info.getTm());
                }
            }

            return;
        }

        if (mdTmp.equals(Pbem.EventWyJoin.class.getSimpleName())) {
            Pbem.EventWyJoin wyJoin = Pbem.EventWyJoin.parseFrom(data.getData());
            if (wyJoin != null) {
                // A join for the group chat that is open is skipped: no member-list change, no
                // notice and no callback.
                if (current != null && current.isGroup() && wyJoin.getGid() == current.getId()) {
                    return;
                }

                Pbct.UidName usr = wyJoin.getUser();
                // The member is added here and again inside handleGroupJoin; the second call finds
                // the uid already present and writes nothing.
                this.updateGroupMembers(wyJoin.getGid(), usr.getUid(), true);
                this.handleGroupJoin(usr, wyJoin.getGid(), fid, mid, tm);

            }

            return;
        }

        if (mdTmp.equals(Pbem.EventWyLeave.class.getSimpleName())) {
            Pbem.EventWyLeave wyLeave = Pbem.EventWyLeave.parseFrom(data.getData());
            if (wyLeave == null) {
                return;
            }

            if (current != null && current.isGroup() && wyLeave.getGid() == current.getId()) {
                return;
            }

            Pbct.UidName wyLeaveUser1 = wyLeave.getUser();
            // Passing 0 for both admin ids forces the plain "quit" notice; the envelope gid keys
            // the notice while the open-chat test above uses the event's gid.
            this.handleGroupQuit(data.getGid(), mid, tm, wyLeaveUser1, 0L, 0L);

            return;
        }

        if (mdTmp.equals(Pbem.EventWyKickout.class.getSimpleName())) {
            Pbem.EventWyKickout wyLeave2 = Pbem.EventWyKickout.parseFrom(data.getData());
            if (wyLeave2 == null) {
                return;
            }

            if (current != null && current.isGroup() && wyLeave2.getGid() == current.getId()) {
                return;
            }

            // oid1 holds the group id from the event and keys every store call and callback in
            // this branch; the bus event below uses the envelope gid instead.
            long oid1 = wyLeave2.getGid();
            Pbct.UidName kickedUser = wyLeave2.getUser();
            this.updateGroupMembers(wyLeave2.getGid(), kickedUser.getUid(), false);
            long uid1 = kickedUser.getUid();

            Pbct.UserInfo myInfo = APP.Companion.getUserInfo();
            // When the signed-in user is the one kicked out, the list is told first with a null
            // message and flag true, then the group's history and conversation row are deleted and
            // a disband event is posted; the kickout notice below is still saved for that group
            // afterwards.
            if (myInfo != null && uid1 == myInfo.getUid()) {
                this.chatView.onMessageReceivedWithFlag(fid, oid1, (MessageContent) null, true);
                WyGroupDisbandBus wyLeaveUser2 = new WyGroupDisbandBus(gid, true, false);
                APP dbUser4 = APP.Companion.getInstance();
                if (dbUser4 != null) {
                    GroupChatHistoryStore<Contact> subject_4 = dbUser4.getMomentDao();
                    if (subject_4 != null) {
                        subject_4.deleteByContact(Long.valueOf(oid1));
                    }
                }

                APP settingApp = APP.Companion.getInstance();
                if (settingApp != null) {
                    ChatDao<DBConversation> cont2 = settingApp.getSettingDao();
                    if (cont2 != null) {
                        cont2.deleteById(Long.valueOf(oid1));
                    }
                }

                EventBus.getDefault().post(wyLeaveUser2);
            }

            NoticeOperation kickOperation = new NoticeOperation();
            NoticeOperation.MembersBean adminBean = new NoticeOperation.MembersBean();
            APP temp6 = APP.Companion.getInstance();
            UserDao<DBUser> kickedUserDao;
            DBUser dbUser5;
            if (temp6 != null && (kickedUserDao = temp6.getUserDao()) != null) {
                dbUser5 = kickedUserDao.load(Long.valueOf(kickedUser.getUid()));
            } else {
                dbUser5 = null;
            }

            APP centerUser1 = APP.Companion.getInstance();
            DBUser adminDbUser = null;
            if (centerUser1 != null) {
                UserDao<DBUser> adminUserDao = centerUser1.getUserDao();
                if (adminUserDao != null) {
                    adminDbUser = adminUserDao.load(Long.valueOf(wyLeave2.getAdmin().getUid()));
                }
            }

            String wyKickoutTitleUserName = wyLeave2.getAdmin().getName();
            String wyKickoutContentUserName = kickedUser.getName();
            // The admin and the kicked user are each named by a non-empty stored note when one
            // exists, otherwise by the name in the packet.
            if (adminDbUser != null && !TextUtils.isEmpty((CharSequence) adminDbUser.getNote())) {
                wyKickoutTitleUserName = adminDbUser.getNote();
            }

            if (dbUser5 != null && !TextUtils.isEmpty((CharSequence) dbUser5.getNote())) {
                wyKickoutContentUserName = dbUser5.getNote();
            }

            adminBean.setName(wyKickoutTitleUserName);
            adminBean.setUid(wyLeave2.getAdmin().getUid());
            NoticeOperation.MembersBean memberBean = new NoticeOperation.MembersBean();
            memberBean.setName(wyKickoutContentUserName);
            memberBean.setUid(kickedUser.getUid());
            kickOperation.setOperation("kickout");
            kickOperation.setExcutor(adminBean);
            kickOperation.setMembers(Arrays.asList(memberBean));
            String json = (new Gson()).toJson(kickOperation);
            // The notice's fid is the kicked user, and its time comes from the envelope.
            MessageContent item3 = (new MessageContent()).setMd(json).setFid(kickedUser.getUid()).setGid(oid1).setTm(data.getTm()).setMt(34).setMid(mid);
            APP dbUser7 = APP.Companion.getInstance();
            if (dbUser7 != null) {
                GroupChatHistoryStore<Contact> conversation = dbUser7.getMomentDao();
                if (conversation != null) {
                    conversation.saveInTx(DataConverter.toDaoMessage(item3, false));

                }
            }

            // Every kickout that passes the open-chat test reaches this call with the stored
            // notice and flag false.
            this.chatView.onMessageReceivedWithFlag(fid, oid1, item3, false);
            return;
        }

        if (mdTmp.equals(Pbem.EventP2PRefuse.class.getSimpleName())) {
            // Call refusals and cancellations are not parsed here; the md name and the raw payload
            // bytes are forwarded on the bus inside an RtcEvent.
            EventBus.getDefault().post(new RtcEvent(0, 0, mdTmp, data.getData().toByteArray()));
            return;
        }

        if (mdTmp.equals(Pbem.EventP2PCancel.class.getSimpleName())) {
            EventBus.getDefault().post(new RtcEvent(0, 0, mdTmp, data.getData().toByteArray()));
            return;
        }

    }


    /***
     * 更新群成员信息
     * @param gid 群id
     * @param uid 用户id
     * @param add 是否在群中
     */
    private final void updateGroupMembers(long gid, long uid, boolean add) {
        // The group is loaded by id; a missing app, store or group leaves everything untouched.
        GroupInfo dbGroup1 = null;
        APP app = APP.Companion.getInstance();
        if (app != null) {
            GroupStore<GroupInfo> groupStore = app.getFollowDao();
            if(groupStore != null) {
                dbGroup1 = groupStore.findById(Long.valueOf(gid));
            }
        }

        if (dbGroup1 != null && dbGroup1.getMembers() != null) {
            List<Long> cont = dbGroup1.getMembers();

            // An empty member list is never changed, even when adding; for example a stored group
            // with [] stays [] after adding uid 9, while [3, 5] becomes [3, 5, 9].
            if (!cont.isEmpty()) {
                if (add) {
                    // The long is boxed to Long for contains, so it matches stored ids; adding a
                    // present uid or removing an absent one writes nothing.
                    if (!dbGroup1.getMembers().contains(uid)) {
                        dbGroup1.getMembers().add(Long.valueOf(uid));
                        APP optionAr = APP.Companion.getInstance();
                        if (optionAr != null) {
                            GroupStore<GroupInfo> groupStore = optionAr.getFollowDao();
                            if (groupStore != null) {
                                groupStore.updateInTx(dbGroup1);
                            }
                        }
                    }
                } else if (dbGroup1.getMembers().contains(uid)) {
                    // remove with a Long removes by value; passing the raw long would resolve to
                    // remove(int) and remove by index.
                    dbGroup1.getMembers().remove(Long.valueOf(uid));
                    APP optionAr = APP.Companion.getInstance();
                    if (optionAr != null) {
                        GroupStore<GroupInfo> temp = optionAr.getFollowDao();
                        if (temp != null) {
                            temp.updateInTx(dbGroup1);
                        }
                    }
                }
            }
        }
    }
}
