/*
 * Downloads each conversation's offline messages and stores them in the app's local stores.
 * fetchOfflineCount asks the network model for per-conversation counts and queues them in
 * offlineMessages. processNextOfflineCount then takes one entry at a time and sends it to the
 * system, wy, group or friend loader. Each loader pages through getOfflineMessage using pageSize
 * and the last mid of the previous page. It saves the messages it recognises and collects their
 * mids in pendingIds. On the last page it acknowledges those mids, reports to the view and calls
 * processNextOfflineCount again, so the queue drains as a chain of callbacks that shares minMid
 * and appointed.
 */
package com.selreno.hyt.wedate.view.custom.chat.list;

import com.alibaba.fastjson.JSON;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.bean.MessageContent;
import com.selreno.hyt.wedate.bean.chatitem.NoticeOperation;
import com.selreno.hyt.wedate.bean.chatitem.SingleText;
import com.selreno.hyt.wedate.callback.ProtoResponseCallback;
import com.selreno.hyt.wedate.callback.StateChangeCallback;
import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.selreno.hyt.wedate.dao.DBConversation;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.DBWYAide;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.GroupManagement;
import com.selreno.hyt.wedate.dao.base.EntityDao;
import com.selreno.hyt.wedate.dao.base.ChatDao;
import com.selreno.hyt.wedate.dao.base.ChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupManagerStore;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.tools.ChatNoticeFormatter;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.tools.DebugLog;
import com.selreno.hyt.wedate.view.model.ChatNetworkModel;
import com.google.gson.Gson;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbmsg;

/**
 * Each instance keeps its own queue, pending ids and per-conversation counters, and work enters
 * only through fetchOfflineCount; sneakyThrow is the only static member.
 */
public final class OfflineMessageSyncer {

    /**
     * Page size sent with every getOfflineMessage request. A page whose response says there is
     * more leads to another request that starts from that page's last mid.
     */
    private final int pageSize = 25;
    private final ChatNetworkModel networkModel;
    /**
     * Receives onStateChanged exactly once for each queue entry, whether its pages finish or a
     * request fails, before the next entry is started.
     */
    private final StateChangeCallback view;
    /**
     * Set when a group text message mentions the current user. It is reset in fetchOfflineCount
     * and at the start of each group conversation.
     */
    private boolean appointed;
    /**
     * FIFO queue of per-conversation counts still to load. It stays null until the first non-empty
     * count response and is consumed from the front by processNextOfflineCount.
     */
    private List<Pbmsg.NewMessageCount> offlineMessages;
    /**
     * Lowest mid seen in the current group or friend conversation, with 0 meaning "not set yet".
     * It is seeded from the stored conversation seq, can only move down, and is reported to the
     * view when the conversation ends.
     */
    private long minMid;
    /**
     * Mids of messages handled for the current queue entry. It is cleared when each entry starts
     * and copied into the acknowledgement by feedbackReceive. On a failed request it is not sent
     * and is discarded when the next entry starts.
     */
    private List<Long> pendingIds = new ArrayList<>();

    /**
     * Only stores the callback and the model; nothing is requested until fetchOfflineCount runs.
     */
    public OfflineMessageSyncer(StateChangeCallback iml, ChatNetworkModel model) {
        view = iml;
        networkModel = model;
    }

    /**
     * Starts a sync: requests the offline counts and, when any conversation has messages, appends
     * them to the queue and begins draining it. A failed or empty response ends here without
     * touching the view.
     */
    public void fetchOfflineCount() {
        // Reset up front so that a flag left from an earlier sync is not reported for the first
        // group in this one.
        appointed = false;
        networkModel.getOfflineMessageCount(new ProtoResponseCallback() {
            @Override
            public void onProtoResponse(boolean success, int errCode, GeneratedMessageV3 responseBody) {
                // All three conditions must hold. A failure, a non-zero errCode or a missing body
                // ends the fetch silently, and no feedback is sent.
                if (success && errCode == 0 && null != responseBody) {
                    Pbmsg.MessagePullNewMessageCountResponse messagePullNewMessageCountResponse = (Pbmsg.MessagePullNewMessageCountResponse) responseBody;
                    // The tm1 value is fed back before the list is checked, so the feedback goes
                    // out even when the server reports no conversations with messages.
                    int tm = messagePullNewMessageCountResponse.getTm1();
                    List<Pbmsg.NewMessageCount> list = messagePullNewMessageCountResponse.getNmcList();
                    networkModel.feedbackOfflineCount(tm);
                    if (list != null && !list.isEmpty()) {
                        // The queue is created lazily and then reused, so entries from a later
                        // fetch are appended behind any entries still waiting from an earlier one.
                        if (offlineMessages == null) {
                            offlineMessages = new ArrayList<>();
                        }
                        if (offlineMessages != null) {
                            offlineMessages.addAll(list);
                        }
                        // Kicks off the chain. Each loader calls processNextOfflineCount again
                        // when its entry is done, so this single call is enough to drain the whole
                        // queue.
                        processNextOfflineCount();
                    }
                }
            }
        });
    }

    /**
     * Pops the next entry and picks its loader. The checks run in a fixed order: fid equal to
     * Constants.sizeLimitA, then fid equal to Constants.sizeLimitB, then group id type, and
     * anything else is loaded as a friend chat. Because fid is compared first, an entry whose fid
     * matches either constant uses that loader whatever its id type. On an empty or null queue it
     * does nothing, which is where the chain stops.
     */
    private void processNextOfflineCount() {
        if (offlineMessages != null && (!offlineMessages.isEmpty())) {
            // remove(0) makes this first-in, first-out, so conversations load in the order the
            // server listed them.
            Pbmsg.NewMessageCount remove = offlineMessages.remove(0);
            if (remove.getFid() == Constants.sizeLimitA) {
                // Each branch clears the ids first, so the acknowledgement for this entry never
                // carries mids from the previous one.
                pendingIds.clear();
                // The first page starts from mid 0L. The entry's count is only passed through to
                // the view and does not limit how many pages are fetched.
                loadSystemMessages(0L, remove.getCount());
            } else if (remove.getFid() == Constants.sizeLimitB) {
                pendingIds.clear();
                loadWyMessages(0L, remove.getCount());
            } else if (remove.getIt() == Pbct.IdTypes.IT_Group) {
                pendingIds.clear();
                // A mention seen in an earlier group must not be reported for this one, so the
                // flag is reset before this group's messages are processed.
                appointed = false;
                // The stored conversation seq seeds minMid, falling back to 0 when the app, the
                // setting DAO or the conversation row is missing. For example, with a stored seq
                // of 100 and offline mids of 120 and 90, the view receives 90.
                long seq = 0L;
                APP app = APP.Companion.getInstance();
                if (app != null) {
                    ChatDao<DBConversation> settingDao = app.getSettingDao();
                    if (settingDao != null) {
                        DBConversation conversation = settingDao.findById(remove.getFid());
                        if (conversation != null) {
                            seq = conversation.getSeq();
                        }
                    }
                }
                minMid = seq;
                // Unlike the system and wy loaders, the first group page passes a null mid instead
                // of 0L. Later pages pass the previous page's last mid.
                loadGroupMessages(remove.getFid(), null, remove.getCount());
            } else {
                // The friend branch repeats the group set-up, except that it does not reset
                // appointed, which friend chats never report.
                pendingIds.clear();
                long seq = 0L;
                APP app = APP.Companion.getInstance();
                if (app != null) {
                    ChatDao<DBConversation> settingDao = app.getSettingDao();
                    if (settingDao != null) {
                        DBConversation conversation = settingDao.findById(remove.getFid());
                        if (conversation != null) {
                            seq = conversation.getSeq();
                        }
                    }
                }
                // Seeded the same way as for groups. loadFriendMessages then lowers it for each
                // plain message it saves.
                minMid = seq;
                loadFriendMessages(remove.getFid(), null, remove.getCount());
            }
        }
    }

