/*
 * Shows an income screen with fixed balance and VIP text and a fixed list of bean records. The
 * list is wrapped in an LRecyclerViewAdapter, the adapter type the LRecyclerView receives.
 * initViews builds the inner adapter and the wrapper, and only then attaches the wrapper to the
 * list. Item taps and load-more requests each answer with a toast. initListeners wires the back,
 * withdraw and rule buttons; withdraw starts TiXianActivity.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.BeanRecordData;
import com.selreno.hyt.wedate.tools.ui.StatusBarUtil;
import com.selreno.hyt.wedate.view.adapter.recycler.IncomeRecyclerAdapter;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.HashMap;

import kotlin.collections.CollectionsKt;

public final class IncomeActivity extends BaseActivity {
    /**
     * Inner adapter holding the record rows; the list never receives it directly, only through the
     * wrapper.
     */
    private IncomeRecyclerAdapter recyclerAdapter;
    /**
     * The adapter the list actually gets; item taps are registered on it, not on the inner
     * adapter.
     */
    private LRecyclerViewAdapter wrapperAdapter;
    private HashMap viewCache;


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        super.setStatusBarMode();
        // Called after setStatusBarMode, so this setting is the last status bar change made here.
        StatusBarUtil.setStatusBarDark(this, true);

    }

    @Override
    public void initViews() {
        super.initViews();
        ((TextView) findViewCached(R.id.beanCount)).setText("2,2666");
        ((TextView) findViewCached(R.id.vip_state)).setText("当前不是VIP");
        ((TextView) findViewCached(R.id.vip_tip)).setText("充值VIP可享受更多优惠");
        // Eight records whose amounts run from 1000 to 8000 in steps of 1000; a new list and
        // adapter are built on each initViews call.
        recyclerAdapter = new IncomeRecyclerAdapter(CollectionsKt.arrayListOf(new BeanRecordData[]{new BeanRecordData("抢聊视频", "2018-07-19 22:52:09", 1000), new BeanRecordData("抢聊视频", "2018-07-19 22:52:09", 2000), new BeanRecordData("抢聊视频", "2018-07-19 22:52:09", 3000), new BeanRecordData("抢聊视频", "2018-07-19 22:52:09", 4000), new BeanRecordData("抢聊视频", "2018-07-19 22:52:09", 5000), new BeanRecordData("抢聊视频", "2018-07-19 22:52:09", 6000), new BeanRecordData("抢聊视频", "2018-07-19 22:52:09", 7000), new BeanRecordData("抢聊视频", "2018-07-19 22:52:09", 8000)}));
        wrapperAdapter = new LRecyclerViewAdapter((RecyclerView.Adapter) recyclerAdapter);
        LRecyclerViewAdapter lRecyclerViewAdapter = wrapperAdapter;
        if (lRecyclerViewAdapter != null) {
            // The toast shows the position exactly as the wrapper reports it.
            lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public final void onItemClick(View view, int position) {
                    Toast.makeText(IncomeActivity.this, String.valueOf(position), Toast.LENGTH_SHORT).show();
                }
            });
        }
        LRecyclerView income_recy = (LRecyclerView) findViewCached(R.id.income_recy);
        // Each lookup is null-checked, so a layout without income_recy leaves the screen without a
        // list instead of throwing here.
        if (income_recy != null) {
            income_recy.setLayoutManager(new LinearLayoutManager(this));
        }
        LRecyclerView income_recy2 = (LRecyclerView) findViewCached(R.id.income_recy);
        if (income_recy2 != null) {
            income_recy2.setAdapter(wrapperAdapter);
        }
        LRecyclerView income_recy3 = (LRecyclerView) findViewCached(R.id.income_recy);
        if (income_recy3 != null) {
            // Pull-to-refresh is turned off; the load-more listener below is the only list
            // callback set.
            income_recy3.setPullRefreshEnabled(false);
        }
        LRecyclerView income_recy4 = (LRecyclerView) findViewCached(R.id.income_recy);
        if (income_recy4 != null) {
            income_recy4.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public final void onLoadMore() {
                    Toast.makeText(IncomeActivity.this, "上拉加载", Toast.LENGTH_SHORT).show();
                    LRecyclerView income_recy = (LRecyclerView) IncomeActivity.this.findViewCached(R.id.income_recy);
                    if (income_recy != null) {
                        // setNoMore(true) is called on the very first load-more request and no
                        // rows are ever added, so the list stays at its eight records.
                        income_recy.setNoMore(true);
                    }
                }
            });
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) findViewCached(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((TextView) findViewCached(R.id.withdraw)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Starts TiXianActivity with no extras and does not wait for a result.
                startActivity(new Intent(IncomeActivity.this, TiXianActivity.class));
            }
        });
        ((TextView) findViewCached(R.id.withdraw_rule)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Toast.makeText(IncomeActivity.this, "规则", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_income;
    }

    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
