/*
 * Answers incoming call queries and opens the incoming-call screen. attach supplies a Context and
 * a NetworkModel. Before that, the busy or ready replies and the activity launch are all skipped.
 * onRtcEvent keeps only events that have a body and function id 33569, parses the body as a
 * Pbp2p.EQFP2pP2PQuery and hands it to handleQuery. For a video query it replies busy or PS_none,
 * finds the caller in the local user store or over the network, and then starts RtcVideoActivity
 * as the answering side.
 */
package com.selreno.hyt.wedate.view.custom.chat.list;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.callback.UserInfoCallback;
import com.selreno.hyt.wedate.bean.bus.RtcEvent;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.receiver.PhoneStateReceiver;
import com.selreno.hyt.wedate.tools.ActivityStack;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.view.model.NetworkModel;
import com.selreno.hyt.wedate.view.rtc.RtcVideoActivity;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.Serializable;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbp2p;

public final class RtcQueryHandler implements RtcEventListener {

    private Context context;
    private NetworkModel model;

    @Override
    public void attach(Context context, NetworkModel model) {
        this.context = context;
        this.model = model;
    }

    @Override
    public void onRtcEvent(RtcEvent event) throws InvalidProtocolBufferException {
        // Events without a body are dropped before the function id is even checked.
        if(event.getBody() == null) return;

        // 33569: incoming p2p call query
        if(event.getFid() == 33569){
            // parseFrom throws InvalidProtocolBufferException on malformed bytes, and that
            // exception propagates out of onRtcEvent to the event dispatcher.
            Pbp2p.EQFP2pP2PQuery query = Pbp2p.EQFP2pP2PQuery.parseFrom( event.getBody());
            if(query == null) return;
            handleQuery(event.getQid(),query);
        }
    }

    private void handleQuery(int qid, Pbp2p.EQFP2pP2PQuery query) {
        /**
         * 1.判断当前是否已经处于呼叫页面
         * 2.判断应用是否正在使用中或通话状态
         */
        if(PhoneStateReceiver.Companion.getState() != PhoneStateReceiver.PhoneState.IDLE){
            if(model != null) model.responseRtcQuery(qid,query.getMid(),query.getIdx(), Pbp2p.P2PStatus.PS_bussy);
            return ;
        }

        if(query.getM() == Pbct.P2pMediaTypes.PMT_video){
            //判断是否处于trcViewActivity
            RtcVideoActivity rtc = (RtcVideoActivity) ActivityStack.Companion.getInstance().getActivity(RtcVideoActivity.class);
            if(rtc != null){
                if(model != null) model.responseRtcQuery(qid,query.getMid(),query.getIdx(), Pbp2p.P2PStatus.PS_bussy);
                return;
            }
            if(PhoneStateReceiver.Companion.getState() != PhoneStateReceiver.PhoneState.IDLE){
                if(model != null) model.responseRtcQuery(qid,query.getMid(),query.getIdx(), Pbp2p.P2PStatus.PS_bussy);
                return;
            }else{
                // The PS_none reply goes out before the caller is resolved, so it is sent even
                // when the launch is later skipped because context is null.
                if(model != null) model.responseRtcQuery(qid,query.getMid(),query.getIdx(), Pbp2p.P2PStatus.PS_none);
            }

            if(context == null) return;
            APP app = APP.Companion.getInstance();
            UserDao<DBUser> userDao;
            DBUser user;
            // The DAO is read only when the APP instance exists; the assignment inside the
            // condition keeps it for the load, which uses the uid boxed as a Long key.
            if(app != null && (userDao = app.getUserDao()) != null){
                user = userDao.load(Long.valueOf(query.getUid()));
            }else{
                user = null;
            }

            if(user != null){
                startRtcActivity(qid,query.getUid(),user,query);
            }else if(model != null){
                // If the user is not cached locally, it is fetched over the network, and the
                // screen opens only when the callback fires.
                model.queryUserByUid(query.getUid(), new UserInfoCallback() {
                    @Override
                    public void onUserInfoLoaded(
                            boolean success,
                            Pbct.Errors error,
                            Pbct.UserInfo info) {

                        DBUser user = null;
                        if(success && error == Pbct.Errors.None){
                            // A successful lookup is converted and saved, so the next query from
                            // the same uid loads locally.
                            user = DataConverter.toDBUser(info);
                            APP app = APP.Companion.getInstance();
                            if(app != null){
                                UserDao<DBUser> userDao = app.getUserDao();
                                if(userDao != null){
                                    userDao.save(user);
                                }
                            }
                        }
                        // This runs on failure too, opening the call screen with a null user, so
                        // the activity gets only the uid and the query.
                        startRtcActivity(qid,query.getUid(),user,query);
                    }
                });
            }

        }else if(query.getM() == Pbct.P2pMediaTypes.PMT_audio){
            // audio calls are not handled here
        }
    }

    /**
     * 1.用户query的uid，qid ,mid ,idx
     * 2.是否为呼叫方,true为主动呼出，false为接听方
     * 3.通话类型
     *
     * 参数：
     * 用户id
     * 询问端口id
     * 询问视频通话id
     * 询问视频通话idx
     * 是否为呼叫方
     * 通话类型
     */
    private void startRtcActivity(int qid, long uid,DBUser user, Pbp2p.EQFP2pP2PQuery query) {
        // Without an attached context no activity can be started, so the query is silently left
        // unanswered on screen.
        if(context == null) return;
        Intent intent = new Intent(context, RtcVideoActivity.class);
        intent.putExtra("intent_to_rtc_qid",qid);
        // false marks this device as the callee, not the one who dialled.
        intent.putExtra("intent_to_rtc_caller",false);
        intent.putExtra("intent_to_rtc_uid",uid);
        // The whole query object is cast to Serializable so the activity can read mid, idx and
        // media type from it.
        intent.putExtra("intent_to_rtc_calling",(Serializable) query);
        // The user extra exists only when the caller was resolved, so RtcVideoActivity must cope
        // with it being absent.
        if(user != null) intent.putExtra("intent_to_rtc_user",(Parcelable) user);

        context.startActivity(intent);
    }
}
