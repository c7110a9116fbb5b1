/*
 * Shows the current user's group invitations and group join requests as a list. On start it reads
 * the notices already saved in the notice store and asks the server for offline messages. It saves
 * and acknowledges the ones that are group invite or apply events, merges them with the saved ones
 * and drops duplicate message ids. It then sorts the result newest first and turns each notice
 * into list rows. Tapping a row, or its ignore button, first queries the group, and only the group
 * admin may go on; otherwise the row is removed from both the store and the list. An EventBus
 * subscriber, registered in initData and unregistered in onDestroy, removes a row when an ignore
 * event is posted.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.GroupMsgItem;
import com.selreno.hyt.wedate.bean.IgnoreApplyGroup;
import com.selreno.hyt.wedate.dao.DBConversation;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.GroupManagement;
import com.selreno.hyt.wedate.dao.base.ChatDao;
import com.selreno.hyt.wedate.dao.base.GroupManagerStore;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.view.adapter.recycler.GmsgAdapter;
import com.selreno.hyt.wedate.view.custom.dialog.LoadingDialog;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbgroup;
import www.dittor.chat.Pbmsg;

/**
 * The screen's state is the msgItems list and the adapter built over it; every removal path
 * deletes the notice by its message id and then removes the row by position.
 */
public final class GroupMessageActivity extends BaseActivity {


    /**
     * Created in showMessages, so it is null until the first load finishes; the removal paths
     * check for that.
     */
    private GmsgAdapter adapter;


    /**
     * The adapter is given this same list object, so removing an index here and then calling
     * notifyItemRemoved with that index keeps the list and the view in step.
     */
    private final ArrayList<GroupMsgItem> msgItems = new ArrayList<>();
    /**
     * Shown before each server request; the callback branches dismiss it when the request ends.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setStatusBarMode();
        // Needed for ignoreApply to receive IgnoreApplyGroup events; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        super.initViews();
        loadingDialog = new LoadingDialog(this);
        // Snapshot of the locally stored notices, taken before the request; it is final so the
        // callbacks below can merge it with what the server returns.
        final ArrayList<GroupManagement> noNet = new ArrayList<>();
        // If the app instance or its notice store is missing, the snapshot stays empty and only
        // fetched messages can appear.
        GroupManagerStore<GroupManagement> settinggd = APP.Companion.getInstance() != null ? APP.Companion.getInstance().getNoticeDao() : null;
        List<GroupManagement> groupMsgs = settinggd != null ? settinggd.loadAll(GroupManagement.class) : null;
        if (groupMsgs != null) {
            noNet.addAll(groupMsgs);
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Results arrive later in the callback; showMessages runs only from there, so the list is
        // built once per response.
        ChatPresenter.getInstance().getOfflineMessageContent(false, Constants.sizeLimitA, 0L, 20, 0L, new ProtoSendCallback<Pbmsg.MessageOfflineResponse>() {
            @Override
            public void onSucceeded(final long sequenceId, Pbmsg.MessageOfflineResponse t) throws InvalidProtocolBufferException {
                super.onSucceeded(sequenceId, t);
                // Only responses tagged Constants.sequenceA are handled; for any other sequence id
                // this callback does nothing.
                if (sequenceId == Constants.sequenceA) {
                    if (t != null) {
                        // A non-None status still shows the local notices, by merging them with an
                        // empty fetched list.
                        if (t.getStatus() == Pbct.Errors.None) {
                            final ArrayList<GroupManagement> dbMessages = new ArrayList<>();
                            final ArrayList<Long> feedbackList = new ArrayList<>();
                            for (final Pbmsg.MessageContent content : t.getMsgsList()) {
                                // A message is kept only when its fid equals Constants.sizeLimitA
                                // and its metadata, read as UTF-8, is the simple class name of
                                // EventGroupInvite or EventGroupApply. Other messages are neither
                                // stored, acknowledged nor shown.
                                if (content.getFid() == Constants.sizeLimitA && (content.getMd().toStringUtf8().equals(Pbem.EventGroupInvite.class.getSimpleName()) || content.getMd().toStringUtf8().equals(Pbem.EventGroupApply.class.getSimpleName()))) {
                                    // Keeps the raw payload bytes and the event name in md, so
                                    // showMessages can parse the payload again by type.
                                    GroupManagement group = new GroupManagement().setMid(content.getMid()).setTime(content.getTm()).setFid(content.getFid()).setMd(content.getMd().toStringUtf8()).setData(content.getData().toByteArray());
                                    dbMessages.add(group);
                                    feedbackList.add(content.getMid());
                                    long fid = content.getFid();
                                    final GroupManagerStore<GroupManagement> dgs = APP.Companion.getInstance() != null ? APP.Companion.getInstance().getNoticeDao() : null;
                                    if (dgs != null) {
                                        // Each matching message is written to the notice store as
                                        // soon as it is read, before the merge, so it is among the
                                        // local notices on the next visit.
                                        dgs.insertOrReplaceInTx(group);
                                    }

                                    // Acknowledges receipt to the server; the MessageReadCallback
                                    // used there adds no handling of the reply.
                                    markFeedbackReceived(content.getMid(), content.getFid(), content.getGid());
                                }


                            }
                            mergeAndShowMessages(noNet, dbMessages);
                        } else {
                            mergeAndShowMessages(noNet, new ArrayList<GroupManagement>());
                        }
                    }
                }
            }

            @Override
            public void onError(int errId, String errMsg) {
                super.onError(errId, errMsg);
                // On a network error the screen still shows whatever was stored locally.
                mergeAndShowMessages(noNet, new ArrayList<GroupManagement>());
            }
        });

    }

    /**
     * Takes the ids in mid, fid, gid order but passes them to feedbackReceived in gid, fid, mid
     * order.
     */
    private void markFeedbackReceived(long mid, long fid, long gid) {
        ChatPresenter.getInstance().feedbackReceived(gid, fid, mid, new MessageReadCallback());
    }

