/*
 * Shows discussion entries, one item_credit_discuss row each, whose single text view shows the
 * entry's text followed by its count.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.DiscussData;

import java.util.ArrayList;

public final class DiscussRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Kept by reference from the constructor; its size is the row count.
     */
    private ArrayList<DiscussData> discussList;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_discuss, parent,false);
        return new ItemHolder(holder);
    }

    @Override
    public int getItemCount(){
        return discussList.size();
    }

    public DiscussRecyclerAdapter( ArrayList<DiscussData> list){
        super();
        discussList = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        if (holder instanceof ItemHolder){
            // Text and count are joined with no separator, so an entry "abc" with count 3 reads
            // "abc3".
            String content= discussList.get(position).getDiscuss()+String.valueOf(discussList.get(position).getCount());
            ((ItemHolder) holder).getDiscussView().setText(content);
        }
    }
    /**
     * Static, so it holds no reference to the adapter; it only caches the dis_name view, which
     * must be a TextView for the cast to work.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private TextView discussView;

        public final TextView getDiscussView() {
            return discussView;
        }

        public ItemHolder( View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.dis_name);
            discussView = (TextView) view;
        }
    }
}
