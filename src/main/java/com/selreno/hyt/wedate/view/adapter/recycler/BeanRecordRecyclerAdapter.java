/*
 * Shows a read-only list of BeanRecordData rows, each with a type, a time and a count shown with a
 * leading plus sign. There is no click handling. onCreateViewHolder builds an ItemHolder that
 * caches its three text views, and onBindViewHolder fills them for each position.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import kotlin.jvm.internal.Intrinsics;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.BeanRecordData;

import java.util.ArrayList;

public final class BeanRecordRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, read again on every count and bind, so edits need a notify call on the
     * adapter.
     */
    private ArrayList<BeanRecordData> list;

    public BeanRecordRecyclerAdapter(ArrayList<BeanRecordData> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        Intrinsics.checkParameterIsNotNull(p0, "p0");
        // Every view type inflates the same item_bean_record row without attaching it to the
        // parent.
        View holder = LayoutInflater.from(p0.getContext()).inflate(R.layout.item_bean_record, p0, false);
        Intrinsics.checkExpressionValueIsNotNull(holder, "holder");
        return new ItemHolder(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null holder fails here before any binding.
        Intrinsics.checkParameterIsNotNull(holder, "p0");
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.getType2().setText(list.get(position).getType());
            itemHolder.getTime2().setText(list.get(position).getTime());
            // The plus sign is always added: a count of 20 shows "+20", and 0 shows "+0".
            itemHolder.getCount2().setText("+" + String.valueOf(list.get(position).getCount()));
        }
    }

    /**
     * An inner class, so each holder keeps a reference to the adapter even though it reads none of
     * its fields.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {
        private TextView type;
        private TextView time;
        private TextView count;

        public final TextView getType2() {
            return type;
        }

        public final TextView getTime2() {
            return time;
        }

        public final TextView getCount2() {
            return count;
        }

        /**
         * The ids record_name, record_time and record_count map to type, time and count; a missing
         * id makes construction fail.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            View findViewById = itemView.findViewById(R.id.record_name);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.record_name)");
            this.type = (TextView) findViewById;
            findViewById = itemView.findViewById(R.id.record_time);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.record_time)");
            this.time = (TextView) findViewById;
            findViewById = itemView.findViewById(R.id.record_count);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.record_count)");
            this.count = (TextView) findViewById;
        }
    }
}