    /**
     * If either list is empty, the other is shown as it is. Otherwise both are concatenated, and
     * for each local notice the first fetched notice with the same mid is removed with
     * List.remove(Object). For example, local mids {5, 7} and fetched {7, 9} give [5, 7, 7, 9] and
     * then [5, 7, 9].
     */
    private void mergeAndShowMessages(List<? extends GroupManagement> noNet, List<? extends GroupManagement> dbMessages) {
        final ArrayList<GroupManagement> all = new ArrayList<>();
        if (noNet.isEmpty()) {
            all.addAll(dbMessages);
            showMessages(all);
            return;
        } else if (dbMessages.isEmpty()) {
            all.addAll(noNet);
            showMessages(all);
            return;
        }
        all.addAll(noNet);
        all.addAll(dbMessages);

        // Drop fetched messages that are already stored locally
        for (int i = noNet.size() - 1; i >= 0; i--) {
            GroupManagement local = noNet.get(i);
            for (int j = dbMessages.size() - 1; j >= 0; j--) {
                GroupManagement fetched = dbMessages.get(j);
                // The break stops at the first match, so each local notice removes at most one
                // entry from the combined list.
                if (local.getMid() == fetched.getMid()) {
                    all.remove(fetched);
                    break;
                }
            }
        }
        showMessages(all);
    }

