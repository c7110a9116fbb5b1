/*
 * Requests the friend list, the group list and the city configuration through the ChatPresenter
 * singleton, then relays each reply to the caller. In each anonymous ProtoSendCallback the base
 * handler runs first. The caller gets success with the status value and response only when seq
 * equals Constants.sequenceA. Any other seq gives failure with -1 and null, and onError gives
 * failure with the error code and null. The city query reports through ProtoResultCallback
 * instead, using the same three arguments.
 */
package com.selreno.hyt.wedate.view.model;

import android.support.annotation.NonNull;

import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.callback.ProtoResponseCallback;
import com.selreno.hyt.wedate.callback.ProtoResultCallback;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.google.protobuf.InvalidProtocolBufferException;

import www.dittor.chat.Pbcfg;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbfriend;
import www.dittor.chat.Pbgroup;

/**
 * Desc: 老友列表数据网络请求
 */
public class FriendNetworkModel extends NetworkModel {

    /**
     * 获取老友列表
     *
     * @param offset    偏移量
     * @param limit     抓取数量
     * @param timeStamp 时间戳
     * @param id        查询ID信息(自己或者其他人的ID)
     */
    public void queryFriendList(int offset, int limit, int timeStamp, Pbct.LimitID id, @NonNull ProtoResponseCallback callback) {
        // offset, limit, timeStamp and the LimitID that picks whose friends are fetched all go to
        // the presenter unchanged. No range or null checks happen here.
        ChatPresenter.getInstance().queryFriendsList(offset, limit, timeStamp, id, new ProtoSendCallback<Pbfriend.FriendsQueryListResponse>() {
            @Override
            public void onSucceeded(long seq, Pbfriend.FriendsQueryListResponse responseV) throws InvalidProtocolBufferException {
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
                // The error message is dropped, and the null response means callers must check the
                // flag before reading any list.
                callback.onProtoResponse(false, code, null);
            }
        });
    }

    /**
     * 获取群组列表
     *
     * @param offset    偏移量
     * @param limit     抓取数量
     * @param timeStamp 时间戳
     * @param id        查询ID信息(自己或者其他人的ID)
     */
    public void queryGroupList(int offset, int limit, int timeStamp, Pbct.LimitID id, @NonNull ProtoResponseCallback callback) {
        // Takes the same paging inputs as queryFriendList, but the presenter's group query replies
        // with GroupMyGroupsResponse.
        ChatPresenter.getInstance().groupMyGroups(offset, limit, timeStamp, id, new ProtoSendCallback<Pbgroup.GroupMyGroupsResponse>() {
            @Override
            public void onSucceeded(long seq, Pbgroup.GroupMyGroupsResponse responseV) throws InvalidProtocolBufferException {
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
     * 获取城市切换列表
     *
     * @param timeStamp 时间戳
     */
    public void queryCityList(int timeStamp, @NonNull ProtoResultCallback callback) {
        // Only timeStamp is sent. The reply goes to onProtoResult, so callers of this method
        // implement ProtoResultCallback rather than ProtoResponseCallback.
        ChatPresenter.getInstance().queryCitysConfig(timeStamp, new ProtoSendCallback<Pbcfg.ConfigQueryCitysResponse>() {
            @Override
            public void onSucceeded(long seq, Pbcfg.ConfigQueryCitysResponse responseV) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, responseV);
                if (seq == Constants.sequenceA) {
                    callback.onProtoResult(true, responseV.getStatusValue(), responseV);
                } else {
                    callback.onProtoResult(false, -1, null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onProtoResult(false, code, null);
            }
        });
    }
}
