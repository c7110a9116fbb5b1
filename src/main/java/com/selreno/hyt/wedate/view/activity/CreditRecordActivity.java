/*
 * Shows the user's score log as a paged, pull-to-refresh list. Every load goes through loadLogs,
 * which asks ChatPresenter for pageSize entries after the lastId cursor. Its success callback
 * updates hasMore and lastId, sorts the page, and appends it to logs, which backs the adapter. A
 * forced refresh at start loads the first page with reset, and scrolling to the end calls
 * loadMore. A failed request installs a retry that appends from the current cursor, and every
 * callback ends in notifyDataChanged so the list's loading indicator stops.
 */
package com.selreno.hyt.wedate.view.activity;

import static com.selreno.hyt.wedate.R.id.back;
import static com.selreno.hyt.wedate.R.id.recy;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.view.adapter.recycler.CreditRecordRecyclerAdapter;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

public final class CreditRecordActivity extends BaseActivity {

    /**
     * Set from the size of the last non-empty page; when false, loadMore shows the no-more footer
     * instead of sending a request.
     */
    private boolean hasMore;
    /**
     * Cursor for the next request: the smallest id in the last non-empty page, and 0 until one
     * arrives.
     */
    private long lastId;
    /**
     * Fixed at 18 in the constructor; it is both the requested page size and the threshold for a
     * full page.
     */
    private final int pageSize;
    private int pageIndex;
    private CreditRecordRecyclerAdapter adapter;
    private LRecyclerViewAdapter lRecyclerAdapter;

    /**
     * The list handed to the adapter; incoming pages are appended here.
     */
    private ArrayList<Pbwy.ScoreLog> logs = new ArrayList();
    /**
     * Lazily created map from view id to View, used by findViewCached.
     */
    private HashMap viewCache17;

    public CreditRecordActivity() {
        super();
        this.pageSize = 18;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_credit_record;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setStatusBarMode();

        ((LRecyclerView) findViewCached(recy)).setHeaderViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
        ((LRecyclerView) findViewCached(recy)).setFooterViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
        ((LRecyclerView) findViewCached(recy)).setFooterViewHint("拼命加载中", "已全部加载完", "加载失败，请重试！");
    }

    @Override
    public void initViews() {
        super.initViews();

        initRecycler();
    }

    @Override
    public void initListeners() {
        super.initListeners();

        ((TextView) findViewCached(back)).setOnClickListener((v) -> {
            finish();
        });
    }

    private void initRecycler() {
        adapter = new CreditRecordRecyclerAdapter(logs);
        lRecyclerAdapter = new LRecyclerViewAdapter(adapter);
        ((LRecyclerView) findViewCached(recy)).setLayoutManager(new LinearLayoutManager(this));
        ((LRecyclerView) findViewCached(recy)).setAdapter(lRecyclerAdapter);
        ((LRecyclerView) findViewCached(recy)).setOnRefreshListener(() -> {
            refreshFirstPage();
        });
        ((LRecyclerView) findViewCached(recy)).setOnLoadMoreListener(() -> {
            loadMore();
        });
        ((LRecyclerView) findViewCached(recy)).forceToRefresh();
    }

    private void refreshFirstPage() {
        loadLogs(0, true);
    }

    private void loadMore() {
        if (hasMore) {
            loadLogs(lastId, false);
        } else {
            ((LRecyclerView) findViewCached(recy)).setNoMore(true);
        }
    }

    /**
     * The null checks cover a call before initRecycler has created the adapters.
     */
    private void resetList() {
        logs.clear();
        if (adapter != null) {
            adapter.clearItems();
        }
        if (lRecyclerAdapter != null) {
            lRecyclerAdapter.notifyDataSetChanged();
        }

        pageIndex = 0;
    }