    /**
     * Rebuilds the rows and sets up the RecyclerView each time it is called: it sorts, expands
     * each notice into rows, then attaches a new adapter and click listener and sets the
     * empty-state view.
     */
    private void showMessages(ArrayList<GroupManagement> all) {
        // TimeDescComparator puts later times first; a null entry compares equal to anything.
        Collections.sort(all, TimeDescComparator.INSTANCE);
        // Cleared first so that calling this again does not add the rows twice.
        msgItems.clear();
        Iterator<GroupManagement> iterator = all.iterator();
        while (iterator.hasNext()) {
            GroupManagement hi = iterator.next();
            try {
                // The event type is chosen by comparing md with the simple class name stored when
                // the message was saved.
                if (Pbem.EventGroupInvite.class.getSimpleName().equals(hi.getMd())) {
                    final Pbem.EventGroupInvite invite = Pbem.EventGroupInvite.parseFrom(hi.getData());
                    final GroupStore<GroupInfo> dgs = APP.Companion.getInstance() != null ? APP.Companion.getInstance().getFollowDao() : null;
                    // Rows are built only if the group is in the local follow store; an invite for
                    // an unknown group is skipped.
                    GroupInfo group = dgs != null ? dgs.findById(invite.getGid()) : null;
                    if (group != null) {
                        // One invite yields one row per listed user, all with the same mid and
                        // time; an invite naming 3 users gives 3 rows.
                        Iterator<Pbct.UidName> uidNameIterator = invite.getUserList().iterator();
                        Pbct.UidName uidName;
                        GroupMsgItem msgItem;
                        while (uidNameIterator.hasNext()) {
                            uidName = uidNameIterator.next();
                            msgItem = new GroupMsgItem();
                            msgItem.setUnique(hi.getMd());
                            msgItem.setGid(invite.getGid());
                            msgItem.setUidName(uidName);
                            msgItem.setTime(hi.getTime());
                            msgItem.setMid(hi.getMid());
                            // The inviter is set only on invite rows; apply rows leave it unset.
                            msgItem.setInviter(invite.getInviter());

                            msgItems.add(msgItem);
                        }
                    }
                } else if (Pbem.EventGroupApply.class.getSimpleName().equals(hi.getMd())) {
                    final Pbem.EventGroupApply apply = Pbem.EventGroupApply.parseFrom(hi.getData());
                    final GroupStore<GroupInfo> dgs = APP.Companion.getInstance() != null ? APP.Companion.getInstance().getFollowDao() : null;
                    GroupInfo group = dgs != null ? dgs.findById(Long.valueOf(apply.getGid())) : null;
                    if (group != null) {
                        // An apply event gives exactly one row, for the applying user.
                        GroupMsgItem msgItem = new GroupMsgItem();
                        msgItem.setUnique(hi.getMd());
                        msgItem.setGid(apply.getGid());
                        msgItem.setUidName(apply.getUser());
                        msgItem.setTime(hi.getTime());
                        msgItem.setMid(hi.getMid());
                        msgItems.add(msgItem);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Ends the loading state started in initViews before the list is drawn.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        final RecyclerView ry_list = (RecyclerView) _$_findCachedViewById(R.id.ry_list);
        ry_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Built over msgItems itself, not a copy, which the index-based removals below rely on.
        adapter = new GmsgAdapter(GroupMessageActivity.this, msgItems);
        ry_list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        ry_list.setAdapter(adapter);
        if(adapter != null)
        adapter.setItemClickListener(new GmsgAdapter.ItemClickListener() {
            @Override
            public void onItemClick(long gid, String gname, long uid, int pi) {
                openUserDetailForGroupAdd(gid, gname, uid, pi);
            }

            @Override
            public void onGroupApplyClick(long gid, String gname, long uid, int pi, boolean isIgnore) {
                // Read before any removal, because its mid is needed to delete the stored notice.
                final GroupMsgItem item = msgItems.get(pi);
                // Without the ignore flag the notice is only deleted locally, with no server call;
                // with it, the admin check and the server ignore request run first.
                if (!isIgnore) {
                    GroupManagerStore<GroupManagement> ims = APP.Companion.getInstance() != null ? APP.Companion.getInstance().getNoticeDao() : null;
                    if (ims != null) {
                        ims.deleteById(item.getMid());
                    }
                    msgItems.remove(pi);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(pi);
                    }
                } else {
                    ignoreApplyIfAdmin(gid, uid, pi);
                }


            }
        });
        // When no rows remain, the empty text is shown and the entry with id Constants.resultCodeB
        // is deleted from the setting store; removeMsgItem and ignoreApply repeat this same check.
        if (msgItems.isEmpty()) {
            final TextView tv_empty = (TextView) _$_findCachedViewById(R.id.tv_empty);
            tv_empty.setVisibility(View.VISIBLE);
            ChatDao<DBConversation> chatSetM = APP.Companion.getInstance() != null ? APP.Companion.getInstance().getSettingDao() : null;
            if (chatSetM != null) {
                chatSetM.deleteById(Constants.resultCodeB);
            }
        } else {
            final TextView tv_empty = (TextView) _$_findCachedViewById(R.id.tv_empty);
            tv_empty.setVisibility(View.GONE);
        }
    }

    /**
     * Queries the group, then acts on the result. If the current user is not its admin, it shows a
     * message and removes the row. If the group is missing or NotFound, it also shows a message
     * and removes the row. Otherwise it sends the ignore request and removes the row only when
     * that request returns None.
     */
    private void ignoreApplyIfAdmin(long gid, long uid, int pi) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Captured when tapped, so the callbacks delete the notice that was on screen at that
        // moment.
        final GroupMsgItem item = msgItems.get(pi);
        ChatPresenter.getInstance().groupQueryInfo(gid, false, new ProtoSendCallback<Pbgroup.GroupQueryInfoResponse>() {
            @Override
            public void onSucceeded(long sequenceId, Pbgroup.GroupQueryInfoResponse t) throws InvalidProtocolBufferException {
                super.onSucceeded(sequenceId, t);
                if (sequenceId == Constants.sequenceA) {
                    if (t != null) {
                        if (t.getStatus() == Pbct.Errors.None) {
                            if (t.getGroup() != null) {

                                long admin = t.getGroup().getAdmin();
                                Pbct.UserInfo info = APP.Companion.getUserInfo();
                                // Missing user info counts as not being the admin.
                                if (info == null || admin != info.getUid()) {
                                    //不是群主，不能进行操作
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    showToast("你不是群主，不能进行操作");
                                    removeMsgItem(item, pi);
                                    return;
                                }
                                ChatPresenter.getInstance().ignoreGroupApply(gid, uid, new ProtoSendCallback<Pbgroup.GroupIgnoreApplyResponse>() {
                                    @Override
                                    public void onSucceeded(long sequenceId, Pbgroup.GroupIgnoreApplyResponse t) throws InvalidProtocolBufferException {
                                        super.onSucceeded(sequenceId, t);

                                        // Dismissed before the result is checked, so every outcome
                                        // of the ignore request ends the loading state.
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                        if (sequenceId == Constants.sequenceA && t != null) {
                                            if (t.getStatus() == Pbct.Errors.None) {
                                                removeMsgItem(item, pi);

                                            } else {
                                                // On failure the toast shows the status enum's name.
                                                showToast(t.getStatus().toString());
                                            }
                                        } else {
                                            showToast("未知错误");
                                        }

                                    }

                                    @Override
                                    public void onError(int errId, String errMsg) {
                                        super.onError(errId, errMsg);
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }

                                        showToast("网络错误");
                                    }
                                });

                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                showToast("该群已解散");
                                removeMsgItem(item, pi);
                            }
                        } else if (t.getStatus() == Pbct.Errors.NotFound) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            showToast("该群已解散");
                            removeMsgItem(item, pi);
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            showToast(t.getStatus().toString());
                        }
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showToast("未知错误");
                }
            }

            @Override
            public void onError(int errId, String errMsg) {
                super.onError(errId, errMsg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showToast("网络错误");
            }
        });
    }

    /**
     * Uses the same group query as the ignore path. Only the admin is sent to UserDetailActivity
     * to act on the invite or request; other outcomes show a message, and non-admin or
     * missing-group outcomes remove the row.
     */
    private void openUserDetailForGroupAdd(long gid, String gname, long uid, int pi) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        final GroupMsgItem item = msgItems.get(pi);
        ChatPresenter.getInstance().groupQueryInfo(gid, false, new ProtoSendCallback<Pbgroup.GroupQueryInfoResponse>() {
            @Override
            public void onSucceeded(long sequenceId, Pbgroup.GroupQueryInfoResponse t) throws InvalidProtocolBufferException {
                super.onSucceeded(sequenceId, t);
                if (sequenceId == Constants.sequenceA) {
                    if (t != null) {
                        if (t.getStatus() == Pbct.Errors.None) {
                            // Here the dialog is dismissed once for the whole None branch, before
                            // the admin check.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            if (t.getGroup() != null) {
                                long admin = t.getGroup().getAdmin();
                                Pbct.UserInfo info = APP.Companion.getUserInfo();
                                if (info != null && admin == info.getUid()) {
                                    Intent intent = new Intent(GroupMessageActivity.this, UserDetailActivity.class);
                                    // The apply flag is true for rows built from EventGroupApply
                                    // and false for invite rows, so the detail screen can tell the
                                    // two apart.
                                    intent.putExtra("intent_to_user_info_ui", uid).putExtra("intent_to_user_group_add", true).putExtra("intent_to_user_group_add_apply", Pbem.EventGroupApply.class.getSimpleName().equals(msgItems.get(pi).getUnique())).
                                            putExtra("intent_to_user_group_add_name", gname).putExtra("intent_to_user_group_add_gid", gid);
                                    startActivity(intent);
                                } else {//不是群主，不能进行同意操作
                                    showToast("你不是群主，不能进行操作");
                                    removeMsgItem(item, pi);
                                }


                            } else {
                                showToast("该群已解散");
                                removeMsgItem(item, pi);
                            }
                        } else if (t.getStatus() == Pbct.Errors.NotFound) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            showToast("该群已解散");
                            removeMsgItem(item, pi);
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            showToast(t.getStatus().toString());
                        }
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showToast("未知错误");
                }
            }

            @Override
            public void onError(int errId, String errMsg) {
                super.onError(errId, errMsg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showToast("网络错误");
            }
        });
    }

    /**
     * Callbacks may return after the screen starts finishing; in that case no toast is shown.
     */
    private void showToast(String res) {
        if (!isFinishing()) {
            showToast(GroupMessageActivity.this, res);
        }
    }

    /**
     * Deletes the stored notice by mid, removes the row at pi, and updates the empty state the
     * same way showMessages does.
     */
    private void removeMsgItem(GroupMsgItem item, int pi) {
        GroupManagerStore<GroupManagement> ims = APP.Companion.getInstance() != null ? APP.Companion.getInstance().getNoticeDao() : null;
        if (ims != null) {
            ims.deleteById(item.getMid());
        }
        msgItems.remove(pi);
        if (adapter != null) {
            adapter.notifyItemRemoved(pi);
        }
        if (msgItems.isEmpty()) {
            final TextView tv_empty = (TextView) _$_findCachedViewById(R.id.tv_empty);
            tv_empty.setVisibility(View.VISIBLE);
            ChatDao<DBConversation> chatSetM = APP.Companion.getInstance() != null ? APP.Companion.getInstance().getSettingDao() : null;
            if (chatSetM != null) {
                chatSetM.deleteById(Constants.resultCodeB);
            }
        } else {
            final TextView tv_empty = (TextView) _$_findCachedViewById(R.id.tv_empty);
            tv_empty.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread, so it can change msgItems and the adapter directly. It removes the
     * first row whose gid and user id match the event, then updates the empty state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void ignoreApply(IgnoreApplyGroup it) {
        int size = msgItems.size();
        for (int k = 0; k < size; k++) {
            GroupMsgItem item = msgItems.get(k);
            // For invite rows the user id is the invited user; for apply rows it is the applicant.
            if (item.getGid() == it.getGid() && (item.getUidName().getUid() == it.getUid())) {
                GroupManagerStore<GroupManagement> settingdao = APP.Companion.getInstance() != null ? APP.Companion.getInstance().getNoticeDao() : null;
                if (settingdao != null) {
                    settingdao.deleteById(item.getMid());
                }
                msgItems.remove(k);
                if (adapter != null) {
                    adapter.notifyItemRemoved(k);
                }
                // Only the first match is removed; stopping here also avoids using indexes that
                // shifted after the removal.
                break;
            }
        }

        if (msgItems.isEmpty()) {
            final TextView tv_empty = (TextView) _$_findCachedViewById(R.id.tv_empty);
            tv_empty.setVisibility(View.VISIBLE);
            ChatDao<DBConversation> chatSetM = APP.Companion.getInstance() != null ? APP.Companion.getInstance().getSettingDao() : null;
            if (chatSetM != null) {
                chatSetM.deleteById(Constants.resultCodeB);
            }
        } else {
            final TextView tv_empty = (TextView) _$_findCachedViewById(R.id.tv_empty);
            tv_empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        final TextView tv_back = (TextView) _$_findCachedViewById(R.id.tv_back);
        // The back button just finishes the screen; onDestroy then unregisters from EventBus.
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in initData, so a destroyed screen no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Maps a view id to the View found for it; created on first use.
     */
    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return (R.layout.activity_group_message_acitivty);
    }

    /**
     * The first lookup of an id calls findViewById and caches the result; later lookups return the
     * cached View. If findViewById returned null, the cache yields null again, so the lookup is
     * retried.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

}