    /**
     * Pages through the offline messages addressed by Constants.sizeLimitA. It stores qualifying
     * ones as GroupManagement notices with their payload kept as raw bytes and unparsed. When the
     * last page arrives it acknowledges the collected mids and moves the queue on.
     */
    private void loadSystemMessages(final long mid, final int offlineCount) {
        networkModel.getOfflineMessage(false, Constants.sizeLimitA, 0L, pageSize, mid, new ProtoResponseCallback() {
            @Override
            public void onProtoResponse(final boolean success, int errCode, GeneratedMessageV3 responseBody) {
                if (success && errCode == 0 && null != responseBody) {
                    if (responseBody instanceof Pbmsg.MessageOfflineResponse) {
                        Pbmsg.MessageOfflineResponse response = (Pbmsg.MessageOfflineResponse) responseBody;
                        // An empty page skips the loop but still reaches the end-of-paging check
                        // below, which treats a zero count as the last page.
                        if (response.getMsgsCount() > 0) {
                            List<Pbmsg.MessageContent> msgList = response.getMsgsList();
                            for (final Pbmsg.MessageContent message : msgList) {
                                // group apply notices are skipped
                                if (message.getSid() > 0 && (message.getMd().toStringUtf8().equals(Pbem.EventGroupInvite.class.getSimpleName())
                                        || !message.getMd().toStringUtf8().equals(Pbem.EventGroupApply.class.getSimpleName()))) {
                                    // The notice keeps mid, time, fid, the md string and the
                                    // payload bytes. Parsing the payload is left to whatever reads
                                    // the notice store later.
                                    GroupManagement model = new GroupManagement()
                                            .setMid(message.getMid())
                                            .setTime(message.getTm())
                                            .setFid(message.getFid())
                                            .setMd(message.getMd().toStringUtf8())
                                            .setData(message.getData().toByteArray());
                                    APP app = APP.Companion.getInstance();
                                    if (app != null) {
                                        GroupManagerStore<GroupManagement> noticeDao = app.getNoticeDao();
                                        if (noticeDao != null) {
                                            noticeDao.insertOrReplaceInTx(model);
                                        }
                                    }
                                    // Only notices that pass the filter are acknowledged. Skipped
                                    // messages stay out of pendingIds.
                                    pendingIds.add(message.getMid());
                                }
                            }
                        }
                        // Paging ends when the server reports no more or returns an empty page.
                        // For example, a page of 25 with more set requests again from getLastmid,
                        // while a following page of 7 with more cleared finishes the entry.
                        if (!response.getMore() || response.getMsgsCount() == 0) {
                            // isGroup is false here, so feedbackReceive sends 0L for both range
                            // values and ignores the constant passed as the id.
                            feedbackReceive(false, Constants.sizeLimitA);
                            view.onStateChanged(true, false, Constants.sizeLimitA, offlineCount, false, 0L);
                            processNextOfflineCount();
                        } else {
                            // The next page reuses the same offlineCount, so the view receives the
                            // count from the queue entry, not the number of messages actually
                            // downloaded.
                            loadSystemMessages(response.getLastmid(), offlineCount);
                        }
                    }
                } else {
                    // On a failed request the view is still told and the queue still advances, but
                    // no acknowledgement is sent for any pages already stored.
                    view.onStateChanged(true, false, Constants.sizeLimitA, offlineCount, false, 0L);
                    processNextOfflineCount();
                }
            }
        });
    }

