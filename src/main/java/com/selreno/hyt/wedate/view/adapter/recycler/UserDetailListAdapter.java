/*
 * Shows each discussion entry as a one-line text row made of its discuss text followed by its
 * count. The caller's list is held by reference, so changes to it appear only when the
 * RecyclerView rebinds, after the adapter is notified.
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

public final class UserDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ArrayList<DiscussData> discussList;

    public UserDetailListAdapter(ArrayList<DiscussData> list) {
        super();
        this.discussList = list;
    }
    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int viewType) {
        // Inflated with the parent's context and not attached, so the RecyclerView can add the row
        // with its own layout params.
        View  holder = LayoutInflater.from(p0.getContext()).inflate(R.layout.item_credit_discuss, p0, false);
        return (RecyclerView.ViewHolder)  (new UserDetailListAdapter.ItemHolder(holder));
    }


    @Override
    public int getItemCount() {
        return discussList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof  ItemHolder) {
            // The count is appended with no separator, so discuss text "Punctual" with count 3
            // shows as "Punctual3".
            final String  str = discussList.get(position).getDiscuss()+String.valueOf(discussList.get(position).getCount());
            ((ItemHolder) holder).getDisName().setText((CharSequence) str);
        }
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder {

        private TextView disName;

        public final TextView getDisName() {
            return this.disName;
        }

       /**
        * Looks up the single text view once, so each bind only sets text.
        */
       public ItemHolder( View itemView) {
            super(itemView);
            View child = itemView.findViewById(R.id.dis_name);
            this.disName = (TextView)child;
        }
    }
}
