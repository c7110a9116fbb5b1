/*
 * Shows the posts returned by the presenter's queryMyApplyWyPosts call as a pull-to-refresh,
 * load-more list. loadLazyData builds the adapter and list listeners, then forces a first refresh.
 * That refresh queries from id 0 while nothing has loaded, and each load-more continues from
 * lastPostId. Each successful batch is appended to the posts field in descending ctm order, and
 * refreshList then stops the spinner, redraws and shows the empty-state tip only while loadedCount
 * is 0. Dialogs created in initView get their callbacks in initListeners, and the null checks
 * there skip any dialog that was not created.
 */
package com.selreno.hyt.wedate.view.fragment.me.woyue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.bean.WyPostTotal;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.activity.CreateWoYueActivity;
import com.selreno.hyt.wedate.view.activity.UserDetailActivity;
import com.selreno.hyt.wedate.view.activity.WoYuePicturePreviewActivity;
import com.selreno.hyt.wedate.view.activity.WyEvaluationManagerActivity;
import com.selreno.hyt.wedate.view.adapter.recycler.MeApplyRecyclerAdapter;
import com.selreno.hyt.wedate.view.custom.dialog.WyPostDetailDialog;
import com.selreno.hyt.wedate.view.custom.dialog.WyPostDialog;
import com.selreno.hyt.wedate.view.custom.dialog.WyPostReportDialog;
import com.selreno.hyt.wedate.view.custom.dialog.WyThemeDialog;
import com.selreno.hyt.wedate.view.custom.wy.ListRefreshHeader;
import com.selreno.hyt.wedate.view.fragment.LazyLoadFragment;
import com.selreno.hyt.wedate.view.model.FriendNetworkModel;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

public final class MeApplyFragment extends LazyLoadFragment {
    private final FriendNetworkModel networkModel = new FriendNetworkModel();
    /**
     * List handed to the adapter in resetState; each non-empty batch appends to it, and nothing in
     * this class removes entries.
     */
    private ArrayList<WyPostTotal> posts = new ArrayList<>();
    private LRecyclerView recyclerView;
    private MeApplyRecyclerAdapter adapter;
    private LRecyclerViewAdapter wrappedAdapter;
    /**
     * Load-more cursor, 0 until the first non-empty batch sets it to that batch's lowest post id.
     */
    private long lastPostId;
    /**
     * Given to refreshComplete after every query; it has the same value as queryLimit.
     */
    private final int pageSize = 10;
    /**
     * Running total of posts received. It decides whether the empty tip shows and whether
     * pull-to-refresh queries at all.
     */
    private int loadedCount;
    private TextView retryButton;
    private TextView tipText;
    private ConstraintLayout tipLayout;
    /**
     * Number of posts requested per query.
     */
    private final int queryLimit = 10;

    private WyThemeDialog themeDialog;

    /**
     * Opened from onItemScored; its action callbacks are set in initListeners.
     */
    private WyPostDetailDialog userActionDialog;
    private WyPostDialog postDialog;

    private WyPostReportDialog reportDialog;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        recyclerView = (LRecyclerView) view.findViewById(R.id.me_woyue_recy);
        if (recyclerView != null) {
            // Same three colours for the refresh header and the load-more footer.
            recyclerView.setHeaderViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
        }
        if (recyclerView != null) {
            recyclerView.setFooterViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
        }
        if (recyclerView != null) {
            // Footer hints for loading, no more data, and a network failure that can be tapped to
            // retry.
            recyclerView.setFooterViewHint("拼命加载中", "没有更多数据", "网络不给力啊，点击再试一次吧");
        }
        Context context = this.getActivity();
        userActionDialog = new WyPostDetailDialog(context, R.style.dialog);

        Context therapyContext = this.getContext();
        reportDialog = new WyPostReportDialog(therapyContext);

