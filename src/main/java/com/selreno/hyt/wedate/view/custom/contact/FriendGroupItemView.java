/*
 * Hosts a RecyclerView that shows friend groups as expandable sections through
 * FriendListGroupAdapter. setDataContent keeps the caller's list and builds a new adapter and
 * layout manager on every non-null call. Child taps reach ChildClickListener through two adapter
 * callbacks, and only one of them passes the tapped view.
 */
package com.selreno.hyt.wedate.view.custom.contact;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ExpandChildBean;
import com.selreno.hyt.wedate.bean.ExpandGroupBean;
import com.selreno.hyt.wedate.view.adapter.recycler.FriendListGroupAdapter;
import com.selreno.hyt.wedate.view.custom.expandrecyclerview.BaseExpandableRecyclerViewAdapter;

import java.util.ArrayList;

public class FriendGroupItemView extends ConstraintLayout {

    private ArrayList<ExpandGroupBean> groups = new ArrayList<>();
    private FriendListGroupAdapter adapter;
    private RecyclerView recyclerView;
    private ChildClickListener childClickListener;

    public void setOnItemChildClickListener(ChildClickListener listener){
        this.childClickListener = listener;
    }

    public FriendGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.custom_friend_list_item_group_view,this,true);
        recyclerView = findViewById(R.id.recycler);
    }

    public void setDataContent(ArrayList<ExpandGroupBean> groups){
        // A null list empties the current data and notifies the existing adapter instead of
        // building a new one.
        if(groups == null) {
            if(this.groups.size() > 0){
                // The list from an earlier call is held by reference, so clearing it here also
                // empties the caller's list.
                this.groups.clear();
                if(adapter != null) adapter.notifyDataSetChanged();
            }
            return;
        }
        // The list is kept, not copied, so later changes by the caller show up after the adapter
        // is next notified.
        this.groups = groups;
        refresh();
    }

    private void refresh(){
        setupAdapter();
    }

    private void setupAdapter(){
        // Each refresh builds a fresh adapter over the current list, so both listeners are
        // attached again and any expand state held by the old adapter is lost.
        adapter = new FriendListGroupAdapter(getContext(),groups);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter.setListener(new BaseExpandableRecyclerViewAdapter.ExpandStateListener<ExpandGroupBean,ExpandChildBean>() {
            @Override
            public boolean onGroupLongClicked(ExpandGroupBean group) {
                return false;
            }

            @Override
            public void onChildClicked(ExpandGroupBean group, ExpandChildBean childItem, View item) {
                if(childClickListener != null){
                    childClickListener.onChildClickView(childItem,item);
                }
            }

            @Override
            public void onGroupClicked(ExpandGroupBean group) {

            }

            @Override
            public boolean onInterceptGroupExpand(ExpandGroupBean group, boolean newState) {
                return false;
            }
        });

        adapter.setOnItemClickStateListener(childItem -> {
            if(childClickListener != null) childClickListener.onChildClick(childItem);
        });
    }

    /**
     * onChildClick comes from the adapter's item-click listener; onChildClickView comes from the
     * expand listener and also carries the tapped view.
     */
    public interface ChildClickListener{
        void onChildClick(ExpandChildBean childItem);

        void onChildClickView(ExpandChildBean childItem, View range);
    }
}
