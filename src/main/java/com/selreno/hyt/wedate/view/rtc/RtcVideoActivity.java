package com.selreno.hyt.wedate.view.rtc;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.bus.RtcEvent;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import www.dittor.chat.Pbem;
import www.dittor.chat.Pbp2p;

/**
 * An incoming video call, as RtcQueryHandler opens it for the callee: the caller's name and avatar, accept (an
 * approve to the caller) and hang up (a cancel to the caller, then close); it closes when the caller cancels or
 * refuses. The camera, the peer connection and the video picture are a device and a renderer, not rebuilt here:
 * the screen keeps a plain area where the video would be.
 */
public final class RtcVideoActivity extends BaseActivity implements View.OnClickListener {
    private long uid;
    private Pbp2p.EQFP2pP2PQuery query;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rtc_video;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        uid = getIntent().getLongExtra("intent_to_rtc_uid", 0L);
        query = (Pbp2p.EQFP2pP2PQuery) getIntent().getSerializableExtra("intent_to_rtc_calling");
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Without the user (its lookup failed) the caller shows by uid.
        DBUser user = getIntent().getParcelableExtra("intent_to_rtc_user");
        ((TextView) findViewCached(R.id.rtc_name)).setText(user == null ? String.valueOf(uid) : user.getName());
        Glide.with((FragmentActivity) this)
                .load(MediaFileUtils.resolveUrl(user == null ? null : user.getAvatar()))
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.img_def_avatar)
                        .error(R.mipmap.img_def_avatar)
                        .dontAnimate())
                .into((ImageView) findViewCached(R.id.rtc_avatar));
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewCached(R.id.rtc_accept).setOnClickListener(this);
        findViewCached(R.id.rtc_hang_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rtc_accept) {
            view.setVisibility(View.GONE);
            ChatPresenter.getInstance().feedbackRtcCallIn(uid, query.getMid(), CommonUtils.Companion.getDeviceId(),
                    query.getM(), Pbp2p.P2PApproves.P2PA_accept, new ProtoSendCallback<Pbp2p.P2pMakeP2PApproveResponse>() {});
        } else if (view.getId() == R.id.rtc_hang_up) {
            ChatPresenter.getInstance().cancelRtcCall(uid, query.getMid(), query.getM(),
                    new ProtoSendCallback<Pbp2p.P2pCancelCallResponse>() {});
            finish();
        }
    }

    /** The caller's cancel or refuse, as ChatMessageDispatcher posts them, ends the call. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRtcEvent(RtcEvent event) {
        if (Pbem.EventP2PCancel.class.getSimpleName().equals(event.getSimpleName())
                || Pbem.EventP2PRefuse.class.getSimpleName().equals(event.getSimpleName())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
