/*
 * Shows a fixed list of twelve bean-record entries in a pull-to-refresh, load-more LRecyclerView
 * and closes on the back view. initViews builds BeanRecordRecyclerAdapter over that list, wraps it
 * in LRecyclerViewAdapter and attaches both listeners; neither listener changes the data. Refresh
 * shows a toast, ends the refresh and redraws, while load-more shows a toast and marks the list as
 * having no more items.
 */
package com.selreno.hyt.wedate.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.R.id;
import com.selreno.hyt.wedate.bean.BeanRecordData;
import com.selreno.hyt.wedate.tools.ui.StatusBarUtil;
import com.selreno.hyt.wedate.view.adapter.recycler.BeanRecordRecyclerAdapter;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 金豆交易记录
 **/
public final class BeanRecordActivity extends BaseActivity {

    /**
     * Passed to refreshComplete as the page size; it equals the twelve entries built in initViews.
     */
    private final int pageSize = 12;

    private BeanRecordRecyclerAdapter recordAdapter;
    private LRecyclerViewAdapter wrapperAdapter;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        super.setStatusBarMode();
        StatusBarUtil.setTranslucent((Activity)this, true);
    }

    @Override
    public void initViews() {
        super.initViews();

        // Kotlin's arrayListOf is called from Java with an array; each entry has a label, a
        // timestamp string and an integer from 1000 to 9000.
        ArrayList data = kotlin.collections.CollectionsKt.arrayListOf(new BeanRecordData[]{
                new BeanRecordData("抢聊视频","2018-07-19 22:52:09",1000),
                new BeanRecordData("抢聊视频","2018-07-19 22:52:09",2000),
                new BeanRecordData("抢聊视频","2018-07-19 22:52:09",3000),
                new BeanRecordData("抢聊视频","2018-07-19 22:52:09",4000),
                new BeanRecordData("抢聊视频","2018-07-19 22:52:09",5000),
                new BeanRecordData("抢聊视频","2018-07-19 22:52:09",6000),
                new BeanRecordData("抢聊视频","2018-07-19 22:52:09",7000),
                new BeanRecordData("抢聊视频","2018-07-19 22:52:09",8000),
                new BeanRecordData("抢聊视频","2018-07-19 22:52:09",9000),
                new BeanRecordData("抢聊视频","2018-07-19 22:52:09",1000),
                new BeanRecordData("抢聊视频","2018-07-19 22:52:09",1100),
                new BeanRecordData("抢聊视频","2018-07-19 22:52:09",1200)
        });
        recordAdapter = new BeanRecordRecyclerAdapter(data);
        // The wrapper, not recordAdapter, is what the list is given and what onRefresh notifies.
        wrapperAdapter = new LRecyclerViewAdapter(recordAdapter);
        LRecyclerView recordRecy = (LRecyclerView) findViewCached(id.record_recy);
        if(recordRecy!=null){
            recordRecy.setLayoutManager(new LinearLayoutManager(BeanRecordActivity.this));
        }
        // Each later lookup of record_recy is served from the view cache, so all four steps act on
        // the same view.
        LRecyclerView recordRecy1 = (LRecyclerView) findViewCached(id.record_recy);
        if(recordRecy1!=null){
            recordRecy1.setAdapter(wrapperAdapter);
        }
        LRecyclerView recordRecy2 = (LRecyclerView) findViewCached(id.record_recy);
        if(recordRecy2!=null){
            recordRecy2.setPullRefreshEnabled(true);
        }
        LRecyclerView recordRecy3 = (LRecyclerView) findViewCached(id.record_recy);
        if(recordRecy3!=null) {
            recordRecy3.setOnRefreshListener((new OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    Toast.makeText((Context) BeanRecordActivity.this, "下拉刷新", Toast.LENGTH_SHORT).show();
                    LRecyclerView recyclerView = (LRecyclerView) BeanRecordActivity.this.findViewCached(id.record_recy);
                    if (recyclerView != null) {
                        // Ends the refresh started by the pull gesture, then redraws the unchanged
                        // list.
                        recyclerView.refreshComplete(pageSize);
                    }
                    wrapperAdapter.notifyDataSetChanged();
                }
            }));
        }

        LRecyclerView recordRecy4 = (LRecyclerView) findViewCached(id.record_recy);
        if(recordRecy4!=null){
            recordRecy4.setOnLoadMoreListener((new OnLoadMoreListener() {
                @Override
                public final void onLoadMore() {
                    Toast.makeText((Context) BeanRecordActivity.this, "上拉加载", Toast.LENGTH_SHORT).show();
                    LRecyclerView recyclerView = (LRecyclerView) BeanRecordActivity.this.findViewCached(id.record_recy);
                    if (recyclerView != null) {
                        // No page exists beyond the first, so the first load-more request marks
                        // the end of the list.
                        recyclerView.setNoMore(true);
                    }
                }
            }));
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) findViewCached(id.back)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        }));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bean_record;
    }


    private HashMap viewCache6;

    @Override
    public View findViewCached(int id) {
        // Same per-id cache as the base class but in this activity's own map; a missing id is
        // looked up again on every call, since a stored null reads back as null.
        if (this.viewCache6 == null) {
            this.viewCache6 = new HashMap();
        }

        View view = (View)this.viewCache6.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache6.put(id, view);
        }

        return view;
    }
}