    /**
     * Ends the LRecyclerView refresh or load-more state and redraws the rows; called after every
     * success callback and on error.
     */
    private void notifyDataChanged() {
        ((LRecyclerView) findViewCached(recy)).refreshComplete(pageSize);
        lRecyclerAdapter.notifyDataSetChanged();
    }

    private void appendLogs(ArrayList<Pbwy.ScoreLog> logs) {
        for (Pbwy.ScoreLog log : logs) {
            this.logs.add(log);
        }
    }

    private void loadLogs(long lastId, boolean reset) {
        ChatPresenter.getInstance().queryMyScoreLogs(pageSize, lastId, new ProtoSendCallback<Pbwy.WyQueryMyScoreLogsResponse>() {
            @Override
            public void onSucceeded(long sequenceNumber, Pbwy.WyQueryMyScoreLogsResponse info) throws InvalidProtocolBufferException {
                super.onSucceeded(sequenceNumber, info);
                // A response with a different sequence number changes nothing, but it still
                // reaches notifyDataChanged.
                if (sequenceNumber == Constants.sequenceA) {
                    if (info != null) {
                        Pbct.Errors status = info.getStatus();
                        if (status != null) {
                            switch (status) {
                                case None: {
                                    List<Pbwy.ScoreLog> scoreLogsList = info.getLogsList();
                                    // An empty page ends paging; on a refresh the rows already
                                    // shown stay, because resetList is not reached.
                                    if (scoreLogsList == null || scoreLogsList.isEmpty()) {
                                        hasMore = false;
                                        ((LRecyclerView) findViewCached(recy)).setNoMore(true);
                                    } else {
                                        // A full page means more may follow: 18 rows sets true,
                                        // and 10 rows sets false.
                                        hasMore = scoreLogsList.size() >= pageSize;

                                        ArrayList<Pbwy.ScoreLog> scoreLogs = new ArrayList<>();
                                        scoreLogs.addAll(scoreLogsList);
                                        // scoreLogList is the same object as scoreLogs, so both
                                        // sorts reorder the list that is appended below.
                                        List<Pbwy.ScoreLog> scoreLogList = scoreLogs;
                                        if (scoreLogList.size() > 1) {
                                            // Sorting by ascending id puts the smallest id first;
                                            // ids 42, 40, 41 give lastId 40.
                                            kotlin.collections.CollectionsKt.sortWith(scoreLogList, new ScoreIdComparator<>());
                                        }
                                        CreditRecordActivity.this.lastId = scoreLogs.get(0).getId(); //获取第一个条目的id

                                        if (scoreLogList.size() > 1) {
                                            // Reorders the page by tm for display, after lastId
                                            // has already been taken.
                                            kotlin.collections.CollectionsKt.sortWith(scoreLogList, new ScoreTimeComparator<>());
                                        }

                                        // Clearing only after new data arrives keeps the old rows
                                        // visible while a refresh is running.
                                        if (reset) resetList();

                                        appendLogs(scoreLogs);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }

                // Runs for every success outcome, including ignored responses and non-None
                // statuses.
                notifyDataChanged();
            }

            @Override
            public void onError(int errCode, String msg) {
                super.onError(errCode, msg);
                showErrorMessage(CreditRecordActivity.this, errCode);
                setNetErrorListener();
            }
        });
    }

    private void setNetErrorListener() {
        notifyDataChanged();
        ((LRecyclerView) findViewCached(recy)).setOnNetWorkErrorListener(() -> {
            // The retry appends from the current lastId without reset, even when the request that
            // failed was a refresh.
            loadLogs(lastId, false);
        });
    }

    /**
     * Each id is looked up once and then reused; a null result is stored, but since get returns
     * null it is looked up again on the next call.
     */
    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache17 == null) {
            this.viewCache17 = new HashMap();
        }

        View viewX = (View) this.viewCache17.get(viewId);
        if (viewX == null) {
            viewX = this.findViewById(viewId);
            this.viewCache17.put(viewId, viewX);
        }

        return viewX;
    }
}
