/*
 * Wraps chat requests (read receipts, recall, offline messages, group and WO约 member changes, push
 * token) by handing each one to the shared ChatPresenter singleton with an anonymous
 * ProtoSendCallback. Each converting callback has the same shape: the base handler runs first. The
 * caller then hears success, with the response's status value and the response itself, only when
 * seq equals Constants.sequenceA. Any other seq gives failure with -1 and null, and onError gives
 * failure with the error code and null. Three methods take no caller callback, so their outcome
 * reaches only the base ProtoSendCallback handlers. The class declares no fields, so calls do not
 * depend on one another.
 */
package com.selreno.hyt.wedate.view.model;

import android.support.annotation.NonNull;

import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.callback.ProtoResponseCallback;
import com.selreno.hyt.wedate.callback.ReadInfoCallback;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbgroup;
import www.dittor.chat.Pbmsg;
import www.dittor.chat.Pbuser;
import www.dittor.chat.Pbwy;

/**
 * Desc: 聊天模块网络数据交互
 */
public class ChatNetworkModel extends NetworkModel {

    /**
     * 获取消息已读未读的状态
     */
    public void queryMessageHaveRead(boolean isSingle, long chatID, long sessionID, @NonNull List<Long> messageSequences,
                                     ReadInfoCallback callback) {
        // The chat type flag, chat ID, session ID and sequence list go to the presenter unchanged.
        // The result comes back through ReadInfoCallback.onReadInfoLoaded instead of
        // ProtoResponseCallback, but with the same three-argument shape.
        ChatPresenter.getInstance().queryHaveRead(isSingle, chatID, sessionID, messageSequences,
                new ProtoSendCallback<Pbmsg.QueryMessageReadInfoResponse>() {
                    @Override
                    public void onSucceeded(long seq, Pbmsg.QueryMessageReadInfoResponse responseV) throws InvalidProtocolBufferException {
                        super.onSucceeded(seq, responseV);
                        // Only a seq equal to Constants.sequenceA counts as success. Even then,
                        // the server's status value is passed through, so callers must still
                        // inspect it before trusting the read info.
                        if (seq == Constants.sequenceA) {
                            callback.onReadInfoLoaded(true, responseV.getStatusValue(), responseV);
                        } else {
                            callback.onReadInfoLoaded(false, -1, null);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // Errors reach the caller as false plus the error code. The message text
                        // is not forwarded and the response is null, so callers must null-check
                        // before reading it.
                        callback.onReadInfoLoaded(false, code, null);
                    }
                });
    }

    /**
     * 撤回单条消息
     */
    public void recallOneMessage(boolean isSingle, long uid, long sessionID, long messageSequence,
                                 @NonNull ProtoResponseCallback callback) {
        // Identifies one message by chat type, uid, session and sequence number. The
        // MessageRecallResponse is handed on as received.
        ChatPresenter.getInstance().recallMessage(isSingle, uid, sessionID, messageSequence,
                new ProtoSendCallback<Pbmsg.MessageRecallResponse>() {
                    @Override
                    public void onSucceeded(long seq, Pbmsg.MessageRecallResponse responseV) throws InvalidProtocolBufferException {
                        super.onSucceeded(seq, responseV);
                        if (seq == Constants.sequenceA) {
                            callback.onProtoResponse(true, responseV.getStatusValue(), responseV);
                        } else {
                            callback.onProtoResponse(false, -1, null);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        callback.onProtoResponse(false, code, null);
                    }
                });
    }

    /**
     * 获取离线消息
     */
    public void getOfflineMessage(boolean isSingle, long uid, long sessionID, int limit, Long startSequence, @NonNull ProtoResponseCallback callback) {
        // limit and the boxed startSequence are forwarded as-is, with no null or range check in
        // this method.
        ChatPresenter.getInstance().getOfflineMessageContent(isSingle, uid, sessionID, limit, startSequence,
                new ProtoSendCallback<Pbmsg.MessageOfflineResponse>() {
                    @Override
                    public void onSucceeded(long seq, Pbmsg.MessageOfflineResponse responseV) throws InvalidProtocolBufferException {
                        super.onSucceeded(seq, responseV);
                        if (seq == Constants.sequenceA) {
                            callback.onProtoResponse(true, responseV.getStatusValue(), responseV);
                        } else {
                            callback.onProtoResponse(false, -1, null);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        callback.onProtoResponse(false, code, null);
                    }
                });
    }

    /**
     * 消息已读回执【监听器】
     *
     * @param uid      发送方uid
     * @param chatID   订阅者uid、群ID、WO约ID
     */
    public void feedbackRead(long uid, long chatID, @NonNull Long sequence, @NonNull ProtoResponseCallback callback) {
        // Marks one sequence as read for the sender uid within chatID. The reply type
        // MessageReadResponse is shared with the two range variants below.
        ChatPresenter.getInstance().feedbackRead(uid, chatID, sequence, new ProtoSendCallback<Pbmsg.MessageReadResponse>() {
            @Override
            public void onSucceeded(long seq, Pbmsg.MessageReadResponse responseV) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, responseV);
                if (seq == Constants.sequenceA) {
                    callback.onProtoResponse(true, responseV.getStatusValue(), responseV);
                } else {
                    callback.onProtoResponse(false, -1, null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onProtoResponse(false, code, null);
            }
        });
    }

    /**
     * 范围确认已读状态
     */
    public void feedbackReadByRange(long uid, long chatID, @NonNull List<Long> rangeSequences,
                                    @NonNull ProtoResponseCallback callback) {
        // Same reply type and conversion as feedbackRead, but the whole sequence list travels in
        // one request, so a single callback answers for the entire range.
        ChatPresenter.getInstance().feedbackReadRange(uid, chatID, rangeSequences, new ProtoSendCallback<Pbmsg.MessageReadResponse>() {
            @Override
            public void onSucceeded(long seq, Pbmsg.MessageReadResponse responseV) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, responseV);
                if (seq == Constants.sequenceA) {
                    callback.onProtoResponse(true, responseV.getStatusValue(), responseV);
                } else {
                    callback.onProtoResponse(false, -1, null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onProtoResponse(false, code, null);
            }
        });
    }

    /**
     * 范围确认接受者状态变化
     */
    public void feedbackReceiveByRange(long uid, long chatID, @NonNull List<Long> sequences) {
        // There is no caller callback here and both overrides only defer to the base class.
        // Success, status and errors are therefore never reported back, and the caller cannot
        // learn whether the range was accepted.
        ChatPresenter.getInstance().feedbackReceiveRange(uid, chatID, sequences, new ProtoSendCallback<Pbmsg.MessageReadResponse>() {
            @Override
            public void onSucceeded(long seq, Pbmsg.MessageReadResponse responseV) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, responseV);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        });
    }

    /**
     * WO约 - 查询WO约详情
     */
    public void queryWoYueDetail(long postID, @NonNull ProtoResponseCallback callback) {
        // Looks up one WO约 post by ID. The whole WyQueryPostResponse is delivered, and on every
        // failure path it is null.
        ChatPresenter.getInstance().queryWyPost(postID, new ProtoSendCallback<Pbwy.WyQueryPostResponse>() {
            @Override
            public void onSucceeded(long seq, Pbwy.WyQueryPostResponse responseV) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, responseV);
                if (seq == Constants.sequenceA) {
                    callback.onProtoResponse(true, responseV.getStatusValue(), responseV);
                } else {
                    callback.onProtoResponse(false, -1, null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onProtoResponse(false, code, null);
            }
        });
    }

    /**
     * WO约 - 邀请多人
     */
    public void inviteWoYueMembers(long postID, String content, ArrayList<Long> members,
                                   @NonNull ProtoResponseCallback callback) {
        // The content text and the full members list go out in one invite request, so one callback
        // covers all invitees rather than one per member.
        ChatPresenter.getInstance().wyPostInvite(postID, content, members, new ProtoSendCallback<Pbwy.WyInviteResponse>() {
            @Override
            public void onSucceeded(long seq, Pbwy.WyInviteResponse responseV) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, responseV);
                if (seq == Constants.sequenceA) {
                    callback.onProtoResponse(true, responseV.getStatusValue(), responseV);
                } else {
                    callback.onProtoResponse(false, -1, null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onProtoResponse(false, code, null);
            }
        });
    }

    /**
     * 请求离线信息数量
     */
    public void getOfflineMessageCount(@NonNull ProtoResponseCallback callback) {
        // Takes no input besides the callback. The count is carried inside the response, which is
        // null whenever success is false.
        ChatPresenter.getInstance().getOfflineMessageCount(new ProtoSendCallback<Pbmsg.MessagePullNewMessageCountResponse>() {
            @Override
            public void onSucceeded(long seq, Pbmsg.MessagePullNewMessageCountResponse responseV) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, responseV);
                if (seq == Constants.sequenceA) {
                    callback.onProtoResponse(true, responseV.getStatusValue(), responseV);
                } else {
                    callback.onProtoResponse(false, -1, null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onProtoResponse(false, code, null);
            }
        });
    }

    /**
     * 反馈已经获取的离线消息数量
     */
    public void feedbackOfflineCount(int count) {
        // The anonymous callback overrides nothing, so completion and errors are handled only by
        // ProtoSendCallback's own methods, and nothing is reported to this method's caller.
        ChatPresenter.getInstance().updateOfflineGetTime(count, new ProtoSendCallback<Pbmsg.MessageUpdatePullNewMessageTimeResponse>() {
        });
    }

    /**
     * 群组踢人
     */
    public void groupRemoveMembers(long groupID, ArrayList<Pbct.UidName> members, @NonNull ProtoResponseCallback callback) {
        // The literal true is always sent as the presenter's second argument, whatever the caller
        // wants. Every member in the list is removed in one request.
        ChatPresenter.getInstance().groupRemoveMembers(groupID, true, members, new ProtoSendCallback<Pbgroup.GroupRemoveMembersResponse>() {
            @Override
            public void onSucceeded(long seq, Pbgroup.GroupRemoveMembersResponse responseV) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, responseV);
                if (seq == Constants.sequenceA) {
                    callback.onProtoResponse(true, responseV.getStatusValue(), responseV);
                } else {
                    callback.onProtoResponse(false, -1, null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onProtoResponse(false, code, null);
            }
        });
    }

    /**
     * woYue kick out member
     */
    public void woYueKickoutMember(long postID, Pbct.UidName member, @NonNull ProtoResponseCallback callback) {
        // Removes a single UidName member from a WO约 post, mirroring groupRemoveMembers but with
        // no extra flag and only one member.
        ChatPresenter.getInstance().woyueRemoveMember(postID, member, new ProtoSendCallback<Pbwy.WyKickoutResponse>() {
            @Override
            public void onSucceeded(long seq, Pbwy.WyKickoutResponse responseV) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, responseV);
                if (seq == Constants.sequenceA) {
                    callback.onProtoResponse(true, responseV.getStatusValue(), responseV);
                } else {
                    callback.onProtoResponse(false, -1, null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onProtoResponse(false, code, null);
            }
        });
    }

    /**
     * 推送deviceToken
     */
    public void sendPushDeviceToken(String token) {
        // As with feedbackOfflineCount, the empty callback leaves success and errors to the base
        // handlers, so the token is sent without any result reaching the caller.
        ChatPresenter.getInstance().setDeviceToken(token, new ProtoSendCallback<Pbuser.UserSetDeviceTokenResponse>() {
        });
    }
}
