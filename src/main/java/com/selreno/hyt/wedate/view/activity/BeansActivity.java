/*
 * Shows a bean balance and four bean packages in a vertical list, and handles taps on the back
 * link, the record link and the packages. The balance and packages are fixed values. initListeners
 * sets a listener on the adapter that initViews creates, so it only works after initViews has run.
 */
package com.selreno.hyt.wedate.view.activity;

import kotlin.collections.CollectionsKt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.BeansData;
import com.selreno.hyt.wedate.view.adapter.decoration.BeansItemDecoration;
import com.selreno.hyt.wedate.view.adapter.recycler.BeansRecyclerAdapter;

import java.util.ArrayList;

/**
 * 我的约豆: shows the bean packages, as VipActivity shows the VIP plans. The balance and the four
 * packages are hard-coded, not loaded; the record link opens the bean records.
 */
public final class BeansActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initViews from the fixed package list. initListeners then gives it the package
     * click listener.
     */
    private BeansRecyclerAdapter adapter;

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        setStatusBarMode();
    }

    @Override
    public void initViews() {
        super.initViews();
        TextView textView = (TextView) findViewCached(R.id.bean_count);
        textView.setText("约豆余额:2666");
        // Each BeansData gets the same icon resource and two ints. The rows show in list order
        // (60, 300, 980, 1980), and the position passed to onItemClick indexes this list.
        ArrayList<BeansData> list = CollectionsKt.arrayListOf(new BeansData(R.mipmap.img_me_beans, 60, 6), new BeansData(R.mipmap.img_me_beans, 300, 30), new BeansData(R.mipmap.img_me_beans, 980, 98), new BeansData(R.mipmap.img_me_beans, 1980, 198));
        this.adapter = new BeansRecyclerAdapter(list);
        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.beans_recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(this.adapter);
        recyclerView.addItemDecoration(new BeansItemDecoration());
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) findViewCached(R.id.back)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.bean_record)).setOnClickListener(this);
        // The listener replaces the adapter's own listener. It runs with the tapped row's adapter
        // position.
        this.adapter.setListener(new BeansRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Like the VIP plans, a package shows its position only: no payment is made.
                Toast.makeText(BeansActivity.this, String.valueOf(position), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The back and record views share this one listener, so the view id picks the action. Any
        // other id does nothing.
        if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.bean_record) {
            // The record screen opens on top of this one, which stays in the back stack.
            startActivity(new Intent(this, BeanRecordActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must hold bean_count, back and bean_record as TextViews and beans_recy as a
        // RecyclerView, because the lookups above cast them to those types.
        return R.layout.activity_my_beans;
    }
}