    /**
     * Pages through the offline messages addressed by Constants.sizeLimitB and turns five wy event
     * types into DBWYAide rows. Each row records both users, the wy post's gid, tm and formatted
     * title, and the message's tm and mid. The type, level and enabled values depend on the event.
     * Paging, acknowledgement and failure handling follow loadSystemMessages.
     */
    private void loadWyMessages(final long mid, final int offlineCount) {
        networkModel.getOfflineMessage(false, Constants.sizeLimitB, 0L, pageSize, mid, new ProtoResponseCallback() {
            @Override
            public void onProtoResponse(final boolean success, int errCode, GeneratedMessageV3 responseBody) {
                if (success && errCode == 0 && null != responseBody) {
                    if (responseBody instanceof Pbmsg.MessageOfflineResponse) {
                        Pbmsg.MessageOfflineResponse response = (Pbmsg.MessageOfflineResponse) responseBody;
                        if (response.getMsgsCount() > 0) {
                            List<Pbmsg.MessageContent> msgList = response.getMsgsList();
                            // The try wraps the whole loop, so one payload that fails to parse
                            // aborts the rest of this page and the end-of-paging step for this
                            // entry.
                            try {
                                for (final Pbmsg.MessageContent message : msgList) {
                                    // Besides a positive sid, the message's own fid must equal
                                    // Constants.sizeLimitB. Other messages on these pages are
                                    // neither stored nor acknowledged.
                                    if (message.getSid() > 0 && message.getFid() == Constants.sizeLimitB) {
                                        String dataType = message.getMd().toStringUtf8();
                                        // The md bytes, read as UTF-8, hold the simple class name
                                        // of the event, and each branch parses data with the
                                        // matching generated parser.
                                        if (dataType.equals(Pbem.EventWyInvitation.class.getSimpleName())) {
                                            Pbem.EventWyInvitation invite = Pbem.EventWyInvitation.parseFrom(message.getData());
                                            if (invite != null) {
                                                final Pbct.WyPostBasicInfo info = invite.getWy();
                                                // For an invitation, the event's user fills
                                                // createTime and name and the current user fills
                                                // updateTime and avatar. The approve, refuse and
                                                // approve-apply branches below use the opposite
                                                // pairing.
                                                DBWYAide dbwyAide = new DBWYAide()
                                                        .setCreateTime(invite.getUser().getUid())
                                                        .setName(invite.getUser().getName())
                                                        .setUpdateTime(APP.Companion.getUserInfo().getUid())
                                                        .setAvatar(APP.Companion.getUserInfo().getName())
                                                        .setEndTime(info.getGid())
                                                        .setTitle(ChatNoticeFormatter.Companion.formatTitled(info.getEtm(), info.getSubject()))
                                                        .setStatus(message.getTm())
                                                        .setCount(info.getTm())
                                                        .setTime(message.getMid())
                                                        .setType(DBWYAide.AideType.TYPE_INVITE.ordinal())
                                                        .setEnabled(false);
                                                // Level is set apart from the builder chain.
                                                // Invitation and its two responses use INVITE, while
                                                // the two apply events use APPLY.
                                                dbwyAide.setLevel(DBWYAide.AideStatus.INVITE.ordinal());
                                                APP app = APP.Companion.getInstance();
                                                if (app != null) {
                                                    EntityDao<DBWYAide> aideDao = app.getAideDao();
                                                    if (aideDao != null) {
                                                        aideDao.insertOrReplaceInTx(dbwyAide);
                                                    }
                                                }
                                                pendingIds.add(message.getMid());
                                            }
                                        } else if (dataType.equals(Pbem.EventWyApproveInvitation.class.getSimpleName())) {
                                            Pbem.EventWyApproveInvitation invite = Pbem.EventWyApproveInvitation.parseFrom(message.getData());
                                            if (invite != null) {
                                                final Pbct.WyPostBasicInfo info = invite.getWy();
                                                // Stored as a notice with enabled true. This is the
                                                // only event here whose enabled value is always
                                                // true.
                                                DBWYAide dbwyAide = new DBWYAide()
                                                        .setCreateTime(APP.Companion.getUserInfo().getUid())
                                                        .setName(APP.Companion.getUserInfo().getName())
                                                        .setUpdateTime(invite.getUser().getUid())
                                                        .setAvatar(invite.getUser().getName())
                                                        .setEndTime(info.getGid())
                                                        .setStatus(message.getTm())
                                                        .setCount(info.getTm())
                                                        .setTime(message.getMid())
                                                        .setTitle(ChatNoticeFormatter.Companion.formatTitled(info.getEtm(), info.getSubject()))
                                                        .setType(DBWYAide.AideType.TYPE_NOTICE.ordinal())
                                                        .setEnabled(true);
                                                dbwyAide.setLevel(DBWYAide.AideStatus.INVITE.ordinal());
                                                APP app = APP.Companion.getInstance();
                                                if (app != null) {
                                                    EntityDao<DBWYAide> aideDao = app.getAideDao();
                                                    if (aideDao != null) {
                                                        aideDao.insertOrReplaceInTx(dbwyAide);
                                                    }
                                                }
                                                pendingIds.add(message.getMid());
                                            }
                                        } else if (dataType.equals(Pbem.EventWyInvitationRefuse.class.getSimpleName())) {
                                            Pbem.EventWyInvitationRefuse invite = Pbem.EventWyInvitationRefuse.parseFrom(message.getData());
                                            if (invite != null) {
                                                final Pbct.WyPostBasicInfo info = invite.getWy();
                                                // Same layout as the approval row except enabled is
                                                // false, which is the only field that separates a
                                                // refusal from an approval.
                                                DBWYAide dbwyAide = new DBWYAide()
                                                        .setCreateTime(APP.Companion.getUserInfo().getUid())
                                                        .setName(APP.Companion.getUserInfo().getName())
                                                        .setUpdateTime(invite.getUser().getUid())
                                                        .setAvatar(invite.getUser().getName())
                                                        .setEndTime(info.getGid())
                                                        .setStatus(message.getTm())
                                                        .setCount(info.getTm())
                                                        .setTime(message.getMid())
                                                        .setTitle(ChatNoticeFormatter.Companion.formatTitled(info.getEtm(), info.getSubject()))
                                                        .setType(DBWYAide.AideType.TYPE_NOTICE.ordinal())
                                                        .setEnabled(false);
                                                dbwyAide.setLevel(DBWYAide.AideStatus.INVITE.ordinal());
                                                APP app = APP.Companion.getInstance();
                                                if (app != null) {
                                                    EntityDao<DBWYAide> aideDao = app.getAideDao();
                                                    if (aideDao != null) {
                                                        aideDao.insertOrReplaceInTx(dbwyAide);
                                                    }
                                                }
                                                pendingIds.add(message.getMid());
                                            }
                                        } else if (dataType.equals(Pbem.EventWyApproveApply.class.getSimpleName())) {
                                            Pbem.EventWyApproveApply apply = Pbem.EventWyApproveApply.parseFrom(message.getData());
                                            if (apply != null) {
                                                final Pbct.WyPostBasicInfo info = apply.getWy();
                                                // Enabled comes from the payload: a refuse value of
                                                // 1 gives false, and any other value, including the
                                                // default 0, gives true.
                                                DBWYAide dbwyAide = new DBWYAide()
                                                        .setCreateTime(APP.Companion.getUserInfo().getUid())
                                                        .setName(APP.Companion.getUserInfo().getName())
                                                        .setUpdateTime(apply.getUser().getUid())
                                                        .setAvatar(apply.getUser().getName())
                                                        .setEndTime(info.getGid())
                                                        .setStatus(message.getTm())
                                                        .setCount(info.getTm())
                                                        .setTime(message.getMid())
                                                        .setTitle(ChatNoticeFormatter.Companion.formatTitled(info.getEtm(), info.getSubject()))
                                                        .setType(DBWYAide.AideType.TYPE_NOTICE.ordinal())
                                                        .setEnabled(apply.getRefuse() != 1);
                                                dbwyAide.setLevel(DBWYAide.AideStatus.APPLY.ordinal());
                                                APP app = APP.Companion.getInstance();
                                                if (app != null) {
                                                    EntityDao<DBWYAide> aideDao = app.getAideDao();
                                                    if (aideDao != null) {
                                                        aideDao.insertOrReplaceInTx(dbwyAide);
                                                    }
                                                }
                                                pendingIds.add(message.getMid());
                                            }
                                        } else if (dataType.equals(Pbem.EventWyApply.class.getSimpleName())) {
                                            Pbem.EventWyApply apply = Pbem.EventWyApply.parseFrom(message.getData());
                                            if (apply != null) {
                                                // This is the only branch that also sets rank, taken
                                                // from the payload's companion field, and the only
                                                // one that reads the wy info through apply.getWy()
                                                // each time.
                                                DBWYAide dbwyAide = new DBWYAide()
                                                        .setCreateTime(apply.getUser().getUid())
                                                        .setName(apply.getUser().getName())
                                                        .setUpdateTime(APP.Companion.getUserInfo().getUid())
                                                        .setAvatar(APP.Companion.getUserInfo().getName())
                                                        .setEndTime(apply.getWy().getGid())
                                                        .setStatus(message.getTm())
                                                        .setCount(apply.getWy().getTm())
                                                        .setTime(message.getMid())
                                                        .setRank(apply.getCompanion())
                                                        .setTitle(ChatNoticeFormatter.Companion.formatTitled(apply.getWy().getEtm(), apply.getWy().getSubject()))
                                                        .setType(DBWYAide.AideType.TYPE_APPLY.ordinal())
                                                        .setEnabled(false);
                                                dbwyAide.setLevel(DBWYAide.AideStatus.APPLY.ordinal());
                                                APP app = APP.Companion.getInstance();
                                                if (app != null) {
                                                    EntityDao<DBWYAide> aideDao = app.getAideDao();
                                                    if (aideDao != null) {
                                                        aideDao.insertOrReplaceInTx(dbwyAide);
                                                    }
                                                }
                                                pendingIds.add(message.getMid());
                                            }
                                        }
                                    }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                // onProtoResponse cannot declare the checked parse exception, so
                                // it is rethrown unchanged. It leaves the callback before
                                // feedbackReceive, the view update and processNextOfflineCount for
                                // this entry.
                                throw sneakyThrow(e);
                            }
                        }
                        if (!response.getMore() || response.getMsgsCount() == 0) {
                            feedbackReceive(false, Constants.sizeLimitB);
                            view.onStateChanged(true, false, Constants.sizeLimitB, offlineCount, false, 0L);
                            processNextOfflineCount();
                        } else {
                            loadWyMessages(response.getLastmid(), offlineCount);
                        }
                    }
                } else {
                    view.onStateChanged(true, false, Constants.sizeLimitB, offlineCount, false, 0L);
                    processNextOfflineCount();
                }
            }
        });
    }

    /**
     * Pages through one group's offline messages and passes each to processGroupEvent. When the
     * last page arrives it acknowledges the group's mids and reports the mention flag and minMid
     * to the view. Paging and failure handling match the other loaders.
     */
    private void loadGroupMessages(final long groupId, final Long mid, final int offlineCount) {
        networkModel.getOfflineMessage(true, 0L, groupId, pageSize, mid, new ProtoResponseCallback() {
            @Override
            public void onProtoResponse(boolean success, int errCode, GeneratedMessageV3 responseBody) {
                if (success && errCode == 0 && null != responseBody) {
                    if (responseBody instanceof Pbmsg.MessageOfflineResponse) {
                        final Pbmsg.MessageOfflineResponse response = (Pbmsg.MessageOfflineResponse) responseBody;
                        if (response.getMsgsCount() > 0) {
                            List<Pbmsg.MessageContent> msgList = response.getMsgsList();
                            for (final Pbmsg.MessageContent message : msgList) {
                                // Messages whose fid equals either special constant are left to
                                // their own loaders and are not handled or acknowledged here.
                                if (message.getFid() != Constants.sizeLimitB && message.getFid() != Constants.sizeLimitA) {
                                    try {
                                        // A parse failure in one event escapes the callback
                                        // through sneakyThrow and stops the remaining messages on
                                        // the page and the rest of the chain.
                                        processGroupEvent(groupId, message);
                                    } catch (InvalidProtocolBufferException e) {
                                        throw sneakyThrow(e);
                                    }
                                }
                            }
                        }
                        if (!response.getMore() || response.getMsgsCount() == 0) {
                            // For a group, isGroup is true, so the group id is sent as both range
                            // values of the acknowledgement.
                            feedbackReceive(true, groupId);
                            // This is the only call that passes the second boolean as true and
                            // reports appointed, which processGroupEvent may have set on any page
                            // of this group.
                            view.onStateChanged(false, true, groupId, offlineCount, appointed, minMid);
                            processNextOfflineCount();
                        } else {
                            loadGroupMessages(groupId, response.getLastmid(), offlineCount);
                        }
                    }
                } else {
                    // A failed page still reports appointed and minMid as they stand, so values
                    // gathered from earlier pages of this group reach the view.
                    view.onStateChanged(false, true, groupId, offlineCount, appointed, minMid);
                    processNextOfflineCount();
                }
            }
        });
    }

    /**
     * Handles one message of a group page. Messages with a positive sid are events, identified by
     * the simple class name in md. They update the local group row, its member list or the history
     * store, and most also save a notice built from a JSON NoticeOperation. Other messages are
     * converted and saved as chat history, and text messages are checked for a mention of the
     * current user. Event types not matched below are neither stored nor acknowledged.
     */
    private void processGroupEvent(final long groupId, final Pbmsg.MessageContent message) throws InvalidProtocolBufferException {
        long gid = message.getGid();
        int tm = message.getTm();

        // A message for a different group returns before anything is recorded, so its mid is not
        // acknowledged with this group.
        if (groupId != message.getGid()) {
            return;
        }

        // Messages whose mt is 36 are not used for minMid. All others, events included, can lower
        // it, with 0 treated as unset.
        if (message.getMt() != 36) {
            if (minMid == 0) {
                minMid = message.getMid();
            } else if (minMid > message.getMid()) {
                minMid = message.getMid();
            }
        }

        // The owner is read once, before any branch runs. It stays 0 when the group row is
        // missing, which also holds during the create event that builds that row later.
        long ownerId = 0L;
        APP app = APP.Companion.getInstance();
        if (app != null) {
            GroupStore<GroupInfo> followDao = app.getFollowDao();
            if (followDao != null) {
                GroupInfo conversation = followDao.findById(groupId);
                if (conversation != null) {
                    ownerId = conversation.getOwnerId();
                }
            }
        }

        if (message.getSid() > 0) {
            String dataType = message.getMd().toStringUtf8();
            // Create: builds the group row if none exists, adds each listed user to the member
            // list, and saves an "add" notice whose executor is the creating user.
            if (dataType.equals(Pbem.EventGroupCreate.class.getSimpleName())) {
                final Pbem.EventGroupCreate create = Pbem.EventGroupCreate.parseFrom(message.getData());
                if (create == null) {
                    return;
                }

                GroupInfo group = null;
                APP app1 = APP.Companion.getInstance();
                if (app1 != null) {
                    GroupStore<GroupInfo> followDao = app1.getFollowDao();
                    if (followDao != null) {
                        group = followDao.findById(groupId);
                    }
                }
                // An existing row is left alone, so a repeated create event does not overwrite the
                // stored owner.
                if (group == null) {
                    GroupInfo newGroup = new GroupInfo()
                            .setOwnerId(create.getUid().getUid())
                            .setGid(groupId);
                    APP app2 = APP.Companion.getInstance();
                    if (app2 != null) {
                        GroupStore<GroupInfo> followDao = app2.getFollowDao();
                        if (followDao != null) {
                            followDao.saveInTx(newGroup);
                        }
                    }
                }

                // updateGroupMembers runs after the row may have just been saved, so the members
                // are added to that new row.
                List<NoticeOperation.MembersBean> members = new ArrayList<>();
                for (Pbct.UidName user : create.getUsersList()) {
                    updateGroupMembers(groupId, user.getUid(), true);
                    NoticeOperation.MembersBean memberBean = new NoticeOperation.MembersBean();
                    memberBean.setName(user.getName());
                    memberBean.setUid(user.getUid());
                    members.add(memberBean);
                }

                NoticeOperation operation = new NoticeOperation();
                NoticeOperation.MembersBean excutorBean = new NoticeOperation.MembersBean();
                // The uid is boxed with Long.valueOf so that the null branch of the conditional
                // compiles against the nullable setter type.
                excutorBean.setName(create.getUid() != null ? create.getUid().getName() : null);
                excutorBean.setUid(create.getUid() != null ? Long.valueOf(create.getUid().getUid()) : null);
                operation.setOperation("add");
                operation.setExcutor(excutorBean);
                operation.setMembers(members);
                // The notice is a MessageContent whose md holds the Gson JSON of the operation. It
                // reuses the event's mid, so its history entry sits where the event arrived. This
                // create notice sets no fid.
                String groupDigest = new Gson().toJson(operation);
                MessageContent groupEventMessage = new MessageContent().setMd(groupDigest)
                        .setGid(groupId)
                        .setTm(message.getTm())
                        .setMt(34)
                        .setMid(message.getMid());
                APP app3 = APP.Companion.getInstance();
                if (app3 != null) {
                    GroupChatHistoryStore<Contact> historyDao = app3.getMomentDao();
                    if (historyDao != null) {
                        historyDao.saveInTx(DataConverter.toDaoMessage(groupEventMessage, false));
                    }
                }
                pendingIds.add(message.getMid());

            } else if (dataType.equals(Pbem.EventGroupJoin.class.getSimpleName())) {
                // Join: adds the joining user to the members and saves a "join" notice naming them
                // as both executor and fid.
                final Pbem.EventGroupJoin join = Pbem.EventGroupJoin.parseFrom(message.getData());
                if (join == null) {
                    return;
                }
                updateGroupMembers(groupId, join.getUser().getUid(), true);
                NoticeOperation operation = new NoticeOperation();
                NoticeOperation.MembersBean excutorBean = new NoticeOperation.MembersBean();
                excutorBean.setName(join.getUser().getName());
                excutorBean.setUid(join.getUser().getUid());
                operation.setOperation("join");
                operation.setExcutor(excutorBean);
                String groupDigest = new Gson().toJson(operation);
                MessageContent groupEventMessage = new MessageContent().setMd(groupDigest)
                        .setFid(join.getUser().getUid())
                        .setGid(gid)
                        .setTm(tm)
                        .setMt(34)
                        .setMid(message.getMid());
                APP app1 = APP.Companion.getInstance();
                if (app1 != null) {
                    GroupChatHistoryStore<Contact> historyDao = app1.getMomentDao();
                    if (historyDao != null) {
                        historyDao.saveInTx(DataConverter.toDaoMessage(groupEventMessage, false));
                    }
                }
                pendingIds.add(message.getMid());

            } else if (dataType.equals(Pbem.EventGroupQuit.class.getSimpleName())) {
                // Quit: always removes the user from the member list and acknowledges the event.
                // Only some members get a notice.
                final Pbem.EventGroupQuit quit = Pbem.EventGroupQuit.parseFrom(message.getData());
                if (quit == null) {
                    return;
                }
                pendingIds.add(message.getMid());

                updateGroupMembers(groupId, quit.getUser().getUid(), false);
                // only the owner or the new admin sees the quit notice
                Pbct.UserInfo myInfo = APP.Companion.getUserInfo();
                // The notice is saved only when the current user is the owner read earlier or the
                // new admin named in the event, and only when user info is available.
                if (myInfo != null && (ownerId == myInfo.getUid() || quit.getNewadmin() == myInfo.getUid())) {
                    NoticeOperation operation = new NoticeOperation();
                    NoticeOperation.MembersBean excutorBean = new NoticeOperation.MembersBean();
                    excutorBean.setName(quit.getUser().getName());
                    excutorBean.setUid(quit.getUser().getUid());
                    operation.setOperation("quit");
                    operation.setExcutor(excutorBean);
                    // The new admin is attached only when it is non-zero, differs from the known
                    // owner and exists in the user store. Otherwise the notice has no members
                    // list.
                    if (quit.getNewadmin() != 0 && quit.getNewadmin() != ownerId) {
                        NoticeOperation.MembersBean newAdmin = new NoticeOperation.MembersBean();
                        DBUser newAdmember = null;
                        APP app1 = APP.Companion.getInstance();
                        if (app1 != null) {
                            UserDao<DBUser> userDao = app1.getUserDao();
                            if (userDao != null) {
                                newAdmember = userDao.load(quit.getNewadmin());
                            }
                        }
                        if (newAdmember != null) {
                            newAdmin.setUid(newAdmember.getUid());
                            newAdmin.setName(newAdmember.getName());
                            operation.setMembers(Arrays.asList(new NoticeOperation.MembersBean[]{newAdmin}));
                        }
                    }

                    String groupDigest = new Gson().toJson(operation);
                    MessageContent groupEventMessage = new MessageContent().setMd(groupDigest)
                            .setFid(quit.getUser().getUid())
                            .setGid(gid)
                            .setTm(tm)
                            .setMt(34)
                            .setMid(message.getMid());
                    APP app2 = APP.Companion.getInstance();
                    if (app2 != null) {
                        GroupChatHistoryStore<Contact> historyDao = app2.getMomentDao();
                        if (historyDao != null) {
                            historyDao.saveInTx(DataConverter.toDaoMessage(groupEventMessage, false));
                        }
                    }
                }

            } else if (dataType.equals(Pbem.EventGroupRemoveMembers.class.getSimpleName())) {
                // Remove: drops every listed user from the member list. A "remove" notice is saved
                // only for the entry matching the current user, so other removals leave no history
                // entry.
                Pbem.EventGroupRemoveMembers remove = Pbem.EventGroupRemoveMembers.parseFrom(message.getData());
                if (remove == null) {
                    return;
                }
                pendingIds.add(message.getMid());

                for (Pbct.UidName user : remove.getUsersList()) {
                    updateGroupMembers(groupId, user.getUid(), false);
                    Pbct.UserInfo myInfo = APP.Companion.getUserInfo();
                    if (myInfo != null && user.getUid() == myInfo.getUid()) {
                        NoticeOperation operation = new NoticeOperation();
                        NoticeOperation.MembersBean excutorBean = new NoticeOperation.MembersBean();
                        DBUser admin = null;
                        APP app1 = APP.Companion.getInstance();
                        if (app1 != null) {
                            UserDao<DBUser> userDao = app1.getUserDao();
                            if (userDao != null) {
                                admin = userDao.load(remove.getAdmin());
                            }
                        }
                        if (admin != null) {
                            excutorBean.setName(admin.getName());
                        }
                        // The executor uid always comes from the event's admin, while the name is
                        // filled only when that admin is found in the user store.
                        excutorBean.setUid(remove.getAdmin());

                        NoticeOperation.MembersBean quiterBean = new NoticeOperation.MembersBean();
                        Pbct.UserInfo myInfo1 = APP.Companion.getUserInfo();
                        quiterBean.setName(myInfo1 != null ? myInfo1.getName() : null);
                        Pbct.UserInfo myInfo2 = APP.Companion.getUserInfo();
                        quiterBean.setUid(myInfo2 != null ? Long.valueOf(myInfo2.getUid()) : null);
                        operation.setOperation("remove");
                        operation.setExcutor(excutorBean);
                        operation.setMembers(Arrays.asList(new NoticeOperation.MembersBean[]{quiterBean}));
                        String groupDigest = new Gson().toJson(operation);
                        MessageContent groupEventMessage = new MessageContent().setMd(groupDigest)
                                .setGid(gid)
                                .setTm(tm)
                                .setMt(34)
                                .setMid(message.getMid());
                        APP app2 = APP.Companion.getInstance();
                        if (app2 != null) {
                            GroupChatHistoryStore<Contact> historyDao = app2.getMomentDao();
                            if (historyDao != null) {
                                historyDao.saveInTx(DataConverter.toDaoMessage(groupEventMessage, false));
                            }
                        }
                    }
                }
            } else if (dataType.equals(Pbem.EventGroupAddMembers.class.getSimpleName())) {
                // Add: mirrors create. Each listed user is added to the members and an "add"
                // notice names the event's executor, with no check that the group row exists.
                Pbem.EventGroupAddMembers add = Pbem.EventGroupAddMembers.parseFrom(message.getData());
                if (add == null) {
                    return;
                }
                pendingIds.add(message.getMid());

                List<NoticeOperation.MembersBean> members = new ArrayList<>();
                for (Pbct.UidName user : add.getUsersList()) {
                    updateGroupMembers(groupId, user.getUid(), true);
                    NoticeOperation.MembersBean memberBean = new NoticeOperation.MembersBean();
                    memberBean.setName(user.getName());
                    memberBean.setUid(user.getUid());
                    members.add(memberBean);
                }

                NoticeOperation operation = new NoticeOperation();
                NoticeOperation.MembersBean excutorBean = new NoticeOperation.MembersBean();
                excutorBean.setName(add.getExcutor().getName());
                excutorBean.setUid(add.getExcutor().getUid());
                operation.setOperation("add");
                operation.setExcutor(excutorBean);
                operation.setMembers(members);
                String groupDigest = new Gson().toJson(operation);
                MessageContent groupEventMessage = new MessageContent().setMd(groupDigest)
                        .setGid(gid)
                        .setTm(tm)
                        .setMt(34)
                        .setMid(message.getMid());
                APP app1 = APP.Companion.getInstance();
                if (app1 != null) {
                    GroupChatHistoryStore<Contact> historyDao = app1.getMomentDao();
                    if (historyDao != null) {
                        historyDao.saveInTx(DataConverter.toDaoMessage(groupEventMessage, false));
                    }
                }
            } else if (dataType.equals(Pbem.EventGroupInfoChanged.class.getSimpleName())) {
                // Here, and in the join-type branch, the mid is recorded before parsing, so it is
                // acknowledged even if the early return below is taken.
                pendingIds.add(message.getMid());
                Pbem.EventGroupInfoChanged changed = Pbem.EventGroupInfoChanged.parseFrom(message.getData());
                if (changed == null) {
                    return;
                }

                // Only the first element of each repeated field is used. For example, a name list
                // of two entries renames the group to the first.
                if (changed.getJointCount() != 0 || changed.getNameCount() != 0) {
                    GroupInfo info = null;
                    APP app1 = APP.Companion.getInstance();
                    if (app1 != null) {
                        GroupStore<GroupInfo> followDao = app1.getFollowDao();
                        if (followDao != null) {
                            info = followDao.findById(gid);
                        }
                    }
                    if (info != null) {
                        if (changed.getNameCount() != 0) {
                            // The stored row is updated only when it exists. The "change" notice
                            // below is saved either way whenever a name is present.
                            info.setName(changed.getName(0));
                        }
                        if (changed.getJointCount() != 0) {
                            info.setJoinType(changed.getJointValue(0));
                        }
                        APP app2 = APP.Companion.getInstance();
                        if (app2 != null) {
                            GroupStore<GroupInfo> followDao = app2.getFollowDao();
                            if (followDao != null) {
                                followDao.updateInTx(info);
                            }
                        }
                    }
                }

                // A join-type change alone updates the row but saves no notice; a notice needs a
                // name.
                if (changed.getNameList() != null && !changed.getNameList().isEmpty()) {
                    NoticeOperation operation = new NoticeOperation();
                    operation.setOperation("change");
                    operation.setContent(changed.getName(0));
                    String str_operation = new Gson().toJson(operation);
                    MessageContent opearation = new MessageContent().setMd(str_operation)
                            .setGid(gid)
                            .setTm(tm)
                            .setMt(34)
                            .setMid(message.getMid());
                    APP app3 = APP.Companion.getInstance();
                    if (app3 != null) {
                        GroupChatHistoryStore<Contact> historyDao = app3.getMomentDao();
                        if (historyDao != null) {
                            historyDao.saveInTx(DataConverter.toDaoMessage(opearation, false));
                        }
                    }
                }

            } else if (dataType.equals(Pbem.EventWyJoinTypeModify.class.getSimpleName())) {
                // Join-type change: looks up the group by the gid inside the payload, not by the
                // page's group id. That payload gid is also the one written to the notice.
                pendingIds.add(message.getMid());
                Pbem.EventWyJoinTypeModify changed = Pbem.EventWyJoinTypeModify.parseFrom(message.getData());
                if (changed == null) {
                    return;
                }
                GroupInfo info = null;
                APP app1 = APP.Companion.getInstance();
                if (app1 != null) {
                    GroupStore<GroupInfo> followDao = app1.getFollowDao();
                    if (followDao != null) {
                        info = followDao.findById(changed.getGid());
                    }
                }
                if (info != null) {
                    APP app2 = APP.Companion.getInstance();
                    if (app2 != null) {
                        GroupStore<GroupInfo> followDao = app2.getFollowDao();
                        if (followDao != null) {
                            // setJoinType returns the row itself, so it can be passed straight to
                            // update. Unlike the other branches, this is a plain update, not
                            // updateInTx.
                            followDao.update(info.setJoinType(changed.getJtValue()));
                        }
                    }
                }
                NoticeOperation operation = new NoticeOperation();
                operation.setOperation("join_type");
                // The notice content is the enum constant's name, and the executor carries only
                // the sender's fid, with no name.
                operation.setContent(changed.getJt().name());
                NoticeOperation.MembersBean excutorBean = new NoticeOperation.MembersBean();
                excutorBean.setUid(message.getFid());
                operation.setExcutor(excutorBean);
                String groupDigest = new Gson().toJson(operation);
                MessageContent groupEventMessage = new MessageContent().setMd(groupDigest)
                        .setFid(message.getFid())
                        .setGid(changed.getGid())
                        .setTm(tm)
                        .setMt(34)
                        .setMid(message.getMid());
                APP app3 = APP.Companion.getInstance();
                if (app3 != null) {
                    GroupChatHistoryStore<Contact> historyDao = app3.getMomentDao();
                    if (historyDao != null) {
                        historyDao.saveInTx(DataConverter.toDaoMessage(groupEventMessage, false));
                    }
                }
            } else if (dataType.equals(Pbem.EventGroupDismiss.class.getSimpleName())) {
                // Dismiss: the payload is not parsed. A "dismiss" notice is saved, then the stored
                // group row, if any, is flagged with setDismiss(true).
                pendingIds.add(message.getMid());
                NoticeOperation operation = new NoticeOperation();
                operation.setOperation("dismiss");
                String str_operation = new Gson().toJson(operation);
                MessageContent opearation = new MessageContent().setMd(str_operation)
                        .setGid(gid)
                        .setTm(tm)
                        .setMt(34)
                        .setMid(message.getMid());
                APP app1 = APP.Companion.getInstance();
                if (app1 != null) {
                    GroupChatHistoryStore<Contact> historyDao = app1.getMomentDao();
                    if (historyDao != null) {
                        historyDao.saveInTx(DataConverter.toDaoMessage(opearation, false));
                    }
                }
                GroupInfo groupInfo = null;
                APP app2 = APP.Companion.getInstance();
                if (app2 != null) {
                    GroupStore<GroupInfo> followDao = app2.getFollowDao();
                    if (followDao != null) {
                        groupInfo = followDao.findById(gid);
                    }
                }
                if (groupInfo != null) {
                    APP app3 = APP.Companion.getInstance();
                    if (app3 != null) {
                        GroupStore<GroupInfo> followDao = app3.getFollowDao();
                        if (followDao != null) {
                            followDao.updateInTx(groupInfo.setDismiss(true));
                        }
                    }
                }
            } else if (dataType.equals(Pbem.EventMessageRecall.class.getSimpleName())) {
                //处理撤回消息
                Pbem.EventMessageRecall recall = Pbem.EventMessageRecall.parseFrom(message.getData());
                if (recall == null) {
                    return;
                }
                pendingIds.add(message.getMid());
                NoticeOperation operation = new NoticeOperation();
                NoticeOperation.MembersBean recallerBean = new NoticeOperation.MembersBean();
                recallerBean.setName(recall.getUser().getName());
                recallerBean.setUid(recall.getUser().getUid());
                operation.setExcutor(recallerBean);
                operation.setOperation("recall");
                String str_operation = new Gson().toJson(operation);
                Contact chatMessage = null;
                APP app1 = APP.Companion.getInstance();
                if (app1 != null) {
                    GroupChatHistoryStore<Contact> historyDao = app1.getMomentDao();
                    if (historyDao != null) {
                        // The recalled message is looked up by the mid in the payload. If it is
                        // not stored locally, nothing is deleted or saved, though the event's mid
                        // is still acknowledged.
                        chatMessage = historyDao.findById(recall.getMid());
                    }
                }
                if (chatMessage != null) {
                    APP app2 = APP.Companion.getInstance();
                    if (app2 != null) {
                        GroupChatHistoryStore<Contact> historyDao = app2.getMomentDao();
                        if (historyDao != null) {
                            historyDao.deleteById(recall.getMid());
                        }
                    }
                    // The replacement is built directly as a Contact rather than through
                    // DataConverter. It holds the recall JSON and the event's mid, and it takes
                    // the place of the deleted entry.
                    Contact operateMessage = new Contact().setAlias(str_operation)
                            .setUpdateTime(recall.getUser().getUid())
                            .setCreateTime(recall.getGid())
                            .setStatus(34)
                            .setMid(message.getMid());
                    APP app3 = APP.Companion.getInstance();
                    if (app3 != null) {
                        GroupChatHistoryStore<Contact> historyDao = app3.getMomentDao();
                        if (historyDao != null) {
                            historyDao.saveInTx(operateMessage);
                        }
                    }
                }

            }
        } else {
            // The mid is recorded before conversion, so it is acknowledged even when toDaoMessage
            // returns null and nothing is stored.
            pendingIds.add(message.getMid());
            Contact daoMessage = DataConverter.toDaoMessage(message, true);
            if (daoMessage == null) {
                return;
            }
            APP app1 = APP.Companion.getInstance();
            if (app1 != null) {
                GroupChatHistoryStore<Contact> historyDao = app1.getMomentDao();
                if (historyDao != null) {
                    historyDao.saveInTx(daoMessage);
                }
            }

            // text messages may mention the current user
            if (daoMessage.getStatus() == 1) {
                // The alias of a status-1 record is parsed with fastjson as SingleText. The loop
                // stops at the first appoint whose uid equals the current user's, setting the flag
                // for the rest of this group.
                SingleText singleText = JSON.parseObject(daoMessage.getAlias(), SingleText.class);
                if (singleText == null) {
                    return;
                }
                if (singleText.getAppoint() != null && !singleText.getAppoint().isEmpty()) {
                    for (SingleText.Appoint appoint : singleText.getAppoint()) {
                        Pbct.UserInfo myInfo = APP.Companion.getUserInfo();
                        if (myInfo != null && appoint.getUid() == myInfo.getUid()) {
                            appointed = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Pages through one friend conversation. Plain messages are saved through toDaoRecord and
     * lower minMid, and recall events replace the recalled record with a notice. Other event types
     * are ignored and not acknowledged. The end-of-entry handling reports minMid and always passes
     * false for the mention flag.
     */
    private void loadFriendMessages(final long friendId, final Long mid, final int offlineCount) {
        networkModel.getOfflineMessage(false, friendId, 0L, pageSize, mid, new ProtoResponseCallback() {
            @Override
            public void onProtoResponse(boolean success, int errCode, GeneratedMessageV3 responseBody) {
                if (success && errCode == 0 && null != responseBody) {
                    if (responseBody instanceof Pbmsg.MessageOfflineResponse) {
                        final Pbmsg.MessageOfflineResponse response = (Pbmsg.MessageOfflineResponse) responseBody;
                        if (response.getMsgsCount() > 0) {
                            List<Pbmsg.MessageContent> msgList = response.getMsgsList();
                            try {
                                for (final Pbmsg.MessageContent message : msgList) {
                                    // Messages whose fid equals either special constant belong to
                                    // the system and wy loaders and are skipped here.
                                    if (message.getFid() != Constants.sizeLimitB && message.getFid() != Constants.sizeLimitA) {
                                        if (message.getSid() > 0) {
                                            String messageDigest = message.getMd().toStringUtf8();

                                            // Of the friend events, only recall is handled. Any
                                            // other md value with a positive sid falls through
                                            // without being stored or acknowledged.
                                            if (messageDigest.equals(Pbem.EventMessageRecall.class.getSimpleName())) {
                                                //处理撤回消息
                                                Pbem.EventMessageRecall recall = Pbem.EventMessageRecall.parseFrom(message.getData());
                                                // The mid is acknowledged as soon as the recall is
                                                // parsed, whether or not the recalled record is
                                                // found locally.
                                                pendingIds.add(message.getMid());
                                                NoticeOperation operation = new NoticeOperation();
                                                NoticeOperation.MembersBean recallerBean = new NoticeOperation.MembersBean();
                                                recallerBean.setName(recall.getUser().getName());
                                                recallerBean.setUid(recall.getUser().getUid());
                                                operation.setExcutor(recallerBean);
                                                operation.setOperation("recall");
                                                String str_operation = new Gson().toJson(operation);
                                                DBChatHistory chatMessage = null;
                                                APP app = APP.Companion.getInstance();
                                                if (app != null) {
                                                    ChatHistoryStore<DBChatHistory> chatDao = app.getChatDao();
                                                    if (chatDao != null) {
                                                        chatMessage = chatDao.findById(recall.getMid());
                                                    }
                                                }
                                                // Only an existing local record is replaced. The new
                                                // DBChatHistory gets the recall JSON as digest, the
                                                // recaller as sender and the current user as
                                                // receiver.
                                                if (chatMessage != null) {
                                                    APP app1 = APP.Companion.getInstance();
                                                    if (app1 != null) {
                                                        ChatHistoryStore<DBChatHistory> chatDao = app1.getChatDao();
                                                        if (chatDao != null) {
                                                            chatDao.deleteById(recall.getMid());
                                                        }
                                                    }

                                                    DBChatHistory operateMessage = new DBChatHistory().setDigest(str_operation)
                                                            .setFromId(recall.getUser().getUid())
                                                            .setToId(APP.Companion.getUserInfo().getUid())
                                                            .setMessageType(34);
                                                    APP app2 = APP.Companion.getInstance();
                                                    if (app2 != null) {
                                                        ChatHistoryStore<DBChatHistory> chatDao = app2.getChatDao();
                                                        if (chatDao != null) {
                                                            chatDao.saveInTx(operateMessage);
                                                        }
                                                    }
                                                }

                                            }
                                        } else {
                                            // Only plain messages lower minMid here; recall events
                                            // do not. For example, a seed of 0 followed by mids
                                            // 200 and 180 leaves 180.
                                            if (minMid == 0) {
                                                minMid = message.getMid();
                                            } else if (minMid > message.getMid()) {
                                                minMid = message.getMid();
                                            }
                                            pendingIds.add(message.getMid());
                                            // The record is built with the current user's uid,
                                            // read from APP without a null check, unlike the
                                            // mention check in processGroupEvent.
                                            DBChatHistory chatHistory = DataConverter.toDaoRecord(message, APP.Companion.getUserInfo().getUid());
                                            DebugLog.error("--->>  friend offline text: " + chatHistory.getData());
                                            APP app = APP.Companion.getInstance();
                                            if (app != null) {
                                                ChatHistoryStore<DBChatHistory> chatDao = app.getChatDao();
                                                if (chatDao != null) {
                                                    chatDao.saveInTx(chatHistory);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw sneakyThrow(e);
                            }
                        }

                        if (!response.getMore() || response.getMsgsCount() == 0) {
                            // For a friend, isGroup is false, so the friend id is not sent and
                            // both range values are 0L.
                            feedbackReceive(false, friendId);
                            // Both booleans are false here. This distinguishes friend entries from
                            // the system and wy entries, which pass true and false, and from
                            // groups, which pass false and true.
                            view.onStateChanged(false, false, friendId, offlineCount, false, minMid);
                            processNextOfflineCount();
                        } else {
                            loadFriendMessages(friendId, response.getLastmid(), offlineCount);
                        }
                    }
                } else {
                    view.onStateChanged(false, false, friendId, offlineCount, false, minMid);
                    processNextOfflineCount();
                }
            }
        });
    }

    /**
     * Acknowledges the mids collected for the current queue entry. It sends the conversation id as
     * both range values only for groups and 0L otherwise. An empty list sends nothing.
     */
    private void feedbackReceive(final boolean isGroup, final long directId) {
        if (pendingIds.isEmpty()) return;
        // The ids are copied into a new ArrayList, so clearing pendingIds for the next entry does
        // not change the list already handed to the network model.
        networkModel.feedbackReceiveByRange(
                isGroup ? directId : 0L, isGroup ? directId : 0L,
                new ArrayList<>(pendingIds));
    }

    /**
     * Adds or removes one member id in the stored GroupInfo and writes the row back. It does
     * nothing when the app, the DAO or the group row is missing, and it writes only when the list
     * actually changes on removal.
     */
    private void updateGroupMembers(long groupId, long member, boolean add) {
        APP app = APP.Companion.getInstance();
        if (app == null) {
            return;
        }
        GroupStore<GroupInfo> followDao = app.getFollowDao();
        if (followDao == null) {
            return;
        }
        GroupInfo group = followDao.findById(groupId);
        if (group != null) {
            if (add) {
                // A null member list is replaced with a new one, so the first member added to a
                // fresh group still gets stored.
                List<Long> members = group.getMembers() != null ? group.getMembers() : new ArrayList<>();
                // The contains check keeps the list free of duplicates when the same user is added
                // twice, for example by a create event followed by a join.
                if (!members.contains(member)) members.add(member);
                group.setMembers(members);
                APP app1 = APP.Companion.getInstance();
                if (app1 != null) {
                    GroupStore<GroupInfo> followDao1 = app1.getFollowDao();
                    if (followDao1 != null) {
                        followDao1.updateInTx(group);
                    }
                }
            } else {
                // Removal from a missing or empty list returns without writing the row.
                if (group.getMembers() == null || group.getMembers().isEmpty()) {
                    return;
                }
                if (group.getMembers().contains(member)) {
                    // Boxing with Long.valueOf selects remove(Object) instead of remove(int).
                    // Without it, remove(5) would delete the element at index 5, not the member
                    // whose id is 5.
                    group.getMembers().remove(Long.valueOf(member));
                    APP app1 = APP.Companion.getInstance();
                    if (app1 != null) {
                        GroupStore<GroupInfo> followDao1 = app1.getFollowDao();
                        if (followDao1 != null) {
                            followDao1.updateInTx(group);
                        }
                    }
                }
            }
        }
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original checked exception is
        // thrown as is. The RuntimeException return type lets callers write throw sneakyThrow(e)
        // without declaring it.
        throw (T) thrown;
    }
}
