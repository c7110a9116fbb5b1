/*
 * A VIP membership screen. It shows a fixed remaining-days label and a vertical list of four
 * hard-coded VipData entries in a VipRecyclerAdapter with item decorations. Tapping an entry shows
 * a toast with the int the adapter reports, and the back view closes the screen. initViews creates
 * the adapter and initListeners attaches the click listener to it, so the adapter only gets that
 * listener if initViews has already run.
 */
package com.selreno.hyt.wedate.view.activity;

import kotlin.collections.CollectionsKt;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.VipData;
import com.selreno.hyt.wedate.view.adapter.decoration.BeansItemDecoration;
import com.selreno.hyt.wedate.view.adapter.recycler.VipRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class VipActivity extends BaseActivity implements View.OnClickListener {
    private VipRecyclerAdapter adapter;
    private HashMap viewCache;

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        setStatusBarMode();
    }

    @Override
    public void initViews() {
        super.initViews();
        TextView textView = (TextView) findViewCached(R.id.vip_days);
        // The day count is a literal string and is not read from any data.
        textView.setText("VIP剩余天数:360");
        // Four entries share one icon. Each entry's two numbers are passed to VipData as they
        // stand, for example 180 and 360 for the second entry.
        ArrayList arrayToList = CollectionsKt.arrayListOf(new VipData(R.mipmap.img_me_vip, 30, 30), new VipData(R.mipmap.img_me_vip, 180, 360), new VipData(R.mipmap.img_me_vip, 360, 999), new VipData(R.mipmap.img_me_vip, 1080, 2999));
        this.adapter = new VipRecyclerAdapter(arrayToList);
        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.vip_recy);
        // Each lookup of the recycler view is null-checked, so a layout without vip_recy skips the
        // setup steps instead of throwing.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        RecyclerView recyclerView2 = (RecyclerView) findViewCached(R.id.vip_recy);
        if (recyclerView2 != null) {
            recyclerView2.setAdapter(this.adapter);
        }
        RecyclerView recyclerView3 = (RecyclerView) findViewCached(R.id.vip_recy);
        if (recyclerView3 != null) {
            recyclerView3.addItemDecoration(new BeansItemDecoration());
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) findViewCached(R.id.back)).setOnClickListener(this);
        // The adapter is still null if initViews has not run, and in that case no plan listener is
        // set.
        VipRecyclerAdapter vipRecyclerAdapter = this.adapter;
        if (vipRecyclerAdapter != null) {
            vipRecyclerAdapter.setListener(new VipRecyclerAdapter.OnVipClickListener() {
                @Override
                public void onVipClicked(int i) {
                    // The toast text is just the reported int turned into a string.
                    Toast.makeText(VipActivity.this, String.valueOf(i), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // A null view leaves num null, so nothing happens. Only a click on the view with id back
        // closes the screen.
        Integer num = null;
        if (view != null) {
            num = Integer.valueOf(view.getId());
        }
        if (num != null && num.intValue() == R.id.back) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return com.selreno.hyt.wedate.R.layout.activity_my_vip;
    }

    @Override
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
}
