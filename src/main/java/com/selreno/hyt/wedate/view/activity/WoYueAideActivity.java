/*
 * Shows a list of aide records built from the locally stored rows plus the aide account's offline
 * messages. The view setup first loads the stored rows asynchronously. Only inside that callback
 * does it ask the server for offline messages. Each recognized event becomes a record that is
 * saved and acknowledged, then stored and remote rows are appended together to the one list the
 * adapter renders. Tapping a row opens the apply screen with that record, and an event bus
 * subscription, open from initData to onDestroy, swaps an updated record into the list in place.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.bus.AideDlRes;
import com.selreno.hyt.wedate.dao.DBWYAide;
import com.selreno.hyt.wedate.dao.base.BaseStore;
import com.selreno.hyt.wedate.dao.base.EntityDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.ChatNoticeFormatter;
import com.selreno.hyt.wedate.view.adapter.recycler.WoYueAideAdapter;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbmsg;

public final class WoYueAideActivity extends BaseActivity {

    /**
     * Created in initRecyclerView and null before that, so refreshAides and handleResponse check
     * it before notifying.
     */
    private WoYueAideAdapter adapter;
    /**
     * Created lazily on the first findViewCached call; maps a view id to the view found for it.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * The adapter is given this same list object, so every change is made in place and then
     * announced to the adapter; being final keeps the adapter's reference valid.
     */
    private final ArrayList<DBWYAide> aides = new ArrayList<>();

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setStatusBarMode();

        // Registration here is paired with the unregister call in onDestroy; from now on
        // handleResponse receives AideDlRes events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_woyue_helper;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The adapter is created before the asynchronous load starts, so it already exists when
        // refreshAides later notifies it.
        initRecyclerView();

        APP app = APP.Companion.getInstance();
        // With no app instance or no DAO, no rows are loaded and no server request is made,
        // leaving the list empty.
        if (null != app) {
            EntityDao<DBWYAide> aideDao = app.getAideDao();
            if (null != aideDao) {
                aideDao.loadAllAsync(new BaseStore.ListCallback<DBWYAide>() {
                    @Override
                    public final void onResult(final List<DBWYAide> dbAides) {
                        // The request is made inside the database callback so that dbAides is in
                        // scope; each path that later calls refreshAides passes these stored rows
                        // along with whatever the server returned.
                        ChatPresenter.getInstance().getOfflineMessageContent(false, Constants.WOYUE_AIDE_UID, 0, 20, 0L, new ProtoSendCallback<Pbmsg.MessageOfflineResponse>() {
                            @Override
                            public void onSucceeded(long sequence, Pbmsg.MessageOfflineResponse data) throws InvalidProtocolBufferException {
                                super.onSucceeded(sequence, data);
                                // A reply with any other sequence, or with no data, is ignored
                                // entirely: refreshAides is not called for it.
                                if (sequence == Constants.EXPECTED_SEQUENCE && null != data) {
                                    // A non-None status still calls refreshAides, but only with
                                    // the stored rows.
                                    if (data.getStatus() == Pbct.Errors.None) {
                                        ArrayList<DBWYAide> list = new ArrayList<>();
                                        ArrayList<Long> mids = new ArrayList<>();
                                        for (Pbmsg.MessageContent msg : data.getMsgsList()) {
                                            // Messages from any other sender are skipped before
                                            // the acknowledgement at the end of the loop, so they
                                            // are never acknowledged here.
                                            if (msg.getFid() != Constants.WOYUE_AIDE_UID) {
                                                continue;
                                            }
                                            // The md bytes carry the event's type name as UTF-8
                                            // text. It is compared with the generated classes'
                                            // simple names to pick which message type the data
                                            // bytes are parsed as.
                                            final String typeName = msg.getMd().toStringUtf8();
                                            if (typeName.equals(Pbem.EventWyInvitation.class.getSimpleName())) {
                                                Pbem.EventWyInvitation invite = Pbem.EventWyInvitation.parseFrom(msg.getData());
                                                if (null == invite) {
                                                    continue;
                                                }
                                                Pbct.WyPostBasicInfo info = invite.getWy();
                                                DBWYAide dbwyAide = new DBWYAide();
                                                // For an invitation, the inviting user's uid and
                                                // name go into setCreateTime and setName, and the
                                                // current user's uid and name into setUpdateTime and
                                                // setAvatar. The row is TYPE_INVITE, disabled, at
                                                // level INVITE, and the message mid goes into
                                                // setTime.
                                                dbwyAide.setCreateTime(invite.getUser().getUid())
                                                        .setName(invite.getUser().getName())
                                                        .setUpdateTime(APP.Companion.getUserInfo().getUid())
                                                        .setAvatar(APP.Companion.getUserInfo().getName())
                                                        .setEndTime(info.getGid())
                                                        .setTitle(ChatNoticeFormatter.Companion.formatTitled(info.getEtm(), info.getSubject()))
                                                        .setStatus(msg.getTm())
                                                        .setCount(info.getTm())
                                                        .setTime(msg.getMid())
                                                        .setType(DBWYAide.AideType.TYPE_INVITE.ordinal())
                                                        .setEnabled(false)
                                                        .setLevel(DBWYAide.AideStatus.INVITE.ordinal());
                                                // If the app or its DAO is missing, the row is not
                                                // persisted but is still added to the list shown on
                                                // screen.
                                                APP currentApp = APP.Companion.getInstance();
                                                if (null != currentApp) {
                                                    EntityDao<DBWYAide> currentDao = currentApp.getAideDao();
                                                    if (null != currentDao) {
                                                        currentDao.insertOrReplaceInTx(dbwyAide);
                                                    }
                                                }
                                                list.add(dbwyAide);
                                                mids.add(msg.getMid());
                                            } else if (typeName.equals(Pbem.EventWyApproveInvitation.class.getSimpleName())) {
                                                Pbem.EventWyApproveInvitation approveInvite = Pbem.EventWyApproveInvitation.parseFrom(msg.getData());
                                                if (null == approveInvite) {
                                                    continue;
                                                }
                                                Pbct.WyPostBasicInfo info = approveInvite.getWy();
                                                DBWYAide dbwyAide = new DBWYAide();
                                                // For an approved invitation the roles are the
                                                // reverse of an invitation: the current user fills
                                                // setCreateTime and setName, the other user fills
                                                // setUpdateTime and setAvatar. The row is
                                                // TYPE_NOTICE, enabled, at level INVITE.
                                                dbwyAide.setCreateTime(APP.Companion.getUserInfo().getUid())
                                                        .setName(APP.Companion.getUserInfo().getName())
                                                        .setUpdateTime(approveInvite.getUser().getUid())
                                                        .setAvatar(approveInvite.getUser().getName())
                                                        .setEndTime(info.getGid())
                                                        .setStatus(msg.getTm())
                                                        .setCount(info.getTm())
                                                        .setTime(msg.getMid())
                                                        .setTitle(ChatNoticeFormatter.Companion.formatTitled(info.getEtm(), info.getSubject()))
                                                        .setType(DBWYAide.AideType.TYPE_NOTICE.ordinal())
                                                        .setEnabled(true)
                                                        .setLevel(DBWYAide.AideStatus.INVITE.ordinal());
                                                APP currentApp = APP.Companion.getInstance();
                                                if (null != currentApp) {
                                                    EntityDao<DBWYAide> currentDao = currentApp.getAideDao();
                                                    if (null != currentDao) {
                                                        currentDao.insertOrReplaceInTx(dbwyAide);
                                                    }
                                                }
                                                list.add(dbwyAide);
                                                mids.add(msg.getMid());
                                            } else if (typeName.equals(Pbem.EventWyInvitationRefuse.class.getSimpleName())) {
                                                Pbem.EventWyInvitationRefuse refuseInvite = Pbem.EventWyInvitationRefuse.parseFrom(msg.getData());
                                                if (null == refuseInvite) {
                                                    continue;
                                                }
                                                Pbct.WyPostBasicInfo info = refuseInvite.getWy();
                                                DBWYAide dbwyAide = new DBWYAide();
                                                // A refusal uses the same field layout as an
                                                // approved invitation; the only difference is that
                                                // the row is disabled.
                                                dbwyAide.setCreateTime(APP.Companion.getUserInfo().getUid())
                                                        .setName(APP.Companion.getUserInfo().getName())
                                                        .setUpdateTime(refuseInvite.getUser().getUid())
                                                        .setAvatar(refuseInvite.getUser().getName())
                                                        .setEndTime(info.getGid())
                                                        .setStatus(msg.getTm())
                                                        .setCount(info.getTm())
                                                        .setTime(msg.getMid())
                                                        .setTitle(ChatNoticeFormatter.Companion.formatTitled(info.getEtm(), info.getSubject()))
                                                        .setType(DBWYAide.AideType.TYPE_NOTICE.ordinal())
                                                        .setEnabled(false)
                                                        .setLevel(DBWYAide.AideStatus.INVITE.ordinal());
                                                APP currentApp = APP.Companion.getInstance();
                                                if (null != currentApp) {
                                                    EntityDao<DBWYAide> currentDao = currentApp.getAideDao();
                                                    if (null != currentDao) {
                                                        currentDao.insertOrReplaceInTx(dbwyAide);
                                                    }
                                                }
                                                list.add(dbwyAide);
                                                mids.add(msg.getMid());
                                            } else if (typeName.equals(Pbem.EventWyApproveApply.class.getSimpleName())) {
                                                    Pbem.EventWyApproveApply approveApply = Pbem.EventWyApproveApply.parseFrom(msg.getData());
                                                    if (null == approveApply) {
                                                        continue;
                                                    }
                                                    Pbct.WyPostBasicInfo info = approveApply.getWy();
                                                    DBWYAide dbwyAide = new DBWYAide();
                                                    // An approved application is a TYPE_NOTICE row at
                                                    // level APPLY. It is enabled unless refuse equals 1;
                                                    // for example refuse 1 gives false, while 0 or 2
                                                    // give true.
                                                    dbwyAide.setCreateTime(APP.Companion.getUserInfo().getUid())
                                                            .setName(APP.Companion.getUserInfo().getName())
                                                            .setUpdateTime(approveApply.getUser().getUid())
                                                            .setAvatar(approveApply.getUser().getName())
                                                            .setEndTime(info.getGid())
                                                            .setStatus(msg.getTm())
                                                            .setCount(info.getTm())
                                                            .setTime(msg.getMid())
                                                            .setTitle(ChatNoticeFormatter.Companion.formatTitled(info.getEtm(), info.getSubject()))
                                                            .setType(DBWYAide.AideType.TYPE_NOTICE.ordinal())
                                                            .setEnabled(approveApply.getRefuse() != 1)
                                                            .setLevel(DBWYAide.AideStatus.APPLY.ordinal());
                                                    APP currentApp = APP.Companion.getInstance();
                                                    if (null != currentApp) {
                                                        EntityDao<DBWYAide> currentDao = currentApp.getAideDao();
                                                        if (null != currentDao) {
                                                            currentDao.insertOrReplaceInTx(dbwyAide);
                                                        }
                                                    }
                                                    list.add(dbwyAide);
                                                    mids.add(msg.getMid());
                                            } else if (typeName.equals(Pbem.EventWyApply.class.getSimpleName())) {
                                                Pbem.EventWyApply apply = Pbem.EventWyApply.parseFrom(msg.getData());
                                                if (null == apply) {
                                                    continue;
                                                }
                                                DBWYAide dbwyAide = new DBWYAide();
                                                // An application uses the invitation's layout, with
                                                // the applicant in setCreateTime and setName. It is
                                                // TYPE_APPLY, disabled, at level APPLY, and its
                                                // companion value goes into setRank.
                                                dbwyAide.setCreateTime(apply.getUser().getUid())
                                                        .setName(apply.getUser().getName())
                                                        .setUpdateTime(APP.Companion.getUserInfo().getUid())
                                                        .setAvatar(APP.Companion.getUserInfo().getName())
                                                        .setEndTime(apply.getWy().getGid())
                                                        .setStatus(msg.getTm())
                                                        .setCount(apply.getWy().getTm())
                                                        .setTime(msg.getMid())
                                                        .setType(DBWYAide.AideType.TYPE_APPLY.ordinal())
                                                        .setEnabled(false)
                                                        .setRank(apply.getCompanion())
                                                        .setTitle(ChatNoticeFormatter.Companion.formatTitled(apply.getWy().getEtm(), apply.getWy().getSubject()))
                                                        .setLevel(DBWYAide.AideStatus.APPLY.ordinal());
                                                APP currentApp = APP.Companion.getInstance();
                                                if (null != currentApp) {
                                                    EntityDao<DBWYAide> currentDao = currentApp.getAideDao();
                                                    if (null != currentDao) {
                                                        currentDao.insertOrReplaceInTx(dbwyAide);
                                                    }
                                                }
                                                list.add(dbwyAide);
                                                mids.add(msg.getMid());
                                            }
                                            // Runs for every message from the aide account that
                                            // reached this point, including types matched by no
                                            // branch above, but not for messages dropped by an
                                            // earlier continue.
                                            reportFeedbackReceived(msg.getMid(), msg.getFid(), msg.getGid());
                                        }//end of for(Pbmsg.MessageContent msg: data.getMsgsList())
                                        // Called once, after the whole loop, so the adapter is
                                        // notified a single time for the full batch.
                                        refreshAides(dbAides, list);
                                    } else {
                                        refreshAides(dbAides, null);
                                    }
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                super.onError(code, message);
                                // On a failed request only the stored rows are shown.
                                refreshAides(dbAides, null);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The presenter takes the ids in the order gid, fid, mid, the reverse of this method's
     * parameter order.
     */
    private void reportFeedbackReceived(long mid, long fid, long gid) {
        ChatPresenter.getInstance().feedbackReceived(gid, fid, mid, new MessageReadCallback());
    }

    /**
     * Appends to aides rather than replacing its contents. Either argument may be null and is then
     * skipped. The sort and the reverse run on the combined list before the adapter is notified of the
     * full change.
     */
    private void refreshAides(List<? extends DBWYAide> dbAides, ArrayList<DBWYAide> remoteAides) {
        if (null != dbAides) {
            aides.addAll(dbAides);
        }
        if (null != remoteAides) {
            aides.addAll(remoteAides);
        }
        // The sort uses DBWYAide's own natural ordering, and the reverse then puts the element
        // that sorts last at position 0.
        Collections.sort(aides);
        Collections.reverse(aides);
        if (null != adapter) {
            // A full refresh is needed because the sort can move any existing row to a new
            // position.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewCached(R.id.back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        finish();
                    }
                });
    }

    private void initRecyclerView() {
        // The second lookup below for the same id returns the cached view instead of searching the
        // layout again.
        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.recy);
        if (null != recyclerView) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        // Passing aides itself is what lets refreshAides and handleResponse change the displayed
        // rows without handing the adapter a new list.
        adapter = new WoYueAideAdapter(this, aides);
        recyclerView = (RecyclerView) findViewCached(R.id.recy);
        if (null != recyclerView) {
            recyclerView.setAdapter(adapter);
        }
        if (null != adapter) {
            adapter.setListener(new WoYueAideAdapter.OnAideClickListener() {
                @Override
                public void onAideClick(int position) {
                    // The position is used as a direct index into aides, which holds because the
                    // adapter renders this same list.
                    DBWYAide dbwyAide = aides.get(position);
                    Intent intent = new Intent(WoYueAideActivity.this, WoYueApplyActivity.class);
                    // The cast selects the Parcelable overload of putExtra, so the record is sent
                    // as a parcel to WoYueApplyActivity.
                    intent.putExtra("intent_to_wy_detail", (Parcelable) dbwyAide);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Delivered on the main thread, so the list and adapter can be changed here without extra
     * synchronization.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void handleResponse(AideDlRes res) {
        APP app = APP.Companion.getInstance();
        if (null != app) {
            EntityDao<DBWYAide> aideDao = app.getAideDao();
            if (null != aideDao) {
                // The stored row is updated before setIndex is called below, so this update call
                // sees the record without the new index.
                aideDao.updateInTx(res.getAide());
            }
        }

        int adIndex = -1;
        // The search matches by id with null-safe equality, so two null ids also count as a match;
        // the first matching position wins.
        for (int i = 0, size = aides.size(); i < size; i++) {
            DBWYAide dbwyAide = aides.get(i);
            Long id = dbwyAide.getId();
            Long targetId = res.getAide().getId();
            if (null == id ? null == targetId : id.equals(targetId)) {
                adIndex = i;
                break;
            }
        }//end of for
        // the answer's outcome (1 started, 2 full, 3 dismissed) is the row's label index
        res.getAide().setIndex(res.getReason());

        // When no row has the id, the database is still updated but the displayed list is left as
        // it was.
        if (adIndex != -1) {
            aides.set(adIndex, res.getAide());
            if (null != adapter) {
                // Only the replaced row is rebound, since no other position changes.
                adapter.notifyItemChanged(adIndex);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call the bus would keep referring to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View findViewCached(int id) {
        // The map is created on first use rather than when the field is declared.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            // A missing id stores null, and since get then returns null, later calls for that id
            // search the layout again.
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Adds nothing to ProtoSendCallback; it only fixes the response type to MessageReadResponse
     * for the read acknowledgement in reportFeedbackReceived.
     */
    public static final class MessageReadCallback extends ProtoSendCallback<Pbmsg.MessageReadResponse> {
    }

}
