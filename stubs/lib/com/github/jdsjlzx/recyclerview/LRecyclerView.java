// Stand-in for LRecyclerView (com.github.jdsjlzx, JitPack only, not served by Maven Central): a RecyclerView with pull to refresh and load more.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.IRefreshHeader;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * Pulling the list down past its header's threshold starts a refresh (OnRefreshListener); reaching
 * the last row starts a load (OnLoadMoreListener) unless there is no more; refreshComplete(pageSize)
 * ends either, and a load that brought fewer than pageSize rows means there is no more.
 */
public class LRecyclerView extends RecyclerView {
    private static final float DRAG_RATE = 2.0f;

    private LRecyclerViewAdapter wrapper;
    private IRefreshHeader refreshHeader;
    private final TextView footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnNetWorkErrorListener netWorkErrorListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMore;
    private int countAtLoad;
    private float lastY = -1;
    private float sumOffset;
    private String loadingHint = "Loading...";
    private String noMoreHint = "No more";
    private String errorHint = "Load failed, tap to retry";

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain line of text, unlike the library's footer, which also shows a progress indicator
        // while loading.
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setVisibility(View.GONE);
        footer.setOnClickListener(v -> {
            if (netWorkErrorListener != null && footer.getText().toString().equals(errorHint)) {
                showFooter(loadingHint);
                netWorkErrorListener.reload();
            }
        });
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapper = (LRecyclerViewAdapter) adapter;
        super.setAdapter(adapter);
        if (pullRefreshEnabled) {
            wrapper.setHeaderView(header().getHeaderView());
        }
        wrapper.setFooterView(footer);
    }

    private IRefreshHeader header() {
        if (refreshHeader == null) {
            refreshHeader = new SimpleRefreshHeader(getContext());
        }
        return refreshHeader;
    }

    public void setRefreshHeader(IRefreshHeader refreshHeader) {
        this.refreshHeader = refreshHeader;
        if (wrapper != null && pullRefreshEnabled) {
            wrapper.setHeaderView(refreshHeader.getHeaderView());
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        if (wrapper != null) {
            wrapper.setHeaderView(enabled ? header().getHeaderView() : null);
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            footer.setVisibility(View.GONE);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Shows the failed-load footer; a tap on it calls the listener's reload. */
    public void setOnNetWorkErrorListener(OnNetWorkErrorListener listener) {
        netWorkErrorListener = listener;
        loading = false;
        showFooter(errorHint);
    }

    public void setNoMore(boolean noMore) {
        loading = false;
        this.noMore = noMore;
        if (noMore) {
            showFooter(noMoreHint);
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    public boolean isNoMore() {
        return noMore;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setFooterViewHint(String loading, String noMore, String noNetWork) {
        loadingHint = loading;
        noMoreHint = noMore;
        errorHint = noNetWork;
    }

    /**
     * The indicator color is ignored, unlike the library, which colors the footer's progress
     * indicator with it.
     */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        footer.setTextColor(ContextCompat.getColor(getContext(), hintColor));
        footer.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
    }

    /**
     * Only the background is set; the indicator and hint colors are ignored, unlike the library,
     * which applies both to its header.
     */
    public void setHeaderViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        header().getHeaderView().setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
    }

    private void showFooter(String hint) {
        footer.setText(hint);
        footer.setVisibility(View.VISIBLE);
    }

    private int innerCount() {
        return wrapper == null ? 0 : wrapper.getInnerAdapter().getItemCount();
    }

    /** Starts a refresh as if the user had pulled the list down. */
    public void forceToRefresh() {
        if (refreshing || loading || !pullRefreshEnabled) {
            return;
        }
        scrollToPosition(0);
        startRefresh();
    }

    private void startRefresh() {
        refreshing = true;
        noMore = false;
        footer.setVisibility(View.GONE);
        header().onRefreshing();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /** Ends the refresh or the load in progress. */
    public void refreshComplete(int pageSize) {
        if (refreshing) {
            refreshing = false;
            header().onComplete();
            if (innerCount() < pageSize) {
                footer.setVisibility(View.GONE);
            }
        } else if (loading) {
            loading = false;
            if (innerCount() - countAtLoad < pageSize) {
                setNoMore(true);
            } else {
                footer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    void checkLoadMore() {
        if (loadMoreListener == null || !loadMoreEnabled || loading || refreshing || noMore || wrapper == null) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        if (!(lm instanceof LinearLayoutManager) || innerCount() == 0) {
            return;
        }
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (last >= wrapper.getItemCount() - 2) {
            loading = true;
            countAtLoad = innerCount();
            showFooter(loadingHint);
            loadMoreListener.onLoadMore();
        }
    }

    private boolean atTop() {
        LayoutManager lm = getLayoutManager();
        return !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).findFirstVisibleItemPosition() <= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                sumOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = (e.getRawY() - lastY) / DRAG_RATE;
                lastY = e.getRawY();
                sumOffset += delta;
                if (pullRefreshEnabled && !refreshing && atTop() && (delta > 0 || header().getVisibleHeight() > 0)) {
                    header().onMove(delta, sumOffset);
                    if (header().getVisibleHeight() > 0) {
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && atTop() && header().onRelease()) {
                    startRefresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /** The header used when the app sets none: a line of text that grows as the list is pulled. */
    static final class SimpleRefreshHeader extends LinearLayout implements IRefreshHeader {
        /**
         * Shows only this text, unlike the library's default ArrowRefreshHeader, which adds an
         * arrow and a progress indicator.
         */
        private final TextView text;
        private final int threshold;
        private int height;

        SimpleRefreshHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            text = new TextView(context);
            text.setTextColor(Color.GRAY);
            addView(text);
            threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

        private void setVisibleHeight(int h) {
            height = Math.max(0, h);
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
            setLayoutParams(lp);
        }

        @Override
        public void onMove(float offset, float sumOffset) {
            setVisibleHeight(height + (int) offset);
            text.setText(height > threshold ? "Release to refresh" : "Pull to refresh");
        }

        @Override
        public boolean onRelease() {
            boolean refresh = height > threshold;
            setVisibleHeight(refresh ? threshold : 0);
            return refresh;
        }

        @Override
        public void onRefreshing() {
            text.setText("Refreshing...");
            setVisibleHeight(threshold);
        }

        @Override
        public void onComplete() {
            setVisibleHeight(0);
        }

        @Override
        public View getHeaderView() {
            return this;
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public int getVisibleHeight() {
            return height;
        }
    }
}