        retryButton = (TextView) view.findViewById(R.id.btn_afresh);
        tipLayout = (ConstraintLayout) view.findViewById(R.id.tip_lay);
        tipText = (TextView) view.findViewById(R.id.textView_tip);
        if (tipText != null) {
            // Html.fromHtml renders the call-to-action phrase in blue; tapping this text opens the
            // theme dialog (see initListeners).
            tipText.setText(Html.fromHtml("暂无任何约局信息，<font color='#007EFA'>发布约局</font>"));
        }
        FragmentActivity activity = this.getActivity();
        postDialog = new WyPostDialog((Context) activity);
        FragmentActivity activityTwo = this.getActivity();
        themeDialog = new WyThemeDialog((Context) activityTwo);
    }

    @Override
    public void loadLazyData() {
        // All list setup happens here, so it runs only when the lazy load fires and not in
        // initView.
        resetState();
    }

    private void resetState() {
        FragmentActivity activityOne = this.getActivity();
        adapter = new MeApplyRecyclerAdapter((Context) activityOne, posts);
        if (recyclerView != null) {
            FragmentActivity activityTwo = this.getActivity();
            recyclerView.setRefreshHeader(new ListRefreshHeader((Context) activityTwo));
        }
        // The list view receives this wrapper, so every redraw goes through
        // wrappedAdapter.notifyDataSetChanged rather than the inner adapter.
        wrappedAdapter = new LRecyclerViewAdapter(adapter);
        if (adapter != null) {
            adapter.setListener(new MeApplyRecyclerAdapter.MeApplyListener() {
                @Override
                public void onItemEvaluated(WyPostTotal item) {
                    Intent intent;
                    FragmentActivity activity = MeApplyFragment.this.getActivity();
                    intent = new Intent((Context) activity, WyEvaluationManagerActivity.class);
                    Pbwy.WyPostInfo wpi = item.getPostInfo();
                    // The evaluation screen is keyed by the post's gid, not its id.
                    startActivity(intent.putExtra("intent_to_evaluate_wy_post_gid", wpi.getGid()));
                }

                @Override
                public void onItemScored(WyPostTotal item) {
                    WyPostDetailDialog posts = userActionDialog;
                    if (posts != null) {
                        posts.show();
                    }
                    WyPostDetailDialog wyPostDetailDialog = userActionDialog;
                    if (wyPostDetailDialog != null) {
                        Pbwy.WyPostInfo wyPostInfo = item.getPostInfo();
                        // The dialog is shown first and then filled with the post's gid and score.
                        wyPostDetailDialog.setupPost(wyPostInfo.getGid(), false, wyPostInfo.getScore());
                    }
                }
            });
        }


        if (recyclerView != null) {
            Context activityContext = (Context) getActivity();
            recyclerView.setLayoutManager(new LinearLayoutManager(activityContext));
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(wrappedAdapter);
        }
        if (recyclerView != null) {
            recyclerView.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (tipLayout != null) {
                        tipLayout.setVisibility(View.GONE);
                    }
                    // Once any post has loaded, a pull only ends the spinner and redraws; no query
                    // is sent.
                    if (loadedCount > 0) {
                        if (recyclerView != null) {
                            recyclerView.refreshComplete(pageSize);
                        }
                        wrappedAdapter.notifyDataSetChanged();
                    } else {
                        // First query uses cursor 0.
                        queryPosts(0);
                    }
                }
            });
        }
        if (recyclerView != null) {
            recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Continues from the cursor left by the previous batch.
                    queryPosts(lastPostId);
                }
            });
        }
        if (recyclerView != null) {
            // Starts a refresh as if the user had pulled, which runs onRefresh above and so the
            // first query.
            recyclerView.forceToRefresh();
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        if (tipText != null) {
            tipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (themeDialog != null) {
                        themeDialog.show();
                    }
                }
            });
        }

        if (userActionDialog != null) {
            userActionDialog.setListener(new WyPostDetailDialog.PostActionListener() {
                @Override
                public void onApply(int position, Pbwy.WyPostInfo wpi) {
                }

                @Override
                public void onReport(long memberId) {
                    if (reportDialog != null) {
                        reportDialog.show();
                    }
                    if (reportDialog != null) {
                        // The report dialog is shown before its target is set to the reported
                        // member.
                        reportDialog.setTarget(memberId, true);
                    }
                }

                @Override
                public void onUserClick(long memberId) {
                    Intent intentTwo = new Intent(MeApplyFragment.this.getContext(), UserDetailActivity.class);
                    intentTwo.putExtra("intent_to_user_info_ui", memberId);
                    startActivity(intentTwo);
                }

                @Override
                public void onImageClick(int position, ArrayList<String> pics) {
                    FragmentActivity activity = MeApplyFragment.this.getActivity();
                    startActivity(new Intent((Context) activity, WoYuePicturePreviewActivity.class)
                            .putExtra("intent_to_preview_images_position", position)
                            .putExtra("intent_to_woyue_picture_preview_images", (Serializable) pics));
                }

                @Override
                public void onEvaluate(Pbwy.WyPostInfo mWpi, ArrayList<Pbct.UserInfo> evaluateMems) {
                }


                @Override
                public void onEnterGroup(long memberId) {
                    // Opens the group chat for this member, then closes the detail dialog.
                    startActivity(new Intent(MeApplyFragment.this.getActivity(), ChatActivity.class).putExtra("intent_to_chat_group", true).putExtra("intent_to_chat_user_info", memberId));
                    if (userActionDialog != null) {
                        userActionDialog.cancel();
                    }
                }
            });
        }

        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recyclerView != null) {
                        // Retrying repeats the refresh path and hides the button until something
                        // shows it again.
                        recyclerView.forceToRefresh();
                    }
                    if (retryButton != null) {
                        retryButton.setVisibility(View.GONE);
                    }
                }
            });
        }
        if (themeDialog != null) {
            themeDialog.setListener(new WyThemeDialog.ThemeListener() {
                @Override
                public void onThemeSelected(String str) {
                    // The chosen theme is passed to the create screen, and the picker is dismissed
                    // after that screen starts.
                    Intent intents = new Intent(getActivity(), CreateWoYueActivity.class).putExtra("intent_to_create_wy_post_theme", str);
                    startActivity(intents);
                    if (themeDialog != null) {
                        themeDialog.dismiss();
                    }
                }
            });
        }


    }

    /**
     * Requests queryLimit posts after the given cursor. Each callback path ends in refreshList, so
     * the refresh or load-more spinner always stops.
     */
    private void queryPosts(long lastPostId) {
        ChatPresenter.getInstance().queryMyApplyWyPosts(lastPostId, queryLimit, new ProtoSendCallback<Pbwy.WyMyApplyPostsResponse>() {
            @Override
            public void onSucceeded(long from, Pbwy.WyMyApplyPostsResponse protoData) throws InvalidProtocolBufferException {
                super.onSucceeded(from, protoData);
                // A response is applied only when from equals Constants.sequence, the data is
                // non-null and the status is None; any other response just ends the refresh.
                if ((from == Constants.sequence && protoData != null) && (protoData.getStatus() == Pbct.Errors.None)) {
                    if (protoData.getWpiCount() > 0) {
                        // Counts the raw batch size before sorting.
                        loadedCount = loadedCount + protoData.getWpiCount();
                        ArrayList<Pbwy.WyPostInfo> posts = new ArrayList<>();
                        posts.addAll(protoData.getWpiList());
                        if (posts.size() > 1) {
                            // Ascending id order puts the lowest id first; for example ids 7, 3, 5
                            // become 3, 5, 7, and since 3 < 5 the cursor becomes 3.
                            Collections.sort(posts, new PostIdComparator());
                        }
                        // the next page continues from the lowest id of this batch
                        if (posts.size() > 1 && posts.get(0).getId() < posts.get(1).getId()) {
                            MeApplyFragment.this.lastPostId = posts.get(0).getId();
                        } else {
                            // Reached for a single post, where id 9 alone makes the cursor 9, or
                            // when the first two ids are equal.
                            MeApplyFragment.this.lastPostId = posts.get(posts.size() - 1).getId();
                        }
                        if (posts.size() > 1) {
                            // Re-sorted by ctm, largest first, so each batch is appended in
                            // display order after the cursor has been taken.
                            Collections.sort(posts, new PostCtmComparator());
                        }

                        for (Pbwy.WyPostInfo wpi : posts) {
                            MeApplyFragment.this.posts.add(new WyPostTotal(wpi, null));
                        }


                    } else {

                        if (recyclerView != null) {
                            // An empty batch marks the end, so the footer shows its no-more hint.
                            recyclerView.setNoMore(true);
                        }
                    }
                    refreshList();
                } else {
                    refreshList();
                }
            }

            @Override
            public void onError(int status, String where) {
                super.onError(status, where);
                // The error is reported through the inherited showErrorCode before the list is
                // settled.
                showErrorCode(getActivity(), status);
                refreshList();
            }
        });
    }

    /**
     * Ends the pending refresh or load-more, redraws the wrapped adapter and sets the tip's
     * visibility from loadedCount.
     */
    private void refreshList() {
        if (recyclerView != null) {
            recyclerView.refreshComplete(pageSize);
        }
        wrappedAdapter.notifyDataSetChanged();

        // The tip appears only when no post has been received since the fragment's list was built.
        if (loadedCount > 0) {
            if (tipLayout != null) {
                tipLayout.setVisibility(View.GONE);
            }
        } else {
            if (tipLayout != null) {
                tipLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_me_apply;
    }

}
