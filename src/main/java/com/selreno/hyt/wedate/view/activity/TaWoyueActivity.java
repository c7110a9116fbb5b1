/*
 * Shows the posts for one group id taken from the intent as a paged pull-to-refresh list, and lets
 * the user open a post, report it or apply to join its group. Each page of up to pageSize posts is
 * fetched with the smallest id seen so far as the cursor. The page is sorted by ctm, newest first,
 * and appended to postList, skipping entries whose gid is already listed. Applying runs three
 * requests in a chain: whether the user already applied, a group lookup for its name, then the
 * join itself. A direct join opens the group chat, posts an AddYuejuToList event, saves two
 * per-user date values and closes the screen.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.AddYuejuToList;
import com.selreno.hyt.wedate.bean.TaWyPostData;
import com.selreno.hyt.wedate.callback.GroupQueryCallback;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.AppPrefs;
import com.selreno.hyt.wedate.tools.DateUtil;
import com.selreno.hyt.wedate.view.adapter.recycler.TaWyListAdapterr;
import com.selreno.hyt.wedate.view.custom.dialog.WoyueApplyDialog;
import com.selreno.hyt.wedate.view.custom.dialog.WyPostDetailDialog;
import com.selreno.hyt.wedate.view.custom.dialog.WyPostReportDialog;
import com.selreno.hyt.wedate.view.model.ChatNetworkModel;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbgroup;
import www.dittor.chat.Pbwy;

public final class TaWoyueActivity extends BaseActivity {
    /**
     * Group id from the intent extra; 0 means none was given, and then initViews sets up no list
     * and sends no request.
     */
    private long groupId;
    private final ChatNetworkModel networkModel = new ChatNetworkModel();
    private LRecyclerViewAdapter recyclerAdapter;

    private WyPostDetailDialog postActionDialog;
    private WoyueApplyDialog companionDialog;
    private WyPostReportDialog reportDialog;
    /**
     * Score from the intent, copied into every TaWyPostData built from a fetched post.
     */
    private int score;

    private TaWyListAdapterr postAdapter;
    /**
     * Backing list shared with postAdapter, so adding here and then calling notifyDataSetChanged
     * is what updates the screen.
     */
    private ArrayList<TaWyPostData> postList = new ArrayList<>();
    /**
     * Page size sent with each request and also passed to refreshComplete.
     */
    private final int pageSize = 5;
    /**
     * Running total of posts received, duplicates included; once it is above zero, pull-to-refresh
     * no longer fetches and only ends the refresh animation.
     */
    private int loadedCount;
    /**
     * Cursor for the next page: the smallest post id of the last non-empty page, or 0 before the
     * first page.
     */
    private long lastPostId;
    /**
     * The current user's gender, read at construction; onApply compares it with 2 for GT_Female
     * posts and with 1 for GT_Male posts.
     */
    private int gender;

    public TaWoyueActivity() {
        // Reads the user info while the activity object is being built, so it must already be set
        // on APP at that point.
        Pbct.UserInfo info = APP.Companion.getUserInfo();
        gender = info.getGender();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setStatusBarMode();
        // Header colours, footer colours and the three footer hints (loading, end of data, retry
        // on network error) all go on the same list view, which is found once and then served from
        // the view cache.
        LRecyclerView loadingView = (LRecyclerView) findViewCached(R.id.recy);
        if (loadingView != null) {
            loadingView.setHeaderViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
        }
        LRecyclerView colorView = (LRecyclerView) findViewCached(R.id.recy);
        if (colorView != null) {
            colorView.setFooterViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
        }
        LRecyclerView emptyView = (LRecyclerView) findViewCached(R.id.recy);
        if (emptyView != null) {
            emptyView.setFooterViewHint("拼命加载中", "没有更多的数据", "网络不给力啊，点击再试一次吧");
        }
        // The dialogs are created here; initListeners attaches listeners only to dialogs that are
        // not null, so they must exist before it runs.
        postActionDialog = new WyPostDetailDialog(this, R.style.dialog);
        companionDialog = new WoyueApplyDialog(this, R.style.dialog);
        reportDialog = new WyPostReportDialog(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ta_woyue;
    }

    @Override
    public void initViews() {
        super.initViews();
        groupId = getIntent().getLongExtra("intent_to_ta_wy_gid", 0);
        score = getIntent().getIntExtra("intent_to_ta_wy_score", 0);
        // Without a gid, initRecyclerView is skipped, so recyclerAdapter stays null and no refresh
        // or load-more listener is set.
        if (groupId == 0) {
            return;
        }
        initRecyclerView();
    }

    private void initRecyclerView() {
        postAdapter = new TaWyListAdapterr(this, postList);
        if (postAdapter != null) {
            // Tapping a row opens the detail dialog for that post's gid, passing false and the
            // post's own score to setupPost.
            postAdapter.setListener(new TaWyListAdapterr.OnPostClickListener() {
                @Override
                public void onPostClick(Pbwy.WyPostInfo item, int position) {
                    if (postActionDialog != null) {
                        postActionDialog.show();
                    }
                    if (postActionDialog != null) {
                        postActionDialog.setupPost(item.getGid(), false, item.getScore());
                    }
                }
            });
        }
        // LRecyclerViewAdapter wraps postAdapter and adds the refresh header and load-more footer
        // around its rows.
        recyclerAdapter = new LRecyclerViewAdapter(postAdapter);
        LRecyclerView recyclerView = (LRecyclerView) findViewCached(R.id.recy);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        LRecyclerView adapterView = (LRecyclerView) findViewCached(R.id.recy);
        if (adapterView != null) {
            adapterView.setAdapter(recyclerAdapter);
        }

        LRecyclerView refreshView = (LRecyclerView) findViewCached(R.id.recy);
        if (refreshView != null) {
            refreshView.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    if (loadedCount > 0) {
                        LRecyclerView view = (LRecyclerView) findViewCached(R.id.recy);
                        if (view != null) {
                            view.refreshComplete(pageSize);
                        }
                        recyclerAdapter.notifyDataSetChanged();
                    } else {
                        requestUserPosts(0);
                    }
                }
            });
        }
        LRecyclerView loadMoreView = (LRecyclerView) findViewCached(R.id.recy);
        if (loadMoreView != null) {
            loadMoreView.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public final void onLoadMore() {
                    requestUserPosts(lastPostId);
                }
            });
        }
        LRecyclerView finishView = (LRecyclerView) findViewCached(R.id.recy);
        if (finishView != null) {
            // Starts a refresh at once, which runs the refresh listener above and so requests the
            // first page.
            finishView.forceToRefresh();
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) findViewCached(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        if (postActionDialog != null) {
            postActionDialog.setListener(new WyPostDetailDialog.PostActionListener() {
                @Override
                public void onUserClick(long uid) {
                    Intent intent = new Intent(TaWoyueActivity.this, UserDetailActivity.class);
                    intent.putExtra("intent_to_user_info_ui", uid);
                    TaWoyueActivity.this.startActivity(intent);
                }

                @Override
                public void onImageClick(int position, ArrayList<String> pics) {
                    TaWoyueActivity.this.startActivity(new Intent(TaWoyueActivity.this, WoYuePicturePreviewActivity.class).putExtra("intent_to_preview_images_position", position).putExtra("intent_to_woyue_picture_preview_images", pics));
                }

                @Override
                public void onApply(int position, Pbwy.WyPostInfo wpi) {
                    // GT_All lets anyone apply, GT_Female needs gender 2 and GT_Male needs gender
                    // 1; a mismatch shows a toast, and any other value does nothing.
                    if (wpi.getGender() == Pbwy.GenderTypes.GT_All) {
                        TaWoyueActivity.this.onPostClicked(wpi, position);
                    } else if (wpi.getGender() == Pbwy.GenderTypes.GT_Female) {
                        if (gender == 2) {
                            TaWoyueActivity.this.onPostClicked(wpi, position);
                        } else {
                            TaWoyueActivity.this.showToast(TaWoyueActivity.this, "性别不符合报名条件");
                        }
                    } else if (wpi.getGender() == Pbwy.GenderTypes.GT_Male) {
                        if (gender == 1) {
                            TaWoyueActivity.this.onPostClicked(wpi, position);
                        } else {
                            TaWoyueActivity.this.showToast(TaWoyueActivity.this, "性别不符合报名条件");
                        }
                    }
                }

                @Override
                public void onEnterGroup(long gid) {
                    // Opens the group chat for this gid, then closes the detail dialog.
                    TaWoyueActivity.this.startActivity(new Intent(TaWoyueActivity.this, ChatActivity.class).putExtra("intent_to_chat_group", true).putExtra("intent_to_chat_user_info", gid));
                    if (postActionDialog != null) {
                        postActionDialog.cancel();
                    }
                }

                @Override
                public void onReport(long gid) {
                    if (reportDialog != null) {
                        reportDialog.show();
                    }
                    if (reportDialog != null) {
                        // Points the report dialog at this gid, always with true as the second
                        // argument.
                        reportDialog.setTarget(gid, true);
                    }
                }

                @Override
                public void onEvaluate(Pbwy.WyPostInfo mWpi, ArrayList<Pbct.UserInfo> evaluateMems) {
                }
            });
        }
        if (companionDialog != null) {
            companionDialog.setListener(new WoyueApplyDialog.ApplyListener() {
                @Override
                public void onApply(int position, Pbwy.WyPostInfo wpi) {
                    // Enters the same check, lookup and apply chain that posts without companions
                    // reach from onPostClicked.
                    checkApplicationAndJoin(wpi, position, 0);
                }
            });
        }
    }

    private void requestUserPosts(long lastId) {
        // Asks for up to pageSize posts of groupId after the cursor lastId, where 0 asks for the
        // first page; the list changes only inside this callback.
        ChatPresenter.getInstance().queryUserWyPosts(groupId, 0, pageSize, lastId, new ProtoSendCallback<Pbwy.WyQueryPostsOfUserResponse>() {
            @Override
            public void onSucceeded(long seq, Pbwy.WyQueryPostsOfUserResponse response) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, response);
                // Nothing is done unless seq equals SUCCESS_CODE and a response arrived; any
                // status other than None skips the list update but still ends the refresh.
                if (seq == Constants.SUCCESS_CODE && response != null) {
                    if (response.getStatus() != null) {
                        switch (response.getStatus()) {
                            case None:
                                // An empty page with status None marks the list as having no more
                                // data, so the footer stops asking for pages.
                                if (response.getWpiCount() > 0) {
                                    loadedCount += response.getWpiCount();
                                    ArrayList posts = new ArrayList();
                                    posts.addAll(response.getWpiList());
                                    List list = posts;
                                    if (list.size() > 1) {
                                        // Sorting by id first puts the smallest id at index 0; for
                                        // example ids 7, 3, 5 become 3, 5, 7 and lastPostId
                                        // becomes 3. A single post needs no sort.
                                        Collections.sort(list, new AscendingIdComparator());
                                    }
                                    // paging continues from the smallest post id
                                    lastPostId = ((Pbwy.WyPostInfo) posts.get(0)).getId();
                                    if (list.size() > 1) {
                                        // The same page is then reordered by ctm, highest first,
                                        // and rows are appended in that order; the ordering
                                        // applies within one page only, not across the whole list.
                                        Collections.sort(list, new DescendingCtmComparator());
                                    }
                                    Iterator it = posts.iterator();
                                    while (it.hasNext()) {
                                        TaWyPostData next = new TaWyPostData((Pbwy.WyPostInfo) it.next(), score);
                                        // A post whose gid is already listed is dropped, though it
                                        // was still counted in loadedCount.
                                        if (!isDuplicate(next)) {
                                            postList.add(next);
                                        }
                                    }
                                } else {
                                    LRecyclerView view = (LRecyclerView) findViewCached(R.id.recy);
                                    if (view != null) {
                                        view.setNoMore(true);
                                    }
                                }
                                // Ends the refresh or load-more state and redraws the rows.
                                refreshList("未获取到数据");
                                return;
                            default:
                        }
                    }
                    refreshList("未获取到数据");
                }
            }

            @Override
            public void onError(int seq, String error) {
                super.onError(seq, error);
                // On a failed request an error message for seq is shown and the loading state
                // still ends, so the list can be pulled again.
                showErrorMessage(TaWoyueActivity.this, seq);
                refreshList("获取数据失败");
            }
        });
    }

    /**
     * Tells the list that a page of pageSize finished loading and redraws it; this needs
     * initRecyclerView to have run, because recyclerAdapter is used without a check.
     */
    private void refreshList(String text) {
        LRecyclerView view = (LRecyclerView) findViewCached(R.id.recy);
        if (view != null) {
            view.refreshComplete(pageSize);
        }
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * First step of the apply chain: asks whether the user already applied to wpi's gid, and only
     * on a clear no looks up the group so its name can go with the request. A failed lookup, a
     * null status or any status other than None ends the chain with no message.
     */
    private void checkApplicationAndJoin(final Pbwy.WyPostInfo wpi, final int gender, final long reqId) {
        ChatPresenter.getInstance().checkWyPostIsApplied(wpi.getGid(), new ProtoSendCallback<Pbwy.WyIsMyApplicationResponse>() {
            @Override
            public void onSucceeded(long seq, Pbwy.WyIsMyApplicationResponse info) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, info);
                if (seq == Constants.SUCCESS_CODE && info != null && info.getStatus() == Pbct.Errors.None) {
                    // Already applied: a toast is shown and nothing more is sent.
                    if (info.getYes()) {
                        showToast(TaWoyueActivity.this, "已申请");
                    } else {
                        networkModel.queryGroupByGid(wpi.getGid(), false, new GroupQueryCallback() {
                            @Override
                            public final void onGroupQueried(boolean suc, Pbgroup.GroupQueryInfoResponse info) {
                                if (suc) {
                                    if (info.getStatus() != null) {
                                        switch (info.getStatus()) {
                                            case None:
                                                // Group found: its name is sent with the apply
                                                // request, along with the gender and reqId passed
                                                // in.
                                                applyToGroup(wpi, info.getGroup().getName(), gender, reqId);
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(int seq, String error) {
                super.onError(seq, error);
                showErrorMessage(TaWoyueActivity.this, seq);
            }
        });
    }

    private void applyToGroup(final Pbwy.WyPostInfo wpi, final String groupName, int gender, long reqId) {
        // Last step of the chain; the jt value in the response decides what follows.
        ChatPresenter.getInstance().applyWy(wpi.getGid(), groupName, gender, reqId, new ProtoSendCallback<Pbwy.WyJoinResponse>() {
            @Override
            public void onSucceeded(long seq, Pbwy.WyJoinResponse resp) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, resp);
                if (seq == Constants.SUCCESS_CODE && resp != null && resp.getStatus() == Pbct.Errors.None) {
                    if (resp.getJt() != null) {
                        switch (resp.getJt()) {
                            // Joined at once: opens the group chat, tells other screens through
                            // EventBus to add this group with join type 0 and apply false, stores
                            // the two date values for the post's tm, and closes this screen.
                            case JT_None:
                                startActivity(new Intent(TaWoyueActivity.this, ChatActivity.class).putExtra("intent_to_chat_group", true).putExtra("intent_to_chat_user_info", wpi.getGid()));
                                AddYuejuToList event = new AddYuejuToList();
                                event.setType(AddYuejuToList.Type.add);
                                event.setName(groupName);
                                event.setGid(wpi.getGid());
                                event.setJoinType(0);
                                event.setApply(false);
                                org.greenrobot.eventbus.EventBus.getDefault().post(event);
                                storeQueryRange(wpi.getTm());
                                finish();
                                return;
                            case JT_Apply:
                                // The request was filed as an application; the user stays on this
                                // screen and sees a toast.
                                showToast(TaWoyueActivity.this, "申请成功");
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
                // Any failure shows the status in a toast, or "status:null" when no response came.
                Context context = TaWoyueActivity.this;
                StringBuilder append = new StringBuilder().append("status:");
                showToast(context, append.append(resp != null ? resp.getStatus() : null).toString());
            }

            @Override
            public void onError(int seq, String error) {
                super.onError(seq, error);
                showErrorMessage(TaWoyueActivity.this, seq);
            }
        });
    }

    private void onPostClicked(Pbwy.WyPostInfo wpi, int position) {
        // Posts that allow companions open the companion dialog; all others go straight to the
        // applied check with 1 and request id 0.
        if (wpi.getCompanion() > 0) {
            if (companionDialog != null) {
                companionDialog.show();
            }
            if (companionDialog != null) {
                // the free places: nmax less the people the members already bring
                int carried = 0;
                for (Pbwy.WyPostUidCountInviter mem : wpi.getMemsList()) {
                    carried += mem.getCompanion();
                }
                companionDialog.setPostInfo(wpi.getNmax() - carried, wpi);
                return;
            }
            return;
        }
        checkApplicationAndJoin(wpi, 1, 0);
    }

    private boolean isDuplicate(TaWyPostData wpd) {
        // An empty list, or a post without info, never counts as a duplicate.
        if (postList.size() <= 0 || wpd.getMwpi() == null) {
            return false;
        }
        Iterator it = postList.iterator();
        while (it.hasNext()) {
            TaWyPostData item = (TaWyPostData) it.next();
            Long itemGid = item.getMwpi() != null ? Long.valueOf(item.getMwpi().getGid()) : null;
            Long otherGid = wpd.getMwpi() != null ? Long.valueOf(wpd.getMwpi().getGid()) : null;
            // Posts match on gid, not on post id; the new post's info is non-null here, so only
            // listed items that have info can match.
            if (itemGid == null ? otherGid == null : itemGid.equals(otherGid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves two values that DateUtil derives from the post time ts, under keys ending in the
     * current user's uid, so each account keeps its own pair.
     */
    private void storeQueryRange(long ts) {
        AppPrefs prefs = AppPrefs.INSTANCE;
        String str = "up_wy_registered_post_first_half_";
        Pbct.UserInfo user = APP.Companion.getUserInfo();
        prefs.put(str + String.valueOf(user.getUid()), DateUtil.getFirstHalf(ts, 30));
        prefs = AppPrefs.INSTANCE;
        str = "up_wy_registered_post_after_half_";
        Pbct.UserInfo user2 = APP.Companion.getUserInfo();
        prefs.put(str + String.valueOf(user2.getUid()), DateUtil.getAfterHalf(ts, 30));
    }

    //_$_findCachedViewById方法里的viewCache结构
    private HashMap viewCache51;

    @Override
    public View findViewCached(int viewId) {
        // The cache is created on first use and keyed by view id.
        if (viewCache51 == null) {
            viewCache51 = new HashMap();
        }
        View view =(View) viewCache51.get(Integer.valueOf(viewId));
        // A miss calls findViewById and stores the result; a null result is stored too, but
        // because get returns null it is looked up again on the next call.
        if ( view == null){
            view = findViewById(viewId);
            viewCache51.put(viewId,view);
        }
        return view;

    }
}
